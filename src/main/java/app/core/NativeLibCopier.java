package app.core;

import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a plugin apk's native libraries (lib/&lt;abi&gt;/*.so) for the device's preferred ABI.
 * Results follow PackageManager: 1 copied, -114 no native libraries, -113 no matching ABI,
 * -4 a write failed, -2 the apk cannot be read.
 */
public final class NativeLibCopier {
    private NativeLibCopier() {
    }

    /**
     * Any .so under lib/ counts, for any ABI.
     */
    public static boolean hasNativeLibs(File apk) {
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("lib/") && name.endsWith(".so")) {
                    return true;
                }
            }
        } catch (IOException e) {
        }
        return false;
    }

    /** The first of the device's ABIs that the apk carries libraries for, or null. */
    static String findAbi(File apk) {
        try (ZipFile zip = new ZipFile(apk)) {
            // SUPPORTED_ABIS is in preference order, so the first ABI with any library wins, e.g.
            // arm64-v8a before armeabi-v7a.
            for (String abi : Build.SUPPORTED_ABIS) {
                // The zip is enumerated again for each ABI.
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith("lib/" + abi + "/") && name.endsWith(".so")) {
                        return abi;
                    }
                }
            }
        } catch (IOException e) {
        }
        return null;
    }

    public static int copyLibs(File apk, File libDir) {
        // The apk is opened up to three times. A read failure here returns -114, not -2.
        if (!hasNativeLibs(apk)) {
            return -114;
        }
        String abi = findAbi(apk);
        if (abi == null) {
            return -113;
        }
        String prefix = "lib/" + abi + "/";
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Only files directly in lib/<abi>/ are taken: lib/arm64-v8a/libfoo.so becomes
                // libDir/libfoo.so; lib/arm64-v8a/x/libbar.so is skipped.
                if (!name.startsWith(prefix) || !name.endsWith(".so") || name.indexOf('/', prefix.length()) >= 0) {
                    continue;
                }
                // The result isn't checked; if the directory can't be made, opening the output
                // fails and gives -4.
                libDir.mkdirs();
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new FileOutputStream(new File(libDir, name.substring(prefix.length())))) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // Files copied before the failure stay in libDir.
                    return -4;
                }
            }
            return 1;
        } catch (IOException e) {
            return -2;
        }
    }
}
