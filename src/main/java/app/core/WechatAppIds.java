package app.core;

/**
 * 各包名在微信开放平台登记的 AppId（WeChatShare 按构建包名取用）。
 * 这里是占位值：发布时换成开放平台给出的 AppId。
 */
public class WechatAppIds {
    public static final String wechatAppId1 = "wx0000000000000001"; // c.l.e 及其他
    public static final String wechatAppId2 = "wx0000000000000002"; // c.l.ds
    public static final String wechatAppId3 = "wx0000000000000003"; // c.l.hz
    public static final String wechatAppId4 = "wx0000000000000004"; // c.l.fd
    public static final String wechatAppId5 = "wx0000000000000005"; // c.l.kh
    public static final String wechatAppId6 = "wx0000000000000006"; // c.l.qs
    public static final String wechatAppId7 = "wx0000000000000007"; // com.game.trmoney
    public static final String wechatAppId8 = "wx0000000000000008"; // com.game.qcmoney
}
