package app.core;

/**
 * The advertised product: its version code, which an installed copy is checked against.
 */
public class AdProduct {
    /**
     * Defaults to 0 until it is set. The getter returns the field unchanged.
     */
    public int versionCode;

    public int getVersionCode() {
        return versionCode;
    }
}
