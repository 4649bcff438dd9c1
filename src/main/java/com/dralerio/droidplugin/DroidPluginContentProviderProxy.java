/*
 * Forwards every query, type lookup, insert, delete, update and file-open request to another
 * provider. A caller wraps a target URI with buildProxyUri, and each override unwraps it with
 * parseProxyUri. The override then repeats the same call, with the original URI and the same
 * arguments, through this provider's own content resolver. When the URI cannot be unwrapped, the
 * lookups and opens return null and delete or update return 0.
 */
package com.dralerio.droidplugin;

import app.core.PackageGuard;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.util.List;

public class DroidPluginContentProviderProxy extends ContentProvider {
    /**
     * Pairs the provider info resolved from the first path segment with the decoded original URI;
     * forwarding itself only uses the URI.
     */
    static final class ProxyTarget {
        public ProviderInfo info;
        public Uri uri;

        public ProxyTarget(ProviderInfo info, Uri uri) {
            this.info = info;
            this.uri = uri;
        }
    }

    public static Uri buildProxyUri(Uri uri) {
        String authority = uri.getAuthority();
        Uri base = Uri.parse(String.format("content://com.game.trmoney.provider_proxy/%1$s",
                authority));
        base = Uri.withAppendedPath(base, Uri.encode(uri.toString()));

        return base;
    }

    /**
     * At least two path segments are required and any further segments are ignored. An exception
     * while resolving the provider or parsing the URI yields null, so each caller falls back to
     * its empty result.
     */
    private static ProxyTarget parseProxyUri(Uri proxyUri) {
        List<String> paths = proxyUri.getPathSegments();
        if (paths != null && paths.size() >= 2) {
            ProviderInfo info = null;
            try {
                String hostAuthority = paths.get(0);
                // Only an exception stops the unwrapping here; a null info is not checked and does
                // not block forwarding.
                info = PackageGuard.getInstance().getPluginManager().resolveContentProvider(hostAuthority, 0);
            } catch (Exception e) {
                return null;
            }
            try {
                Uri originUri = Uri.parse(Uri.decode(paths.get(1)));
                return new ProxyTarget(info, originUri);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        // Nothing needs setting up, because everything a request needs comes from its incoming
        // URI.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ProxyTarget pt = parseProxyUri(uri);
        if (pt != null) {
            // The resolver routes the call to whichever provider owns pt.uri's authority, so the
            // caller gets exactly that provider's cursor or null.
            return getContext().getContentResolver().query(pt.uri, projection, selection, selectionArgs, sortOrder);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        ProxyTarget pt = parseProxyUri(uri);
        if (pt != null) {
            return getContext().getContentResolver().getType(pt.uri);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ProxyTarget pt = parseProxyUri(uri);
        if (pt != null) {
            return getContext().getContentResolver().insert(pt.uri, values);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ProxyTarget pt = parseProxyUri(uri);
        if (pt != null) {
            return getContext().getContentResolver().delete(pt.uri, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ProxyTarget pt = parseProxyUri(uri);
        if (pt != null) {
            return getContext().getContentResolver().update(pt.uri, values, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ProxyTarget pt = parseProxyUri(uri);
        if (pt != null) {
            return getContext().getContentResolver().openFileDescriptor(pt.uri, mode);
        }
        return null;
    }

    /**
     * These API 19 overloads pass the CancellationSignal through, so cancelling the caller's
     * request also cancels the forwarded open.
     */
    @TargetApi(19)
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        ProxyTarget pt = parseProxyUri(uri);
        if (pt != null) {
            return getContext().getContentResolver().openFileDescriptor(pt.uri, mode, signal);
        }
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        ProxyTarget pt = parseProxyUri(uri);
        if (pt != null) {
            return getContext().getContentResolver().openAssetFileDescriptor(pt.uri, mode);
        }
        return null;
    }

    @TargetApi(19)
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        ProxyTarget pt = parseProxyUri(uri);
        if (pt != null) {
            return getContext().getContentResolver().openAssetFileDescriptor(pt.uri, mode, signal);
        }
        return null;
    }

    @TargetApi(19)
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts, CancellationSignal signal) throws FileNotFoundException {
        ProxyTarget pt = parseProxyUri(uri);
        if (pt != null) {
            return getContext().getContentResolver().openTypedAssetFileDescriptor(pt.uri, mimeType, opts, signal);
        }
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts) throws FileNotFoundException {
        ProxyTarget pt = parseProxyUri(uri);
        if (pt != null) {
            return getContext().getContentResolver().openTypedAssetFileDescriptor(pt.uri, mimeType, opts);
        }
        return null;
    }
}
