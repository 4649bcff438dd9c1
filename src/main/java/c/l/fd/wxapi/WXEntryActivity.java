/*
 * Hands the intent that launches this activity to the WeChat SDK and reacts to the reply in the
 * SDK callback. A successful share only closes the screen. Any other successful reply is read as a
 * login response, and its code is broadcast in this process under action "wx_login" with extra
 * "code". A failed reply also just closes the screen.
 */
package c.l.fd.wxapi;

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
		Logger.log("WXEntryActivity", "onCreate ");
        WeChatShare weChatShare = new WeChatShare(this);
        IWXAPI api = weChatShare.getApi();
		// handleIntent passes the request or response carried by the launch intent to this
		// handler, and only onResp does any work.
		api.handleIntent(getIntent(), new IWXAPIEventHandler() {
			@Override
			public void onReq(BaseReq req) {
			}

			@Override
			public void onResp(BaseResp baseResp) {
				Logger.log("WXEntryActivity", "baseResp code = " + baseResp.errCode);
				Logger.log("WXEntryActivity", "baseResp errStr = " + baseResp.errStr);
				Logger.log("WXEntryActivity", "baseResp type = " + baseResp.getType());
				// Every branch ends in finish(), so the activity closes after a single reply
				// whatever its outcome.
				if(baseResp.errCode == BaseResp.ErrCode.ERR_OK){
					if(baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
						Logger.log("WXTest","share success ");
						WXEntryActivity.this.finish();
					}else {
						// LocalBroadcastManager delivers only inside this process, so just
						// receivers registered here for "wx_login" get the code.
						String code = ((SendAuth.Resp)baseResp).code;
						Intent intent=new Intent("wx_login");
						intent.putExtra("code",code);
						LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(intent);
						WXEntryActivity.this.finish();
					}
				}else {
					WXEntryActivity.this.finish();
				}
			}
		});
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is static and shared by all instances, so destroying any instance resets it to
		// an empty string.
		from = "";
	}

}
