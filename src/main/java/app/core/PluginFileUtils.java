package app.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * File helpers of the plugin framework.
 */
public final class PluginFileUtils {
    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private PluginFileUtils() {
    }

    /** Deletes a file or a directory tree; a symbolic link is removed, not followed. */
    public static void deletePath(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        // A symbolic link to a directory is not recursed into, because recursing would delete the
        // contents of the link's target, which lie outside the tree being removed.
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            File[] files = file.listFiles();
            // listFiles gives null on an I/O error or a missing read permission. The children then
            // stay, and the directory delete below fails without any report.
            if (files != null) {
                for (File child : files) {
                    delete(child);
                }
            }
        }
        // The result of delete is ignored. Callers that need to know whether the delete worked
        // check exists() afterwards, as deletePluginData does.
        file.delete();
    }

    /**
     * Deletes what is rebuilt for a plugin at every install: its optimised dex files in the
     * plugin dalvik-cache. True when none is left.
     */
    public static boolean deletePluginData(Context context, String packageName) {
        File[] files = new File(PluginPaths.getDalvikCachePath(context)).listFiles();
        boolean deleted = true;
        if (files != null) {
            // In dalvik-cache names every path separator is an '@', so a package directory shows
            // up between two '@'. For example, "@com.a@" matches an entry for com.a but not one
            // for com.ab.
            String key = "@" + packageName + "@";
            for (File file : files) {
                if (file.getName().contains(key)) {
                    delete(file);
                    // One entry that survives makes the result false, but the loop still goes on
                    // and deletes the remaining entries.
                    deleted &= !file.exists();
                }
            }
        }
        return deleted;
    }

    public static void copyFile(String from, String to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // A FileInputStream with a non-empty buffer returns -1 at end of file, so the loop
                // ends only there.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The output is closed even when the copy throws, and the input is closed even
                // when opening the output throws. A failed copy can leave a partial file at the
                // target.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static File normalizeFile(File file) {
        try {
            // Resolving the canonical path needs file-system access and can fail. The fallback is
            // the absolute path, with no symbolic links resolved.
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }
}
