package app.core;

/**
 * The AppId registered on the WeChat Open Platform for each package name (WeChatShare picks one by
 * the build's package name). These are placeholder values: replace them with the AppIds issued by the
 * Open Platform for release.
 */
public class WechatAppIds {
    /**
     * Each AppId is tied to the package named in its trailing comment; renaming a package means
     * updating its entry here.
     */
    public static final String defaultAppId = "wx0000000000000001"; // c.l.e and others
    public static final String dsAppId = "wx0000000000000002"; // c.l.ds
    public static final String hzAppId = "wx0000000000000003"; // c.l.hz
    public static final String fdAppId = "wx0000000000000004"; // c.l.fd
    public static final String khAppId = "wx0000000000000005"; // c.l.kh
    public static final String qsAppId = "wx0000000000000006"; // c.l.qs
    public static final String trmoneyAppId = "wx0000000000000007"; // com.game.trmoney
    public static final String qcmoneyAppId = "wx0000000000000008"; // com.game.qcmoney
}
