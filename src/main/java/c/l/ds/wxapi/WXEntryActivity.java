/*
 * Receives WeChat's callback intent and passes it to the SDK's handleIntent, using an IWXAPI
 * obtained from a new WeChatShare. Each branch of the handler closes the screen. A successful
 * share response is only logged. Any other successful response is treated as a login
 * authorization, and its code is sent out as a local "wx_login" broadcast. The static from field
 * is cleared when the screen is destroyed.
 */
package c.l.ds.wxapi;

import app.core.Logger;
import app.core.WeChatShare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;

import com.game.trmoney.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity {

	public static String from = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wx_entry_activity);

		WeChatShare weChatShare = new WeChatShare(this);
		IWXAPI api = weChatShare.getApi();
		// The callbacks decide when to finish. The returned flag is checked below so that an
		// intent the SDK does not handle still closes this screen.
		boolean handled = api.handleIntent(getIntent(), new IWXAPIEventHandler() {
			@Override
			public void onReq(BaseReq baseReq) {
				finish();
			}

			@Override
			public void onResp(BaseResp baseResp) {
				Logger.log("WXEntryActivity", "baseResp code = " + baseResp.errCode);
				Logger.log("WXEntryActivity", "baseResp errStr = " + baseResp.errStr);
				Logger.log("WXEntryActivity", "baseResp type = " + baseResp.getType());
				if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
					if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {// 微信分享回调
						Logger.log("WXTest", "share success ");
						finish();
					} else {// 微信授权回调
						// Any successful response that is not a share is cast to SendAuth.Resp,
						// and its code field travels to the receiver under the "code" extra.
						String code = ((SendAuth.Resp) baseResp).code;
						Intent intent = new Intent("wx_login");
						intent.putExtra("code", code);
						// A local broadcast reaches only receivers registered with
						// LocalBroadcastManager inside this app process.
						LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(intent);
						finish();
					}
				} else {
					finish();
				}
			}
		});
		if (!handled) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static field outlives this instance, so it is reset to empty here.
		from = "";
	}

}
