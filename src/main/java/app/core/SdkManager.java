package app.core;

/**
 * Holds the ad download state shared with PackageInstallReceiver: the app waited for, the
 * advertised product, the install checker and the loader that installs APKs and logs.
 */
public class SdkManager {
    /**
     * Created when the class loads. Every getter returns the same objects for the life of the
     * process.
     */
    private static final SdkManager instance = new SdkManager();

    private final AppConfig appConfig = new AppConfig();
    private final AdProduct adProduct = new AdProduct();
    private final InstallChecker installChecker = new InstallChecker();
    private final AdLoader downloader = new AdLoader(null, null);

    public static SdkManager getInstance() {
        return instance;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public AdProduct getAdProduct() {
        return adProduct;
    }

    public InstallChecker getInstallChecker() {
        return installChecker;
    }

    public AdLoader getDownloader() {
        return downloader;
    }
}
