package app.core;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页共用的 WebViewClient：跳转被锁定时，页面内的链接跳转一律拦下。
 */
public class BaseWebViewClient extends WebViewClient {
    private boolean jumpLocked;

    public void setJumpLocked(boolean jumpLocked) {
        this.jumpLocked = jumpLocked;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return jumpLocked;
    }
}
