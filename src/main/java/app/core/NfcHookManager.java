/*
 * Registers method hooks for the NFC service proxy in hookMap, keyed by method name and chosen by
 * SDK level. Before a hook delegates to MethodHook.invoke, it checks
 * PluginOpsManager.isModeAllowed(54). When that check fails, ForegroundDispatchHook calls
 * onDenied(null) and returns true without delegating, and NfcPermissionHook throws a
 * SecurityException that names the method.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class NfcHookManager extends ServiceHook<NfcServiceProxy> {
    private static final String TAG;

    public NfcHookManager(Context context, NfcServiceProxy owner) {
        super(context, owner);
    }

    @Override
    public final void installHooks() {
        // getNfcAdapterExtrasInterface is hooked only on API 19 exactly, and verifyNfcPermission
        // only from API 22.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            hookMap.put("getNfcAdapterExtrasInterface", new ForegroundDispatchHook(context, "getNfcAdapterExtrasInterface"));
        }
        hookMap.put("setForegroundDispatch", new ForegroundDispatchHook(context, "setForegroundDispatch"));
        hookMap.put("setAppCallback", new ForegroundDispatchHook(context, "setAppCallback"));
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            hookMap.put("verifyNfcPermission", new NfcPermissionHook(context, "verifyNfcPermission"));
        }
    }

    static {
        TAG = "NfcHookManager";
    }

    static final class ForegroundDispatchHook extends MethodHook {
        private String methodName;

        public ForegroundDispatchHook(Context context, String methodName) {
            super(context);
            this.methodName = methodName;
        }

        @Override
        public final boolean invoke(Object obj, Method method, Object[] args) throws Throwable {
            if(!PluginOpsManager.isModeAllowed(54)) {
                Object[] as = new Object[]{this.methodName};
                this.onDenied(null);
                return true;
            } else {
                return super.invoke(obj, method, args);
            }
        }
    }

    static final class NfcPermissionHook extends MethodHook {
        private String methodName;

        public NfcPermissionHook(Context context, String methodName) {
            super(context);
            this.methodName = methodName;
        }

        @Override
        public final boolean invoke(Object obj, Method method, Object[] args) throws Throwable {
            if(!PluginOpsManager.isModeAllowed(54)) {
                Object[] logArgs = new Object[]{this.methodName};
                // The exception propagates to the caller of the proxied method in place of the
                // real call.
                throw new SecurityException("NFC permission required, " + this.methodName);
            } else {
                return super.invoke(obj, method, args);
            }
        }
    }
}
