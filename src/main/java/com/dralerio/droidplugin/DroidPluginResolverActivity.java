package com.dralerio.droidplugin;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.core.Logger;
import app.core.PluginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The chooser that the plugin package service answers when two plugin activities match an
 * intent equally well. It is started with that intent and lists the plugin activities that match
 * it; the one picked is started with the intent. With none it closes at once.
 */
public class DroidPluginResolverActivity extends ListActivity {
    private static final String TAG = "DroidPluginResolverActivity";
    private List<ResolveInfo> matches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The copy with no component resolves by action, data and categories instead of the
        // explicit target that led here. getIntent() itself is left unchanged.
        Intent intent = new Intent(getIntent()).setComponent(null);
        try {
            matches = PluginManager.getInstance().queryIntentActivities(intent, intent.resolveTypeIfNeeded(getContentResolver()), 0);
        } catch (RemoteException e) {
            Logger.d(TAG, "query " + intent + " failed: " + e);
        }
        if (matches == null || matches.isEmpty()) {
            finish();
            return;
        }
        List<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo match : matches) {
            // Labels keep the order of matches, so a list position indexes straight into matches.
            labels.add(match.loadLabel(getPackageManager()));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        ActivityInfo picked = matches.get(position).activityInfo;
        // Starts the chosen activity explicitly with the original extras, then finishes so the
        // chooser does not stay in the back stack.
        startActivity(new Intent(getIntent()).setClassName(picked.packageName, picked.name));
        finish();
    }
}
