package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 判断 zip 包里文件名的编码：能按 UTF-8 读出全部条目就是 UTF-8，否则按 GBK（国内压缩工具的默认编码）。
 */
public class CharsetDetector {

    public static String detect(String zipPath, boolean isZip) {
        if (!isZip) {
            return "UTF-8";
        }
        try (InputStream in = new java.io.FileInputStream(zipPath);
             ZipInputStream zip = new ZipInputStream(in, StandardCharsets.UTF_8)) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                zip.closeEntry();
            }
            return "UTF-8";
        } catch (IllegalArgumentException | IOException e) {
            return "GBK";
        }
    }
}
