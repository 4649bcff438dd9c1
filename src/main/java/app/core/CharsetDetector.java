package app.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Detects the encoding of file names in a zip: if all entries can be read as UTF-8 it is UTF-8,
 * otherwise GBK (the default encoding of Chinese archive tools).
 */
public class CharsetDetector {

    public static String detect(String zipPath, boolean isZip) {
        try (InputStream in = new FileInputStream(zipPath);
             ZipInputStream zip = new ZipInputStream(in, StandardCharsets.UTF_8)) {
            // Every entry header is decoded as UTF-8, and a name that is not valid UTF-8 throws
            // IllegalArgumentException.
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                zip.closeEntry();
            }
            return "UTF-8";
        } catch (IllegalArgumentException | IOException e) {
            return "GBK";
        }
    }
}
