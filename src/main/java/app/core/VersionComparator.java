package app.core;

/**
 * 比较点分版本号（如 1.0.0.5），逐段按数字比较，缺的段当 0；非数字段按字符串比较。
 */
public class VersionComparator {

    /** a 早于 b 返回 -1，相同返回 0，晚于 b 返回 1。 */
    public static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.trim().split("\\.");
        String[] y = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c < 0 ? -1 : 1;
            }
        }
        return 0;
    }
}
