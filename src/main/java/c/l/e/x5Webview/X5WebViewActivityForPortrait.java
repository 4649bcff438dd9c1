package c.l.e.x5Webview;

/**
 * Portrait web page (link parameter screenDirection=2); the orientation is fixed by the manifest.
 */
public class X5WebViewActivityForPortrait extends X5WebViewActivity {
}
