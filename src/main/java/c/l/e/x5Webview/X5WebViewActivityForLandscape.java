package c.l.e.x5Webview;

/**
 * 横屏网页（链接参数 screenDirection=1），方向由清单固定。
 */
public class X5WebViewActivityForLandscape extends X5WebViewActivity {
}
