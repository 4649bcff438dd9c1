package app.core;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The WebViewClient shared by web pages: while jumps are locked, every link navigation within the
 * page is blocked.
 */
public class BaseWebViewClient extends WebViewClient {
    private boolean jumpLocked;

    public void setJumpLocked(boolean jumpLocked) {
        this.jumpLocked = jumpLocked;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels the navigation. Returning false lets the WebView load the URL
        // itself.
        return jumpLocked;
    }
}
