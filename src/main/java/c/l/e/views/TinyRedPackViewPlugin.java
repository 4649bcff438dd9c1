package c.l.e.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.core.TinyRedPackManager;

import c.l.e.entry.TinyRedPack;

import com.game.trmoney.R;

import java.util.List;

/**
 * Small red-packet bar in the plugin game's floating layer: when shown, it rebuilds its cells from
 * TinyRedPackManager's current red-packet list.
 */
public class TinyRedPackViewPlugin extends LinearLayout {
    /**
     * adShown is not read in this class.
     */
    public boolean adShown;

    public TinyRedPackViewPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * This is a raw List; every element is cast to TinyRedPack when the cells are built.
     */
    public List getPackList() {
        return TinyRedPackManager.getInstance().getRedPackList();
    }

    public int getPackListSize() {
        return getPackList().size();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only a switch to VISIBLE rebuilds; hiding keeps the old cells. Each showing is a
        // snapshot of the manager's list and is not updated while on screen.
        if (visibility != VISIBLE) {
            return;
        }
        removeAllViews();
        for (Object o : getPackList()) {
            TinyRedPack pack = (TinyRedPack) o;
            TinyRedPackItemView item = new TinyRedPackItemView(getContext(), null);
            item.setTime(pack.getNeed_time(), pack.getTotal_time());
            // The image matches the text: unopened while time remains, open once claimable.
            item.setRedPackImg(pack.getNeed_time() > 0 ? R.drawable.unopen : R.drawable.red_open);
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
