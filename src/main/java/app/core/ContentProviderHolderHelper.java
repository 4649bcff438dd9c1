/*
 * Gives reflective access to the framework's ContentProviderHolder: it picks the nested
 * IActivityManager$ContentProviderHolder up to N_MR1 and the top-level
 * android.app.ContentProviderHolder after that, caches the class, builds holders from a
 * ProviderInfo, and reads the holder's info field or sets its noReleaseNeeded flag.
 */
package app.core;

import android.content.pm.ProviderInfo;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;

/**
 * ContentProviderHolder的反射辅助类
 */
public final class ContentProviderHolderHelper {

    private static Class holderClass;

    public static Class getHolderClass() throws ClassNotFoundException {
        if (holderClass == null) {
            /**
             * @see android.app.IActivityManager
             */
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                // The class location depends on the API level, and the first successful load is
                // cached for every later call.
                holderClass = ReflectResolver.loadClass("android.app.IActivityManager$ContentProviderHolder");
            } else {
                holderClass = ReflectResolver.loadClass("android.app.ContentProviderHolder");
            }
        }
        return holderClass;
    }

    public static Object newProviderHolder(ProviderInfo providerInfo) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, ClassNotFoundException {
        // Requires a constructor that takes only a ProviderInfo; reflective and instantiation
        // failures propagate to the caller.
        return ReflectResolver.getConstructor(getHolderClass(),
                ProviderInfo.class)
                .newInstance(providerInfo);
    }

    public static ProviderInfo getProviderInfo(Object contentProviderHolder) throws IllegalAccessException {
        return (ProviderInfo) FieldAccessor.readField(contentProviderHolder, "info");
    }

    public static void setNoReleaseNeeded(Object contentProviderHolder) throws IllegalAccessException {
        // Writes boolean true into the holder's noReleaseNeeded field.
        FieldAccessor.writeField(contentProviderHolder, "noReleaseNeeded", true);
    }
}
