package com.game.trmoney.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.core.WeChatShare;
import app.core.WebJsBridge;
import backend.BackendServer;
import c.l.e.Wait;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    /** WeChat's part: answers a login through the SDK's own channel, which starts <package>.wxapi.WXEntryActivity. */
    private static Activity answerLogin(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.game.trmoney";
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        // send reports whether the intent could be started, but Robolectric only records it, so it
        // is read back and the entry activity is built by hand below.
        assertTrue(MMessageActV2.send(app, args));
        Intent answer = shadowOf(app).getNextStartedActivity();
        // Fails here if the SDK would route the answer anywhere but this package's entry activity.
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    @Test
    public void loginAnswerBecomesTheLocalBroadcastAndACancelDoesNot() {
        final List<String> codes = new ArrayList<>();
        // Registered before the answers: LocalBroadcastManager picks receivers when a broadcast is
        // sent, not when it is delivered.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                codes.add(intent.getStringExtra("code"));
            }
        }, new IntentFilter("wx_login"));
        assertTrue(answerLogin(0, "wx-code-1").isFinishing());
        // -2 is the SDK's user-cancel code; the activity must finish for it too.
        assertTrue(answerLogin(-2, null).isFinishing());
        // Local broadcasts are delivered through the main looper, so nothing reaches the list
        // until it idles.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the successful answer is broadcast; the cancel adds nothing.
        assertEquals("[wx-code-1]", codes.toString());
    }

    @Test
    public void withoutWeChatLoginAndShareAreRefused() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WebJsBridge bridge = new WebJsBridge(page, null);
        // Robolectric's package manager has no WeChat installed, so each call here must end in a
        // refusal toast.
        bridge.loginWithWX();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("打开微信失败，请检查微信是否安装！", ShadowToast.getTextOfLatestToast());
        bridge.toWXShareWeb(0, "标题", "描述", "http://h5.example/share.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        bridge.toWXShareImg("http://img.example/image.png", 0);
        // The image share's toast does not come at once, so wait until three toasts have shown:
        // login, web share, image share.
        assertTrue(Wait.until(() -> ShadowToast.shownToastCount() == 3));
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // A refusal must not open any screen.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** With WeChat there (its SDK stood in for here), an image share sends the downloaded image; one that cannot be read sends nothing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageShareSendsTheImageItselfAndNothingForAnUnreadableOne() throws Exception {
        List<Object> sent = new ArrayList<>();
        Field api = WeChatShare.class.getDeclaredField("api");
        api.setAccessible(true);
        // Swaps the static api for a proxy that records each sendReq; every call answers true, so
        // boolean checks on the api pass.
        api.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add(args[0]);
            }
            return true;
        }));
        // The shares below fetch their images from the example hosts this backend answers.
        BackendServer.start();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        WeChatShare.shareImage(0, page, "http://img.example/image.png?w=200&h=200&color=FF0000");
        // Read right after the call, so the request must already be sent when shareImage returns.
        WXImageObject image = (WXImageObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject;
        // The image goes as bytes, not as a path to a file.
        assertNull(image.imagePath);
        assertTrue(image.imageData.length > 0);
        // An answer that is not an image, and one that is missing, must both send nothing.
        WeChatShare.shareImage(0, page, "http://framework.app-one.example/platform/get_game_version");
        WeChatShare.shareImage(0, page, "http://img.example/missing.png");
        assertEquals(1, sent.size());
        new WeChatShare(page);// the SDK's own api again for the other tests
    }
}
