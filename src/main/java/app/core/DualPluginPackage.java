package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.List;

/**
 * A dual plugin: an app installed in the system and run as a plugin from its system apk. Its
 * components are in the plugin resolvers like any other plugin's, so the static add* steps of the
 * queries have nothing to add on top of them.
 */
public class DualPluginPackage extends PackageEntry {
    DualPluginPackage(Context context, File file, PackageParser.Package pkg) {
        super(context, file, pkg);
    }

    /**
     * The plugin resolvers already return these components, so adding them here would list them
     * twice.
     */
    public static void addActivities(List<ResolveInfo> list, Intent intent, int flags) {
    }

    public static void addServices(List<ResolveInfo> list, Intent intent, int flags) {
    }

    public static void addProviders(List<ResolveInfo> list, Intent intent, int flags) {
    }

    /**
     * As with the add* methods, there is nothing extra to gather for receivers.
     */
    public static void onQueryReceivers() {
    }
}
