/*
 * Opens the user agreement or the privacy policy page in an in-app web view activity. Each method
 * picks a URL by comparing a package-name string against a fixed list of values, with a generic
 * page as the fallback. It then starts the web view with that URL and a Chinese page title.
 * Because appPkg is assigned a literal inside each method, the chosen branch does not depend on
 * the Context passed in, which is used only to start the activity.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import c.l.e.x5Webview.X5WebViewSimpleActivity;

public class PolicyLauncher {
    /**
     * Shows the user agreement page under the title 用户协议页.
     */
    public static void openUserAgreement(Context context) {
        String appPkg = "com.game.trmoney";
        String url;
        // TextUtils.equals compares contents and tolerates null on either side.
        if (TextUtils.equals(appPkg, "c.l.fd")) {
            url = "https://games.oss.alicdn.playhub.example/single_game_h5/fly-cutter/flycutter_game_release/userPolicy.html?screenDirection=2";
        } else if (TextUtils.equals(appPkg, "c.l.kh")) {
            url = "https://games.oss.alicdn.playhub.example/single_game_h5/whose_lipstick/whose_lipstick_game_release/userPolicy.html?screenDirection=2";
        } else if (TextUtils.equals(appPkg, "c.l.ds")) {
            url = "https://games.oss.alicdn.playhub.example/single_game_h5/kangaroo_jump/kangaroo_jump_game_release/userPolicy.html?screenDirection=2";
        } else if (TextUtils.equals(appPkg, "c.l.hz")) {
            url = "https://games.oss.alicdn.playhub.example/single_game_h5/pirate_jump/pirate_jump_game_release/userPolicy.html?screenDirection=2";
        } else if (TextUtils.equals(appPkg, "c.l.qs")) {
            url = "https://games.oss.alicdn.playhub.example/single_game_h5/fire/fire_game_release/privacyPolicy.html?screenDirection=2";
        } else if (TextUtils.equals(appPkg, "com.game.trmoney")) {
            url = "https://games.playhub.example/single_game_h5/push_people/push_people_game_release/userPolicy.html?hide_title=1&screenDirection=2";
        } else if (TextUtils.equals(appPkg, "com.game.qcmoney")) {
            // 蔬菜
            url = "https://games.playhub.example/single_game_h5/cut_vegetables/cut_vegetables_game_release/userPolicy.html?hide_title=1&screenDirection=2";
        } else {
            // Fallback for any other value: a hash route userAgreement inside a single-page index.
            url = "https://games.oss.alicdn.playhub.example/single_game_release/1.0.0.5/index.html#/userAgreement?hide_title=1&screenDirection=2";
        }
        // No extra data is passed as the third argument; the last argument is the page title.
        X5WebViewSimpleActivity.startWebViewActivity(context, url, null, "用户协议页");
    }

    /**
     * Mirrors openUserAgreement with privacy pages and the title 隐私协议页, so when a package value is
     * added, both chains need a matching branch.
     */
    public static void openPrivacyPolicy(Context context) {
        String appPkg = "com.game.trmoney";
        String url;
        if (TextUtils.equals(appPkg, "c.l.fd")) {
            url = "https://games.oss.alicdn.playhub.example/single_game_h5/fly-cutter/flycutter_game_release/privacyPolicy.html?screenDirection=2";
        } else if (TextUtils.equals(appPkg, "c.l.kh")) {
            url = "https://games.oss.alicdn.playhub.example/single_game_h5/whose_lipstick/whose_lipstick_game_release/privacyPolicy.html?screenDirection=2";
        } else if (TextUtils.equals(appPkg, "c.l.ds")) {
            url = "https://games.oss.alicdn.playhub.example/single_game_h5/kangaroo_jump/kangaroo_jump_game_release/privacyPolicy.html?screenDirection=2";
        } else if (TextUtils.equals(appPkg, "c.l.hz")) {
            url = "https://games.oss.alicdn.playhub.example/single_game_h5/pirate_jump/pirate_jump_game_release/privacyPolicy.html?screenDirection=2";
        } else if (TextUtils.equals(appPkg, "c.l.qs")) {
            url = "https://games.oss.alicdn.playhub.example/single_game_h5/fire/fire_game_release/userPolicy.html?screenDirection=2";
        } else if (TextUtils.equals(appPkg, "com.game.trmoney")) {
            url = "https://games.playhub.example/single_game_h5/push_people/push_people_game_release/privacyPolicy.html?hide_title=1&screenDirection=2";
        } else if (TextUtils.equals(appPkg, "com.game.qcmoney")) {
            // 蔬菜
            url = "https://games.playhub.example/single_game_h5/cut_vegetables/cut_vegetables_game_release/privacyPolicy.html?hide_title=1&screenDirection=2";
        } else {
            // Fallback for any other value: the privacyPolicy hash route of the same single-page
            // index.
            url = "https://games.oss.alicdn.playhub.example/single_game_release/1.0.0.5/index.html#/privacyPolicy?hide_title=1&screenDirection=2";
        }
        X5WebViewSimpleActivity.startWebViewActivity(context, url, null, "隐私协议页");
    }
}
