package c.l.e.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import c.l.e.GameApplication;
import c.l.e.entry.NavigationConfig;

import com.tencent.smtt.sdk.WebView;

import java.util.List;

/**
 * Full-page content panel above the plugin game: gotoPage opens the page of the tab at the given
 * index in the navigation config.
 */
public class AllContentViewGroup extends FrameLayout {
    private WebView webView;

    public AllContentViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * pageType is an index into the config's tab list; out-of-range values are ignored without any
     * message.
     */
    public void gotoPage(int pageType) {
        List<NavigationConfig.DataBeanX.DataBean> tabs = GameApplication.navigation.getData().getData();
        if (pageType < 0 || pageType >= tabs.size()) {
            return;
        }
        // The WebView is built on the first valid call and reused; later calls only load another
        // URL into it.
        if (webView == null) {
            webView = new WebView(getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        webView.loadUrl(tabs.get(pageType).getGameh5Url());
    }
}
