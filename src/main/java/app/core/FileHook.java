/*
 * Intercepts the mkdirs call on the service behind MountServiceProxy. The path argument goes
 * through NativeHelper.d, and a non-null result is either created directly with File.mkdirs or
 * written back into the arguments before the call continues through the base hook. registerHooks
 * adds the handler under "mkdirs" before running the base registration.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dralerio.helper.NativeHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class FileHook extends ServiceHook<MountServiceProxy> {
    private static final String TAG = "FileHook";
    public FileHook(Context context, MountServiceProxy serviceProxy) {
        super(context, serviceProxy);
    }

    @Override
    public final void registerHooks() {
        this.hooks.put("mkdirs", new MkdirsHook(this.context));
        super.registerHooks();
    }

    final class MkdirsHook extends MethodHook {
        private MkdirsHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // On KitKat and later the path is the second argument, earlier the first; on SDK 19,
            // for example, args[1] is read and, if rewritten, written back.
            int index = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 1 : 0;
            // A null or short args array, a non-String argument or an empty path all skip the
            // rewrite and forward the call untouched.
            if (args != null && args.length > index && args[index] instanceof String) {
                String path = (String) args[index];
                if (!TextUtils.isEmpty(path)) {
                    String newPath = NativeHelper.d(path);
                    if (newPath != null) {
                        File file = new File(newPath);
                        // File.mkdirs also returns false when the directory already exists, so
                        // that case is forwarded too. The rewritten path replaces the original
                        // argument so the forwarded call acts on it.
                        if (file.mkdirs()) {
                            // When this process creates the directories itself, the call is
                            // answered with 0 and not forwarded.
                            this.setResult(0);
                            return true;
                        }
                        args[index] = newPath;
                    }
                }
            }
            return super.invoke(proxy, method, args);
        }

        @Override
        public final Object invokeSafely(Object proxy, Method method, Object[] args) throws Throwable {
            // A SecurityException from the call is reported as result 0 instead of propagating;
            // any other failure reaches the caller.
            try {
                return super.invokeSafely(proxy, method, args);
            } catch (SecurityException e) {
                String tag = TAG;
                Object[] logArgs = new Object[]{Arrays.toString(args)};
                return 0;
            } catch (InvocationTargetException e) {
                if (e.getTargetException() instanceof SecurityException) {
                    return 0;
                }
                throw e;
            }
        }
    }
}
