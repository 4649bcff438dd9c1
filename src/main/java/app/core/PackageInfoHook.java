package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Last step of every answer of the plugin package service to the calling process. The infos are
 * handed on as the service holds them; lists lose their empty entries.
 */
public final class PackageInfoHook {
    private PackageInfoHook() {
    }

    /**
     * The context and pid are not looked at; the info comes back as given, null included.
     */
    public static <T extends ComponentInfo> T filterComponent(Context context, int pid, T info) {
        return info;
    }

    public static <T> List<T> filterComponents(Context context, int pid, List<T> list) {
        return passThroughList(list);
    }

    public static PackageInfo filterPackageInfo(Context context, int pid, PackageInfo info) {
        return info;
    }

    public static <T> List<T> filterPackageInfos(Context context, int pid, List<T> list) {
        return passThroughList(list);
    }

    public static ApplicationInfo filterApplicationInfo(Context context, int pid, ApplicationInfo info) {
        return info;
    }

    public static <T> List<T> filterApplicationInfos(Context context, int pid, List<T> list) {
        return passThroughList(list);
    }

    public static ResolveInfo filterResolveInfo(Context context, int pid, ResolveInfo info) {
        return info;
    }

    public static <T> List<T> filterResolveInfos(Context context, int pid, List<T> list) {
        return passThroughList(list);
    }

    public static <T> T passThrough(T info) {
        return info;
    }

    /**
     * Removes null entries in place through the iterator, so the caller's list is changed and must
     * support remove. For example, [a, null, b] becomes [a, b]. A null list comes back as null.
     */
    public static <T> List<T> passThroughList(List<T> list) {
        if (list != null) {
            for (Iterator<T> iterator = list.iterator(); iterator.hasNext(); ) {
                if (iterator.next() == null) {
                    iterator.remove();
                }
            }
        }
        return list;
    }

    /**
     * A null info is never exempt; only packages flagged FLAG_SYSTEM are.
     */
    public static boolean isExempt(ApplicationInfo info) {
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
