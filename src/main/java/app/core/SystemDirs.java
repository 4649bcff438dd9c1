package app.core;

import java.io.File;

public final class SystemDirs {

    // OEM_ROOT_DIR = /oem
    private static final File OEM_ROOT_DIR = getEnvOrDefault("OEM_ROOT", "/oem");
    // ODM_ROOT_DIR = /odm
    private static final File ODM_ROOT_DIR = getEnvOrDefault("ODM_ROOT", "/odm");

    private static File getEnvOrDefault(String name, String defaultDir) {
        final String env = System.getenv(name);
        if (env != null) {
            return new File(env);
        }
        return new File(defaultDir);
    }

    /**
     * Appends the parts in order, for example join(new File("/oem"), "etc", "x") gives /oem/etc/x.
     * A null dirFile starts from the first part. With no parts, dirFile is returned unchanged,
     * even if it is null.
     */
    public static File join(File dirFile, String... parts) {
        for (String part : parts) {
            if (dirFile == null) {
                dirFile = new File(part);
            } else {
                dirFile = new File(dirFile, part);
            }
        }
        return dirFile;
    }

    /* Returns the root of the ODM partition (ODM_ROOT or /odm) */
    public static File getOdmDirectory() {
        return ODM_ROOT_DIR;
    }

    /**
     * Returns the root of the OEM partition (OEM_ROOT or /oem).
     */
    public static File getOemDirectory() {
        return OEM_ROOT_DIR;
    }

}
