/*
 * Supplies download provider column names and two destination codes. Each value is read by
 * reflection from a static field of android.provider.Downloads$Impl, with a built-in literal used
 * when reading fails. All values are fixed once, when the nested Columns class is initialized, in
 * field declaration order. Each lookup resolves the class anew.
 */
package app.core;

/**
 * DownloadProvider
 */
public final class DownloadContract {
    /**
     * 列名与常量从 android.provider.Downloads$Impl 反射读取, 读取失败时使用默认值
     */
    public static final class Columns {
        /**
         * Each String constant follows one pattern: the first argument names the Downloads$Impl
         * field and the second is the fallback. If COLUMN_URI cannot be read, URI becomes "uri".
         */
        public static final String URI = lookupString("COLUMN_URI", "uri");
        public static final String APP_DATA = lookupString("COLUMN_APP_DATA", "entity");
        public static final String NO_INTEGRITY = lookupString("COLUMN_NO_INTEGRITY", "no_integrity");
        public static final String FILE_NAME_HINT = lookupString("COLUMN_FILE_NAME_HINT", "hint");

        /**
         * This field name is _DATA, without the COLUMN_ prefix the other lookups use.
         */
        public static final String DATA = lookupString("_DATA", "_data");

        public static final String MIME_TYPE = lookupString("COLUMN_MIME_TYPE", "mimetype");
        public static final String DESTINATION = lookupString("COLUMN_DESTINATION", "destination");
        public static final String VISIBILITY = lookupString("COLUMN_VISIBILITY", "visibility");
        public static final String CONTROL = lookupString("COLUMN_CONTROL", "control");
        public static final String STATUS = lookupString("COLUMN_STATUS", "status");
        public static final String LAST_MODIFICATION = lookupString("COLUMN_LAST_MODIFICATION", "lastmod");
        public static final String NOTIFICATION_PACKAGE = lookupString("COLUMN_NOTIFICATION_PACKAGE", "notificationpackage");
        public static final String NOTIFICATION_CLASS = lookupString("COLUMN_NOTIFICATION_CLASS", "notificationclass");
        public static final String NOTIFICATION_EXTRAS = lookupString("COLUMN_NOTIFICATION_EXTRAS", "notificationextras");

        public static final String COOKIE_DATA = lookupString("COLUMN_COOKIE_DATA", "cookiedata");
        public static final String USER_AGENT = lookupString("COLUMN_USER_AGENT", "useragent");
        public static final String REFERER = lookupString("COLUMN_REFERER", "referer");
        public static final String TOTAL_BYTES = lookupString("COLUMN_TOTAL_BYTES", "total_bytes");
        public static final String CURRENT_BYTES = lookupString("COLUMN_CURRENT_BYTES", "current_bytes");


        public static final String OTHER_UID = lookupString("COLUMN_OTHER_UID", "otheruid");
        public static final String TITLE = lookupString("COLUMN_TITLE", "title");
        public static final String DESCRIPTION = lookupString("COLUMN_DESCRIPTION", "description");
        public static final String IS_PUBLIC_API = lookupString("COLUMN_IS_PUBLIC_API", "is_public_api");

        public static final String ALLOWED_NETWORK_TYPES = lookupString("COLUMN_ALLOWED_NETWORK_TYPES", "allowed_network_types");
        public static final String ALLOW_ROAMING = lookupString("COLUMN_ALLOW_ROAMING", "allow_roaming");
        public static final String ALLOW_METERED = lookupString("COLUMN_ALLOW_METERED", "allow_metered");

        public static final String IS_VISIBLE_IN_DOWNLOADS_UI = lookupString("COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI", "is_visible_in_downloads_ui");
        public static final String BYPASS_RECOMMENDED_SIZE_LIMIT = lookupString("COLUMN_BYPASS_RECOMMENDED_SIZE_LIMIT", "bypass_recommended_size_limit");

        public static final String DELETED = lookupString("COLUMN_DELETED", "deleted");
        public static final String MEDIAPROVIDER_URI = lookupString("COLUMN_MEDIAPROVIDER_URI", "mediaprovider_uri");
        public static final String MEDIA_SCANNED = lookupString("COLUMN_MEDIA_SCANNED", "scanned");
        public static final String ERROR_MSG = lookupString("COLUMN_ERROR_MSG", "errorMsg");
        /**
         * The looked-up field name is COLUMN_LAST_UPDATESRC, with no underscore between UPDATE and
         * SRC, unlike this constant's own name.
         */
        public static final String LAST_UPDATE_SRC = lookupString("COLUMN_LAST_UPDATESRC", "lastUpdateSrc");

        public static final String FAILED_CONNECTIONS = lookupString("COLUMN_FAILED_CONNECTIONS", "numfailed");
        public static final String ALLOW_WRITE = lookupString("COLUMN_ALLOW_WRITE", "allow_write");

        /**
         * Integer constants are read the same way and unboxed; the second argument is used when
         * the field cannot be read.
         */
        public static final int DESTINATION_FILE_URI = lookupInt("DESTINATION_FILE_URI", 4);
        public static final int DESTINATION_CACHE_PARTITION_PURGEABLE = lookupInt("DESTINATION_CACHE_PARTITION_PURGEABLE", 2);

        /**
         * Catching Throwable keeps a failed lookup from aborting class initialization. A missing
         * class, a missing field and a non-String value all give the default. If the field exists
         * but holds null, the cast succeeds and null is returned, not the default.
         */
        private static String lookupString(String fieldName, String defaultValue) {
            String returnValue = defaultValue;
            try {
                Class clazz = ReflectResolver.findClass("android.provider.Downloads$Impl");
                returnValue = (String) FieldUtils.readStaticField(clazz, fieldName);
            } catch (Throwable e) {
                // 使用默认值
            }
            return returnValue;
        }

        /**
         * Unlike lookupString, a null field value fails at unboxing and so falls back to
         * defaultValue.
         */
        private static int lookupInt(String fieldName, int defaultValue) {
            int returnValue = defaultValue;
            try {
                Class clazz = ReflectResolver.findClass("android.provider.Downloads$Impl");
                returnValue = (Integer) FieldUtils.readStaticField(clazz, fieldName);
            } catch (Throwable e) {
                // 使用默认值
            }
            return returnValue;
        }

    }
}
