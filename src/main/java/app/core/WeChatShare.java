/*
 * Sends text, web page and image messages to WeChat through its open SDK. Constructing an instance
 * picks the AppId, creates the SDK handle and registers it, storing both in static fields that the
 * static share methods then use, so a constructor call with a non-null Context must come first.
 * Each share method checks that WeChat is installed and shows a toast and returns if not.
 * Otherwise it builds a WXMediaMessage, wraps it in a SendMessageToWX.Req with a transaction tag
 * and a target scene, and sends it.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

public class WeChatShare {

    /**
     * Shared by every instance and by the static methods; each construction with a non-null
     * Context replaces it.
     */
    private static IWXAPI api;

    private static String appId = WechatAppIds.defaultAppId;

    public WeChatShare(Context context) {
        // 按构建时的应用包名选择微信 AppId
        if (TextUtils.equals("com.game.trmoney", "c.l.fd")){
            appId = WechatAppIds.fdAppId;
        } else if (TextUtils.equals("com.game.trmoney", "c.l.kh")){
            appId = WechatAppIds.khAppId;
        } else if (TextUtils.equals("com.game.trmoney", "c.l.ds")){
            appId = WechatAppIds.dsAppId;
        } else if (TextUtils.equals("com.game.trmoney", "c.l.hz")){
            appId = WechatAppIds.hzAppId;
        } else if (TextUtils.equals("com.game.trmoney", "c.l.qs")){
            appId = WechatAppIds.qsAppId;
        } else if (TextUtils.equals("com.game.trmoney", "com.game.trmoney")){
            appId = WechatAppIds.trmoneyAppId;
        } else if (TextUtils.equals("com.game.trmoney", "com.game.qcmoney")){
            appId = WechatAppIds.qcmoneyAppId;
        }else {
            appId = WechatAppIds.defaultAppId;
        }

        // With a null Context the static appId is still updated, but api keeps whatever an earlier
        // construction set, which may be null.
        if (context == null) return;
        api = WXAPIFactory.createWXAPI(context, appId, true);

        api.registerApp(appId);
    }

    public IWXAPI getApi() {
        return api;
    }


    /**
     * @param flag         分享场景
     * @param context      Activity 上下文
     * @param webpageUrl   网页链接
     * @param title        标题
     * @param description  描述
     * @param thumbBitmap  缩略图 Bitmap
     */
    public static void shareWebpage(int flag, Context context, String webpageUrl, String title, String description, Bitmap thumbBitmap) {
        // Uses the static api, so it throws NullPointerException if no instance has been built
        // with a Context.
        boolean isInstall = api.isWXAppInstalled();
        if (!isInstall) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(thumbBitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the constant webpage, unlike the timestamped tags of the other
        // two share methods.
        req.transaction = "webpage";
        req.message = msg;
        // 目标场景：flag 为 0 发到会话，否则发到朋友圈
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     *
     * @param flag          分享场景
     * @param context       Activity 上下文
     * @param content       分享文字内容
     * @param description   描述
     */
    public static void shareText(int flag, Context context, String content, String description) {
        boolean isInstall = api.isWXAppInstalled();
        if (!isInstall) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }



        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("text");
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * Appends the current time in milliseconds to type; for example, type img at 1234 ms gives
     * img1234, and a null type gives the digits alone.
     */
    private static String createTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * @param flag      分享场景
     * @param context   Activity 上下文
     * @param path      网络路径
     */
    public static void shareImage(final int flag, final Context context, final String path) {
        boolean isInstall = api.isWXAppInstalled();
        if (!isInstall) {
            ToastUtils.show(context, "您还没有安装微信", Toast.LENGTH_SHORT);
            return;
        }

        WXImageObject imageObject = new WXImageObject();


        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        Bitmap bmp = null;
        // The download runs synchronously on the calling thread. A failed fetch or an undecodable
        // stream leaves bmp null, and the share is then dropped without a message.
        try {
            URL url = new URL(path);
            bmp = BitmapFactory.decodeStream(url.openStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bmp == null) {// 下载失败或不是图片，无法分享
            return;
        }
        // path 是网络地址而非本地文件，分享下载到的图片数据
        imageObject.imageData = bitmapToBytes(bmp, false);

        // The 120x150 thumbnail is scaled from bmp, and imageData encoded just above, before bmp
        // is recycled, because neither can be read from it afterward.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 150, true);
        bmp.recycle();
        msg.thumbData = bitmapToBytes(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("img");
        req.message = msg;
        // 图片分享：flag 为 0 发到朋友圈，否则发到会话
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);

    }

    /**
     * Encodes as PNG, where the quality argument has no effect. When needRecycle is set, the
     * bitmap is recycled after encoding, so callers must not use it afterward.
     */
    private static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


}
