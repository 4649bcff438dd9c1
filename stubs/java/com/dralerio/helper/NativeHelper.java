/*
 * Stand-in for the plugin framework's JNI helper, whose native library cannot be had. It does in
 * Java what its callers need: file checks and directory making, symbolic links for the native
 * library directories, and the path mapping of the file and media hooks. This process installs
 * no redirect rules, so d(String) maps nothing (callers keep the path) and r(String) returns the
 * path as it is. The network switch of the ops has no socket layer to act on in Java, so
 * e() and a(boolean, int) do nothing.
 */
package com.dralerio.helper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class NativeHelper {
    private NativeHelper() {
    }

    /** exists */
    public static boolean j(String path) {
        return new File(path).exists();
    }

    /** is a directory */
    public static boolean k(String path) {
        return new File(path).isDirectory();
    }

    /** is a plain file */
    public static boolean l(String path) {
        return new File(path).isFile();
    }

    /** mkdirs */
    public static void m(String path) {
        new File(path).mkdirs();
    }

    /** deletes a file */
    public static void n(String path) {
        new File(path).delete();
    }

    /** is a symbolic link */
    public static boolean i(String path) {
        return Files.isSymbolicLink(Paths.get(path));
    }

    /** removes a symbolic link, not its target */
    public static void o(String path) {
        try {
            Files.deleteIfExists(Paths.get(path));
        } catch (Exception e) {
        }
    }

    /** access(path, mode): mode 0 asks whether the path exists */
    public static boolean a(String path, int mode) {
        File file = new File(path);
        return mode == 0 ? file.exists() : file.exists() && file.canRead();
    }

    /** Links linkPath to target; 0 on success, -1 on failure. */
    public static int d(String target, String linkPath) {
        try {
            Path link = Paths.get(linkPath);
            Files.createSymbolicLink(link, Paths.get(target));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Path mapping of a plugin path to the host's; null when no rule maps it. */
    public static String d(String path) {
        return null;
    }

    /** Reverse mapping of a host path to the plugin's view. */
    public static String r(String path) {
        return path;
    }

    /** Drops the open network connections after the network is switched off. */
    public static void e() {
    }

    /** Switches the process's network on or off; errno is what a refused connect reports. */
    public static void a(boolean allowed, int errno) {
    }
}
