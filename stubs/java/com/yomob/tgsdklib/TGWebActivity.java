package com.yomob.tgsdklib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONObject;

import app.core.SdkConfig;
import app.core.VideoAdManager;

/**
 * Stand-in for the TGSDK's companion page shown after the video: shows the companion's app
 * (SdkConfig.companionJson); a tap reports a web click, back closes it through VideoAdManager.
 */
public class TGWebActivity extends Activity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TGWebActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject companion = SdkConfig.getInstance().companionJson;
        TextView view = new TextView(this);
        view.setText("Ad page: " + (companion == null ? "" : companion.optString("appStorePackageName")));
        view.setOnClickListener(v -> VideoAdManager.getInstance().onWebClicked());
        setContentView(view);
    }

    @Override
    public void onBackPressed() {
        VideoAdManager.getInstance().onWebClosed(this);
    }
}
