package app.core;

import android.content.Context;

/** The host's plugin process manager; its ProcessTable records the running plugin processes. */
public class PluginActivityManager {
    final ProcessTable processTable;

    public PluginActivityManager(Context context) {
        // Each manager builds a ProcessTable of its own; managers never share one.
        this.processTable = new ProcessTable(context);
    }

    /** Whether a named process already holds the package. */
    public boolean isProcessRunning(String packageName) {
        return processTable.hasPackage(packageName);
    }
}
