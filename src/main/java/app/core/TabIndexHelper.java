/*
 * Maps the tab at a given position to the fragment class that should host it, chosen by the
 * entry's tab key. As a side effect it fills the caller's bundle with that fragment's arguments: a
 * "url" taken from the entry, plus a "delayTime" in the cases that set one.
 */
package app.core;

import android.os.Bundle;

import c.l.e.entry.NavigationConfig;
import c.l.e.fragment.FirstFragment;
import c.l.e.fragment.GameFragment;
import c.l.e.fragment.GameFragmentPlugin;
import c.l.e.fragment.X5WebViewFragment;
import c.l.e.game.CaCheFragment;

import java.util.List;

public class TabIndexHelper {
    public static String resolveFragmentName(NavigationConfig navigationConfig, List<NavigationConfig.DataBeanX.DataBean> dataBeans, int position, Bundle bundle) {
        String fragmentName = FirstFragment.class.getName();
        // With no entries the bundle is left untouched and the first-page fragment is used;
        // otherwise position must be a valid index into dataBeans.
        if (dataBeans == null || dataBeans.size() == 0) {
            return fragmentName;
        }

        if (dataBeans.get(position).getGameh5Url() != null) {
            bundle.putString("url", dataBeans.get(position).getGameh5Url());
        }
        Logger.debug("TabIndexHelperTag", "position--" + position + "--getGameh5Url " + dataBeans.get(position).getGameh5Url());
        // A key that matches no case keeps the FirstFragment default; a null key makes the String
        // switch throw NullPointerException.
        switch (dataBeans.get(position).getTabKey()) {
            case "key_first_page":
                fragmentName = FirstFragment.class.getName();
                break;
            case "key_joy_page":
                bundle.putInt("delayTime", 100);
                fragmentName = X5WebViewFragment.class.getName();
                break;
            case "key_game_page":
                // The special channel is tested first, so it wins if both checks hold; only the
                // plain GameFragment path gets a delay, 400.
                if (ChannelConfig.isSpecialChannel()) {
                    fragmentName = CaCheFragment.class.getName();
                } else if (ChannelConfig.isPrimaryChannel()){
                    fragmentName = GameFragmentPlugin.class.getName();
                }else {
                    bundle.putInt("delayTime", 400);
                    fragmentName = GameFragment.class.getName();
                }
                break;
                case "key_task_page":
                bundle.putInt("delayTime", 200);
                fragmentName = X5WebViewFragment.class.getName();
                    break;
                case "key_my_page":
                bundle.putInt("delayTime", 300);
                fragmentName = X5WebViewFragment.class.getName();
                    break;
        }

        return fragmentName;
    }
}
