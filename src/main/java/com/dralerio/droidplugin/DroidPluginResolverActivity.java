package com.dralerio.droidplugin;

import android.app.Activity;
import android.os.Bundle;

/**
 * The chooser that the plugin package service answers when two plugin activities match an
 * intent equally well. Picking among them needs the plugin activity launcher of a plugin host,
 * which this build does not have, so the chooser closes at once.
 */
public class DroidPluginResolverActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
