/*
 * Calls a named method on a content provider and always returns a non-null Bundle. It first tries
 * an unstable client, so a provider crash shows up as an exception in the catch instead of ending
 * this process. When no client can be acquired, it falls back to ContentResolver.call, and it
 * releases any acquired client afterwards.
 */
package app.core;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class ProviderCaller {
    public static Bundle callProvider(ContentResolver resolver, Uri uri, String method, String arg, Bundle extras) {
        ContentProviderClient client = null;
        Bundle result = null;
        try {
            client = resolver.acquireUnstableContentProviderClient(uri);
            if (client != null) {
                result = client.call(method, arg, extras);
            } else {
                result = resolver.call(uri, method, arg, extras);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (client != null) {
                try {
                    // ContentProviderClient.close() exists from API 24; earlier releases use
                    // release().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        client.close();
                    } else {
                        client.release();
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // Exceptions and null replies both come back as an empty Bundle, so callers cannot tell
        // them apart by the result.
        if (result == null) {
            result = new Bundle();
        }
        return result;
    }
}
