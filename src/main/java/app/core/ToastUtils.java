/*
 * Shows toasts from any thread by posting to the main looper when called off it. One static Toast
 * is reused, so a new message replaces the text of the previous one instead of queueing another.
 */
package app.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Created on the first display with the context passed at that time and kept from then on;
     * later calls only update its text and duration and ignore their own context.
     */
    private static Toast toast;

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static void showShort(final Application application, final String message) {
        show(application, message, Toast.LENGTH_SHORT);
    }

    public static void show(final Context application, final String message, final int duration) {
        boolean isMainThread = (Thread.currentThread() == Looper.getMainLooper().getThread());
        if (isMainThread) {
            displayToast(application, message, duration);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    displayToast(application, message, duration);
                }
            });
        }
    }

    private static void displayToast(Context application, String message, int duration) {
        if (toast == null) {
            toast = Toast.makeText(application, message, duration);
        } else {
            toast.setText(message);
            toast.setDuration(duration);
        }

        // Exceptions from show are printed and swallowed, so a failed toast never reaches the
        // caller.
        try {
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
