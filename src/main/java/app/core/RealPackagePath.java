/*
 * Immutable holder for one package's name and four path strings: its APK file, data path, native
 * library path and dalvikFullPath, all fixed at construction and possibly null.
 */
package app.core;

public final class RealPackagePath {
    public final String packageName;
    public final String apkFile;
    public final String dataPath;
    public final String nativeLibPath;
    public final String dalvikFullPath;

    public RealPackagePath(String packageName, String apkFile, String dataPath, String nativeLibPath, String dalvikFullPath) {
        super();
        this.packageName = packageName;
        this.apkFile = apkFile;
        this.dataPath = dataPath;
        this.nativeLibPath = nativeLibPath;
        this.dalvikFullPath = dalvikFullPath;
    }

    @Override
    public final String toString() {
        // Lists every field for logging and prints null fields as "null".
        return "RealPackagePath[packageName:" + packageName + ",apkfile:" + apkFile + ",dataPath:" + dataPath + ",nativeLibPath:" + nativeLibPath
               + ",dalvikFullPath:" + dalvikFullPath + "]";
    }
}
