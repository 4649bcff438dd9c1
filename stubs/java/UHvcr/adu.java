package UHvcr;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * its entry point. It owns the worker threads that fetch and decode images and hands out request
 * managers of the app's own manager type, which it finds by its name the first time it is asked
 * (the app casts what b(Context) returns to app.core.ImageRequestManager).
 */
public class adu {

    private static final String APP_MANAGER = "app.core.ImageRequestManager";
    private static final adu instance = new adu();
    private static Constructor<? extends aeb> manager;

    final ExecutorService worker = Executors.newCachedThreadPool();

    /** The request manager for this context (no lifecycle: requests run until they finish). */
    public static synchronized aeb b(Context context) {
        try {
            if (manager == null) {
                manager = Class.forName(APP_MANAGER).asSubclass(aeb.class)
                        .getConstructor(adu.class, ala.class, alf.class, Context.class);
            }
            return manager.newInstance(instance, null, null, context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no request manager " + APP_MANAGER, e);
        }
    }
}
