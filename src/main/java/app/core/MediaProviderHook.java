/*
 * Passes the DATA path column of media provider calls through NativeHelper in both directions.
 * inserts into the audio, video and image tables have that value replaced through NativeHelper.d
 * before forwarding. Cursors returned by query are wrapped so that reads of the DATA column go
 * through NativeHelper.r. Two wrapper classes hold the same logic, one for API 15 and later and
 * one for older releases.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dralerio.helper.NativeHelper;

import java.lang.reflect.Method;

public final class MediaProviderHook extends ServiceHook<MediaProviderProxy> {
    public MediaProviderHook(Context context, MediaProviderProxy owner) {
        super(context, owner);
    }

    @Override
    public final void registerHooks() {
        // The base registration runs first and the two handlers are put afterwards, the reverse of
        // the order in the other hooks.
        super.registerHooks();
        hooks.put("insert", new InsertHook(context));
        hooks.put("query", new QueryHook(context));
    }

    static final class InsertHook extends MethodHook {
        public InsertHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object proxy, Method method,
                                    Object[] args) throws Throwable {
            if (args != null && args.length > 0) {
                Uri uri = getArg(method, args, Uri.class);
                ContentValues contentValues = getArg(method, args, ContentValues.class);
                if (uri != null && contentValues != null) {
                    // Only inserts into these six content URIs, internal and external for audio,
                    // video and images, are changed. Any other URI is forwarded as given.
                    if (MediaStore.Audio.Media.INTERNAL_CONTENT_URI.equals(uri) ||
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri) ||
                            MediaStore.Video.Media.INTERNAL_CONTENT_URI.equals(uri) ||
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI.equals(uri) ||
                            MediaStore.Images.Media.INTERNAL_CONTENT_URI.equals(uri) ||
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {

                        Object data = contentValues.get(MediaStore.MediaColumns.DATA);

                        // A missing DATA value or a non-String value leaves the ContentValues
                        // untouched.
                        if (data instanceof String) {
                            String dataString = (String) data;
                            if (!TextUtils.isEmpty(dataString)) {
                                String newDataString = NativeHelper.d(dataString);
                                // The value is replaced only when NativeHelper.d gives a non-null
                                // result that differs from the original. The ContentValues object
                                // is changed in place, so the forwarded args carry the new value.
                                if (newDataString != null && !TextUtils.equals(dataString, newDataString)) {
                                    contentValues.put(MediaStore.MediaColumns.DATA, newDataString);
                                }
                            }
                        }
                    }
                }
            }
            return super.invoke(proxy, method, args);
        }
    }

    final class QueryHook extends MethodHook {
        public QueryHook(Context context) {
            super(context);
        }

        @Override
        public final void afterInvoke(Object proxy, Method method,
                                      Object[] args, Object result) throws Throwable {
            // A non-Cursor result, including null, is left as it was.
            if (result instanceof Cursor) {
                Cursor cursor = (Cursor) result;
                Cursor wrapped;
                // From API 15 the wrapper extends CrossProcessCursorWrapper; older releases get
                // the plain CursorWrapper variant with the same overrides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    wrapped = new DataPathCrossProcessCursor(cursor);

                } else {
                    wrapped = new DataPathCursor(cursor);
                }
                this.setResult(wrapped);
            }
            super.afterInvoke(proxy, method, args, result);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    static final class DataPathCrossProcessCursor extends CrossProcessCursorWrapper {
        /**
         * Index of the DATA column in the wrapped cursor, found once at construction. When the
         * column is absent, getColumnIndex gives -1, and the columnIndex >= 0 tests then leave
         * every column as the wrapped cursor returns it.
         */
        private int dataColumnIndex;

        public DataPathCrossProcessCursor(Cursor mWrapped) {
            super(mWrapped);
            dataColumnIndex = mWrapped.getColumnIndex(MediaStore.MediaColumns.DATA);
        }

        @Override
        public final void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
            if (columnIndex >= 0 && columnIndex == dataColumnIndex && buffer != null) {
                // getString here is the override below, so the text copied into the buffer has
                // already gone through NativeHelper.r.
                String data = getString(columnIndex);
                // A null value falls back to the wrapped cursor's own copy.
                if (data != null) {
                    char[] chars = data.toCharArray();
                    // As the cursor contract asks, a buffer too small for the value is replaced by
                    // one that holds it all.
                    if (buffer.data == null || buffer.data.length < chars.length) {
                        buffer.data = chars;
                    } else {
                        // For example, a 20-char buffer and a 12-char value copy 12 chars into the
                        // existing array and set sizeCopied to 12; the rest of the array keeps its
                        // old contents.
                        System.arraycopy(chars, 0, buffer.data, 0, chars.length);
                    }
                    buffer.sizeCopied = chars.length;
                    return;
                }
            }
            super.copyStringToBuffer(columnIndex, buffer);
        }

        @Override
        public final String getString(int columnIndex) {
            if (columnIndex >= 0 && columnIndex == dataColumnIndex) {
                String data = super.getString(columnIndex);
                // Only the DATA column goes through NativeHelper.r, and its result is returned as
                // it comes, null included.
                String newData = NativeHelper.r(data);
                return newData;
            } else {
                return super.getString(columnIndex);
            }
        }
    }

    final static class DataPathCursor extends CursorWrapper {
        /**
         * Same role as in DataPathCrossProcessCursor: -1 when the wrapped cursor has no DATA
         * column, which turns both overrides into plain pass-throughs.
         */
        private int dataColumnIndex;

        public DataPathCursor(Cursor mWrapped) {
            super(mWrapped);
            dataColumnIndex = mWrapped.getColumnIndex(MediaStore.MediaColumns.DATA);
        }

        @Override
        public final void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
            if (columnIndex >= 0 && columnIndex == dataColumnIndex && buffer != null) {
                // Same rewrite-then-copy path as DataPathCrossProcessCursor, with the same
                // growing of a small buffer.
                String data = getString(columnIndex);
                if (data != null) {
                    char[] chars = data.toCharArray();
                    if (buffer.data == null || buffer.data.length < chars.length) {
                        buffer.data = chars;
                    } else {
                        System.arraycopy(chars, 0, buffer.data, 0, chars.length);
                    }
                    buffer.sizeCopied = chars.length;
                    return;
                }
            }
            super.copyStringToBuffer(columnIndex, buffer);
        }

        @Override
        public final String getString(int columnIndex) {
            // As in the cross-process wrapper, only the DATA column is passed through
            // NativeHelper.r; every other column reads straight from the wrapped cursor.
            if (columnIndex >= 0 && columnIndex == dataColumnIndex) {
                String data = super.getString(columnIndex);
                String newData = NativeHelper.r(data);
                return newData;
            } else {
                return super.getString(columnIndex);
            }
        }
    }
}
