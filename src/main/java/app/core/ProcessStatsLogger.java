package app.core;

/**
 * Statistics of the plugin package service's calls (installs, dex optimisation): one log line per
 * call with its result and duration.
 */
public final class ProcessStatsLogger {
    private ProcessStatsLogger() {
    }

    /**
     * source and error are appended only when non-null; a null packageName prints as "null".
     */
    public static void log(String api, String tag, int result, String packageName, String arg1, String arg2, long costMs, String source, String error) {
        Logger.d("ProcessStats", api + " " + tag + " result=" + result + " pkg=" + packageName + " cost=" + costMs + "ms"
                + (source != null ? " src=" + source : "") + (error != null ? " error=" + error : ""));
    }
}
