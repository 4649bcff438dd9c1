package app.core;

import android.content.Context;

/**
 * 进程内的 Application 上下文，由 Application 启动时设置。
 */
public class AppContext {
    private static Context context;

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }
}
