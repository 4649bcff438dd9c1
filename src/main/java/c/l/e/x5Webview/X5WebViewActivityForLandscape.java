package c.l.e.x5Webview;

/**
 * Landscape web page (link parameter screenDirection=1); the orientation is fixed by the manifest.
 */
public class X5WebViewActivityForLandscape extends X5WebViewActivity {
}
