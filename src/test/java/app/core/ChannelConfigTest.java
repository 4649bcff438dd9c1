package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.melneza.baseutils.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ChannelConfigTest {

    /** ChannelUtils keeps the channel it read for the process; a new "install" starts unread. */
    @After
    public void forgetChannel() throws Exception {
        Field channel = ChannelUtils.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(null, "unknown_channel");
    }

    @Test
    public void channelFollowsShippedSetting() throws Exception {
        assertEquals("new_game_app", GlobalConfig.getInstance().m());
        assertFalse(ChannelConfig.isPrimaryChannel() || ChannelConfig.isSpecialChannel());

        forgetChannel();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BUGLY_APP_CHANNEL", ChannelConfig.SPECIAL_CHANNEL);
        assertTrue(ChannelConfig.isSpecialChannel());
        assertFalse(ChannelConfig.isPrimaryChannel());
    }
}
