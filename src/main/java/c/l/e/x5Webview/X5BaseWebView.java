package c.l.e.x5Webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The X5 WebView shared by all web pages in the app; it can be created in code or declared in a
 * layout.
 */
public class X5BaseWebView extends WebView {

    /**
     * Layout inflation calls this two-argument constructor; code that builds the view passes null
     * attrs.
     */
    public X5BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
