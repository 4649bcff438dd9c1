package app.core;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import c.l.e.entry.NavigationConfig;

/**
 * Gets the game page config from the backend navigation config: loadNavigation fetches the whole
 * navigation config, and load then takes the game page URL from it (stored in gameUrl); it is the
 * same config that the splash page requests. On failure the callback receives null. imageUrl is the
 * icon URL for the loading page; the navigation config has no such entry, and while it is empty the
 * loading page uses the local icon.
 */
public class ConfigLoader {
    public static String gameUrl;
    public static String imageUrl;

    public interface ConfigCallback {
        void onConfigLoaded(String url);
    }

    public interface NavigationCallback {
        void onNavigationLoaded(NavigationConfig navigation);
    }

    public static void load(final ConfigCallback callback) {
        loadNavigation(new NavigationCallback() {
            @Override
            public void onNavigationLoaded(NavigationConfig navigation) {
                String url = null;
                if (navigation != null && navigation.getCode() == 1 && navigation.getData() != null
                        && navigation.getData().getData() != null) {
                    // The loop does not stop at a match, so if several tabs carry key_game_page,
                    // the URL of the last one wins.
                    for (NavigationConfig.DataBeanX.DataBean tab : navigation.getData().getData()) {
                        if ("key_game_page".equals(tab.getTabKey())) {
                            url = tab.getGameh5Url();
                        }
                    }
                }
                // A missing or empty URL leaves gameUrl at the value an earlier load stored. The
                // callback still receives this call's value, which may be null.
                if (StringUtils.isNotEmpty(url)) {
                    gameUrl = url;
                }
                // Called exactly once per load. It receives null on a network error, an
                // unparseable body, a code other than 1, or when no tab has the key.
                callback.onConfigLoaded(url);
            }
        });
    }

    public static void loadNavigation(final NavigationCallback callback) {
        RetrofitHttpManager.get("http://navigation.example/platform/get_navigation_conf?app_name=new_game_app&local_game_version=" + GameConfigReader.getGameVersion(AppContext.getContext()))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String body) {
                        // fromJson returns null for a body that is not valid JSON, so the callback
                        // sees the same null it gets on a network error.
                        callback.onNavigationLoaded(new JsonParser().fromJson(body, NavigationConfig.class));
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.log("ConfigLoader", "loadNavigation error " + e.getMessage());
                        callback.onNavigationLoaded(null);
                    }
                });
    }
}
