package UHvcr;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Stand-in for the obfuscated image-loading library (UHvcr) that app.core.ImageRequest* extend:
 * its entry point. It owns the worker threads that fetch and decode images and hands out request
 * managers, built by the factory the app registers (the app's own manager type).
 */
public class adu {

    public interface ManagerFactory {
        aeb build(adu glide, ala lifecycle, alf treeNode, Context context);
    }

    private static final adu instance = new adu();
    private static ManagerFactory factory = aeb::new;

    final ExecutorService worker = Executors.newCachedThreadPool();

    public static void setManagerFactory(ManagerFactory managerFactory) {
        factory = managerFactory;
    }

    /** The request manager for this context (no lifecycle: requests run until they finish). */
    public static aeb b(Context context) {
        return factory.build(instance, null, null, context);
    }
}
