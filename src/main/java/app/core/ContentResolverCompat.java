/*
 * Calls a content provider's call method across API levels. callWithRetry polls for a
 * ContentProviderClient, then calls through callProvider: before HONEYCOMB that uses a reflective
 * ContentResolver.call, otherwise callWithClient, which uses the client only on JELLY_BEAN_MR1 and
 * later when asNonNil is set and falls back to ContentResolver.call. A finally block releases the
 * acquired client whether the call returns or throws.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import java.lang.reflect.Method;

/**
 * Compatibility helpers for {@link ContentResolver#call}.
 */
public final class ContentResolverCompat {
    /**
     * Intent for sync connection status changes.
     */
    public static final Intent SYNC_CONN_STATUS_INTENT =
            new Intent("com.android.sync.SYNC_CONN_STATUS_CHANGED");

    /**
     * String representations of sync errors.
     */
    private static final String[] SYNC_ERROR_MESSAGES = {
            "already-in-progress",
            "authentication-error",
            "io-error",
            "parse-error",
            "conflict",
            "too-many-deletions",
            "too-many-retries",
            "internal-error"
    };

    /**
     * Call a provider method, retrying on failure.
     *
     * @param uri       The content URI of the provider.
     * @param method    Provider-defined String method name.
     * @param extras    Provider-defined Bundle method argument. Can be {@code null}.
     * @return Provider-defined return value. Can be {@code null}.
     */
    public static Bundle call(
                                  ContentResolver cr,
                                  Uri uri,
                                  String method,
                                  Bundle extras) throws RemoteException {
        // With retry on and asNonNil off, callWithClient always goes through cr.call, even when a
        // client was acquired.
        return callWithRetry(cr, uri, method, extras,
        /* retry= */ true,
        /* asNonNil= */ false);
    }

    /**
     * @param retry will retry for at most 5 times
     */
    public static Bundle callWithRetry(
                                           ContentResolver cr,
                                           Uri uri,
                                           String method,
                                           Bundle extras,
                                           boolean retry,
                                           boolean asNonNil) throws RemoteException {
        // 1. acquire provider client
        ContentProviderClient client = null;

        try {
            // acquire client
            for (int clientRetry = 0;
                clientRetry <= 100; clientRetry++) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    client = cr.acquireUnstableContentProviderClient(uri);
                } else {
                    client = cr.acquireContentProviderClient(uri);
                }
                if (client != null) {
                    break;
                } else if (clientRetry < 100) {
                    // if no ContentProviderClient is available, retry 100*20ms.
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // the caller is asked to stop: keep its interrupt and stop waiting
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            // without a client, the call falls back to the ContentResolver

            // 2. try calling with client
            if (retry) {
                // methodRetry runs from 0 to 5, so six calls in all; the first non-null Bundle is
                // returned. Exceptions from callProvider are not caught, so a RemoteException ends
                // the loop at once.
                for (int methodRetry = 0;
                    methodRetry <= 5; methodRetry++) {
                    Bundle ret =
                            callProvider(cr, client, uri, method, extras, asNonNil);

                    if (ret != null) {
                        return ret;
                    }
                }
                // Six null results in a row end with null.
                return null;
            } else {
                return callProvider(cr, client, uri, method, extras, asNonNil);
            }
        } finally {
            if (client != null) {
                // release and swallow all exceptions
                try {
                    // From N the client is closed; earlier versions use release. Exceptions from
                    // either are ignored so they can't hide the call's result or exception.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        client.close();
                    } else {
                        client.release();
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static Bundle callProvider(
                                           ContentResolver cr,
                                           ContentProviderClient client,
                                           Uri uri,
                                           String method,
                                           Bundle extras,
                                           boolean asNonNil) throws RemoteException {
        // Below HONEYCOMB the client is ignored and the reflective legacy call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return callWithClient(cr, client, uri, method, extras, asNonNil);
        } else {
            return callLegacy(cr, uri, method, extras);
        }
    }

    private static Bundle callLegacy(
                                         ContentResolver cr, Uri uri, String method, Bundle extras) {
        Method getMethod = null;
        try {
            // Public lookup first and declared lookup as the fallback; the third argument is
            // always null, and any failure is wrapped in a RuntimeException.
            try {
                getMethod = ReflectResolver.getMethod(ContentResolver.class, "call",
                        Uri.class, String.class, String.class, Bundle.class);
            } catch (NoSuchMethodException ignored) {
            }
            if (getMethod == null) {
                getMethod = ReflectResolver.getDeclaredMethod(ContentResolver.class, "call",
                        Uri.class, String.class, String.class, Bundle.class);
            }
            return (Bundle) getMethod.invoke(cr, uri, method, null, extras);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Bundle callWithClient(
                                             ContentResolver cr,
                                             ContentProviderClient client,
                                             Uri uri,
                                             String method,
                                             Bundle extras,
                                             boolean asNonNil) throws RemoteException {
        // The client path needs all three: a client, JELLY_BEAN_MR1 or later, and asNonNil.
        // Otherwise cr.call is used with a null argument string.
        if (client != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && asNonNil) {
            // only above JB4.2+, asNonNil is supported
            return client.call(method, null, extras);
        } else {
            return cr.call(uri, method, null, extras);
        }
    }
}
