/*
 * Null-tolerant string checks: null and whitespace-only strings count as empty, two nulls count as
 * equal, and null differs from any non-null string.
 */
package app.core;

public class StringUtils {
    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    public static boolean isEmpty(String string) {
        return string == null || string.trim().length() == 0;
    }

    public static boolean notEqual(String str1, String str2) {

        if (str1 == null) {
            return str2 != null;
        }

        return !str1.equals(str2);
    }

    public static boolean isEqual(String str1, String str2) {
        return !notEqual(str1, str2);
    }
}
