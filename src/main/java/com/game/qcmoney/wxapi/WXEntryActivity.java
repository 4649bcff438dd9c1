/*
 * Handles the result WeChat returns to the app and then closes this screen. onCreate builds the
 * WeChat API through WeChatShare and hands it the launching intent, and the SDK then calls onResp.
 * A successful share just finishes the screen. A successful login sends the auth code as a local
 * "wx_login" broadcast. Any error finishes the screen without notifying anything else.
 */
package com.game.qcmoney.wxapi;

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
		Logger.debug("WXEntryActivity","onCreate ");
		WeChatShare weChatShare = new WeChatShare(this);
		IWXAPI api = weChatShare.getApi();
		api.handleIntent(getIntent(), new IWXAPIEventHandler() {

			@Override
			public void onResp(BaseResp baseResp) {
				Logger.debug("WXEntryActivity","baseResp code = " + baseResp.errCode);
				Logger.debug("WXEntryActivity","baseResp errStr = " +baseResp.errStr);
				Logger.debug("WXEntryActivity","baseResp type = " +baseResp.getType());
				// Only errCode 0 counts as success, and every branch below ends in finish().
				if (baseResp.errCode == 0) {
					if (baseResp.getType()== ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
						Logger.debug("WXTest", "share success ");
						finish();
					}  else{
						// Login: forward the auth code to the local login receiver
						String code = ((SendAuth.Resp) baseResp).code;
						// Any successful response that is not a share is cast to SendAuth.Resp, so
						// only share and auth responses are expected here.
						Intent intent = new Intent("wx_login");
						intent.putExtra("code", code);
						LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(intent);
						finish();
					}
				}else{
					finish();
				}

			}

			// Requests coming from WeChat are ignored.
			@Override
			public void onReq(BaseReq req) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		from = "";
	}
}
