package app.core;

/**
 * 渠道配置。渠道号由 ChannelUtils 读取：APK 内 META-INF/channel_<渠道号> 文件，没有时取 manifest 的
 * meta-data BUGLY_APP_CHANNEL。主渠道的游戏页以插件运行，特殊渠道的游戏页是离线缓存的 H5 游戏，
 * 其他渠道打开网页游戏。
 */
public class ChannelConfig {
    public static final String PRIMARY_CHANNEL = "primary";
    public static final String SPECIAL_CHANNEL = "special";

    public static String getChannelCode() {
        return ChannelUtils.getChannel(AppContext.getContext());
    }

    public static boolean isPrimaryChannel() {
        return PRIMARY_CHANNEL.equals(getChannelCode());
    }

    public static boolean isSpecialChannel() {
        return SPECIAL_CHANNEL.equals(getChannelCode());
    }
}
