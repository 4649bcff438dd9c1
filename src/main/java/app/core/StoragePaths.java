package app.core;

/**
 * Storage locations shared within the app: the FileProvider authority for the install package, and
 * the address of the ContentProvider that holds the floating button position.
 */
public class StoragePaths {
    /**
     * A FileProvider only accepts this authority if it equals the one the provider is declared
     * with.
     */
    public static final String fileProviderAuthority = "com.game.trmoney.fileprovider";
    public static final String apkProviderUri = "content://com.game.trmoney.provider";
}
