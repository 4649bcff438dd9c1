package app.core;

/**
 * Channel config. The channel code is read by ChannelUtils: from the META-INF/channel_<channel code>
 * file in the APK, or, if there is none, from the manifest meta-data BUGLY_APP_CHANNEL. On the
 * primary channel the game page runs as a plugin, on the special channel the game page is an
 * offline-cached H5 game, and other channels open a web game.
 */
public class ChannelConfig {
    public static final String PRIMARY_CHANNEL = "primary";
    public static final String SPECIAL_CHANNEL = "special";

    public static String getChannelCode() {
        // The channel is looked up on every call and not cached here. AppContext must be
        // initialised first.
        return ChannelUtils.getChannel(AppContext.getContext());
    }

    public static boolean isPrimaryChannel() {
        // The constant comes first, so a null channel code gives false instead of throwing.
        return PRIMARY_CHANNEL.equals(getChannelCode());
    }

    public static boolean isSpecialChannel() {
        return SPECIAL_CHANNEL.equals(getChannelCode());
    }
}
