package app.core;

/**
 * 应用内共享的存储位置：安装包的 FileProvider 授权名，悬浮按钮位置所在的 ContentProvider 地址。
 */
public class StoragePaths {
    public static final String fileProviderAuthority = "com.game.trmoney.fileprovider";
    public static final String apkProviderUri = "content://com.game.trmoney.provider";
}
