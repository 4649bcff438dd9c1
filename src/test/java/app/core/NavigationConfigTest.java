package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import c.l.e.entry.NavigationConfig;

@RunWith(RobolectricTestRunner.class)
public class NavigationConfigTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    private static NavigationConfig fetch(String url) {
        final AtomicReference<String> body = new AtomicReference<>();
        RetrofitHttpManager.get(url).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                body.set(s);
            }

            @Override
            public void onError(ApiException e) {
                body.set("error " + e.getCode());
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (body.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return new JsonParser().fromJson(body.get(), NavigationConfig.class);
    }

    @Test
    public void navigationConfigFromBackend() {
        NavigationConfig config = fetch(" http://navigation.example/platform/get_navigation_conf?app_name=new_game_app&local_game_version=1.0.0.4");
        assertEquals(1, config.getCode());
        List<String> keys = new ArrayList<>();
        for (NavigationConfig.DataBeanX.DataBean tab : config.getData().getData()) {
            keys.add(tab.getTabKey());
        }
        assertEquals("[key_first_page, key_game_page, key_task_page, key_joy_page, key_my_page]", keys.toString());
        assertEquals(4, config.getData().getData().get(4).getIndex());
        assertNotNull(config.getData().getUser_id());
        assertTrue(config.getData().getRed_count_time() > 0);
        assertTrue(config.getData().isIs_load_h5_game());

        NavigationConfig current = fetch(" http://framework.example/platform/get_navigation_conf?app_name=new_game_app&local_game_version=1.0.0.5");
        assertFalse(current.getData().isIs_load_h5_game());
        assertEquals(config.getData().getUser_id(), current.getData().getUser_id());
        assertEquals(0, fetch("http://navigation.example/platform/get_navigation_conf?app_name=other").getCode());
    }

    @Test
    public void badJsonGivesNull() {
        assertNull(new JsonParser().fromJson("<html>502</html>", NavigationConfig.class));
        assertNull(new JsonParser.JsonBuilder("{\"code\":").build().parse());
    }
}
