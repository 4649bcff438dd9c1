package c.l.e.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppStatus;
import app.core.ImageLoader;

import c.l.e.entry.AccountInfo;
import c.l.e.entry.NavigationConfig;
import c.l.e.home.util.AccountInfoUtil;

import com.game.trmoney.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom navigation bar: builds the tabs from the navigation config (icon, name, red dot); a click
 * selects the tab and calls back OnItemClickListener. selectTab only changes the selected state and
 * does not call back.
 */
public class BottomNavigationView extends LinearLayout {

    public interface OnItemClickListener {
        void onClick(int currentIndex, TabItem item);
    }

    /**
     * index is the position in the list given to setTabs. tabKey comes from the config and may be
     * null.
     */
    public static class TabItem {
        public int index;
        public String tabKey;
        NavigationConfig.DataBeanX.DataBean bean;
        ImageView icon;
        TextView name;
        View redPoint;
    }

    private final List<TabItem> items = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * indexCount is only stored and returned here.
     */
    private int indexCount;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setIndexCount(int indexCount) {
        this.indexCount = indexCount;
    }

    public int getIndexCount() {
        return indexCount;
    }

    /**
     * This rebuilds everything, so TabItem references from an earlier call go stale. Icons and
     * text colours are set only by selectTab, so call it after this.
     */
    public void setTabs(List<NavigationConfig.DataBeanX.DataBean> tabs) {
        removeAllViews();
        items.clear();
        // Icons are 24dp and the red dot is a third of that; at density 2 that gives a 48px icon
        // and a 16px dot.
        int size = AppStatus.dpToPx(getContext(), 24);
        for (int i = 0; i < tabs.size(); i++) {
            final TabItem item = new TabItem();
            item.index = i;
            item.bean = tabs.get(i);
            item.tabKey = item.bean.getTabKey();
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            FrameLayout iconBox = new FrameLayout(getContext());
            item.icon = new ImageView(getContext());
            iconBox.addView(item.icon, new FrameLayout.LayoutParams(size, size));
            item.redPoint = new View(getContext());
            item.redPoint.setBackgroundResource(R.drawable.red_point);
            item.redPoint.setVisibility(GONE);
            iconBox.addView(item.redPoint, new FrameLayout.LayoutParams(size / 3, size / 3, Gravity.END | Gravity.TOP));
            tab.addView(iconBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            item.name = new TextView(getContext());
            item.name.setText(item.bean.getTabName());
            item.name.setTextSize(11);
            tab.addView(item.name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Each iteration has its own final item, so every listener refers to its own tab.
            // Selection is applied before the callback, so the listener sees the new state.
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(item.index);
                    if (listener != null) {
                        listener.onClick(item.index, item);
                    }
                }
            });
            // Width 0 with weight 1 shares the bar equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            items.add(item);
        }
        // Dots reflect the cached account data at build time. Call refreshRedPoints again when
        // that data changes.
        refreshRedPoints();
    }

    /**
     * An index that matches no tab leaves every tab styled as unselected.
     */
    public void selectTab(int index) {
        for (TabItem item : items) {
            boolean selected = item.index == index;
            item.name.setTextColor(selected ? Color.parseColor("#EF7C76") : Color.parseColor("#666666"));
            ImageLoader.load(item.icon, selected ? item.bean.getSelectedRes() : item.bean.getUnSelectedRes(),
                    selected ? R.drawable.tab_icon_selected : R.drawable.tab_icon);
        }
    }

    /**
     * Returns the first tab with that key, or -1 if there is none or key is null.
     */
    public int indexOfKey(String key) {
        for (TabItem item : items) {
            if (item.tabKey != null && item.tabKey.equals(key)) {
                return item.index;
            }
        }
        return -1;
    }

    /**
     * An out-of-range index gives null instead of throwing.
     */
    public String getTabKeyAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index).tabKey : null;
    }

    /**
     * Only these three keys have hints; any other key, including null, gives null.
     */
    public String getHintByKey(String key) {
        AccountInfo.DataBean data = AccountInfoUtil.instance().getData();
        if ("key_joy_page".equals(key)) {
            return data.getJoy_hint();
        } else if ("key_task_page".equals(key)) {
            return data.getTask_hint();
        } else if ("key_my_page".equals(key)) {
            return data.getMe_hint();
        }
        return null;
    }

    /**
     * Tabs whose new-message count reaches the threshold (and is greater than 0) show a red dot.
     */
    public void refreshRedPoints() {
        AccountInfo.DataBean data = AccountInfoUtil.instance().getData();
        for (TabItem item : items) {
            int count = 0;
            int threshold = 0;
            if ("key_joy_page".equals(item.tabKey)) {
                count = data.getJoy_new();
                threshold = data.getJoy_new_threshold();
            } else if ("key_task_page".equals(item.tabKey)) {
                count = data.getTask_new();
                threshold = data.getTask_new_threshold();
            } else if ("key_my_page".equals(item.tabKey)) {
                count = data.getMe_new();
                threshold = data.getMe_new_threshold();
            }
            // Both conditions must hold. Count 3 with threshold 5 is hidden, and count 5 with
            // threshold 5 is shown. Threshold 0 shows the dot for any count above 0, and tabs with
            // other keys stay at count 0, so they stay hidden.
            item.redPoint.setVisibility(count > 0 && count >= threshold ? VISIBLE : GONE);
        }
    }
}
