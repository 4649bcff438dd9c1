/*
 * Reads and writes IBinder values in a Bundle. From JELLY_BEAN_MR2 the public getBinder and
 * putBinder are used; older versions call the Bundle getIBinder and putIBinder methods
 * reflectively, and reads fall back to Bundle.get with a cast. setDefusable reflectively calls the
 * Bundle setDefusable methods and swallows every failure.
 */
package app.core;

import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * Bundle中IBinder读写的兼容实现
 */
public class BundleCompat {

    private final static String TAG = "BundleCompat";

    public static IBinder getBinder(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return bundle.getBinder(key);
        } else {
            // Reached only below JELLY_BEAN_MR2.
            return getBinderCompat(bundle, key);
        }
    }

    /**
     * 低版本读取IBinder的兼容实现
     */
    private static IBinder getBinderCompat(Bundle bundle, String key) {
        // A null result covers both a missing method and a stored null, so either case falls
        // through to the generic get below.
        IBinder binder = getBinderReflect(bundle, key);
        if (binder != null) {
            return binder;
        }
        Object o = bundle.get(key);
        if (o == null) {
            return null;
        }
        // A value of another type triggers ClassCastException and makes the method return null
        // instead of throwing.
        try {
            return (IBinder) o;
        } catch (ClassCastException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Key ");
            sb.append(key);
            sb.append(" expected ");
            sb.append("IBinder");
            sb.append(" but value was a ");
            sb.append(o.getClass().getName());
            sb.append(".  The default value ");
            sb.append("<null>");
            sb.append(" was returned.");
            return null;
        }
    }

    /**
     * {@link android.os.Bundle#getIBinder(String)}
     */
    private static IBinder getBinderReflect(Bundle bundle, String key) {
        try {
            // Any reflective failure is ignored and reported as null.
            return (IBinder) ReflectInvoker.invokeMethod(Bundle.class, bundle, "getIBinder", key);
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void putBinder(Bundle bundle, String key, IBinder binder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bundle.putBinder(key, binder);
        } else {
            Method method = null;
            try {
                // Public lookup first; when it fails, the declared lookup finds a non-public
                // method. If that also fails, its exception reaches the outer catch.
                try {
                    method = ReflectResolver.getMethod(Bundle.class, "putIBinder",
                            String.class, IBinder.class);
                } catch (NoSuchMethodException ignored) {
                }
                if (method == null) {
                    method = ReflectResolver.getDeclaredMethod(Bundle.class, "putIBinder",
                            String.class, IBinder.class);
                }

                // Failures from the lookup or the invocation are wrapped in an unchecked
                // RuntimeException.
                method.invoke(bundle, key, binder);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 通过反射调用setDefusable(先静态方法,成功后再调用实例方法)
     */
    public static void setDefusable(Bundle bundle) {
        // A null bundle does nothing. The static setDefusable(bundle, true) is tried first, and
        // the instance setDefusable(true) is attempted only when that static call succeeded;
        // failures of either are ignored.
        if (bundle != null) {
            boolean invoked = true;
            if (bundle != null) {
                invoked = false;
                try {
                    ReflectInvoker.invokeStatic(Bundle.class, "setDefusable",
                            bundle, true);
                    invoked = true;
                } catch (Throwable ignored) {
                }
            }
            if (invoked) {
                try {
                    ReflectInvoker.invokeMethod(Bundle.class, bundle, "setDefusable",  true);
                    return;
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
