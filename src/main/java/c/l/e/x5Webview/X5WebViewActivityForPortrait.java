package c.l.e.x5Webview;

/**
 * 竖屏网页（链接参数 screenDirection=2），方向由清单固定。
 */
public class X5WebViewActivityForPortrait extends X5WebViewActivity {
}
