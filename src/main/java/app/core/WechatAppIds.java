package app.core;

/**
 * The AppId registered on the WeChat Open Platform for each package name (WeChatShare picks one by
 * the build's package name). These are placeholder values: replace them with the AppIds issued by the
 * Open Platform for release.
 */
public class WechatAppIds {
    public static final String wechatAppId1 = "wx0000000000000001"; // c.l.e and others
    public static final String wechatAppId2 = "wx0000000000000002"; // c.l.ds
    public static final String wechatAppId3 = "wx0000000000000003"; // c.l.hz
    public static final String wechatAppId4 = "wx0000000000000004"; // c.l.fd
    public static final String wechatAppId5 = "wx0000000000000005"; // c.l.kh
    public static final String wechatAppId6 = "wx0000000000000006"; // c.l.qs
    public static final String wechatAppId7 = "wx0000000000000007"; // com.game.trmoney
    public static final String wechatAppId8 = "wx0000000000000008"; // com.game.qcmoney
}
