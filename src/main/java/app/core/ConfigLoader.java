package app.core;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import c.l.e.entry.NavigationConfig;

/**
 * 从后台导航配置中取游戏页的配置：loadNavigation 取整份导航配置，load 再从中取出游戏页地址
 * （记在 gameUrl），与启动页请求的是同一份配置。失败时回调收到 null。imageUrl 是加载页的图标地址，
 * 导航配置里没有这一项，为空时加载页用本地图标。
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
                    for (NavigationConfig.DataBeanX.DataBean tab : navigation.getData().getData()) {
                        if ("key_game_page".equals(tab.getTabKey())) {
                            url = tab.getGameh5Url();
                        }
                    }
                }
                if (StringUtils.isNotEmpty(url)) {
                    gameUrl = url;
                }
                callback.onConfigLoaded(url);
            }
        });
    }

    public static void loadNavigation(final NavigationCallback callback) {
        RetrofitHttpManager.get("http://navigation.example/platform/get_navigation_conf?app_name=new_game_app&local_game_version=" + GameConfigReader.getGameVersion(AppContext.getContext()))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String body) {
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
