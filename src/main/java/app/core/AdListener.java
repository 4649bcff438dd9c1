package app.core;

/**
 * VideoAdManager's callbacks to the app.
 */
public interface AdListener {
    /**
     * dataError and adError pass a reason as text. The other methods carry nothing.
     */
    void preloadSuccess();

    void adWillLoad();

    void adDidLoad();

    void dataError(String msg);

    void adWillShow();

    void adError(String msg);

    void adVideoCompleted();

    void videoDidClick();

    void webDidClick();

    void adDidClosed();
}
