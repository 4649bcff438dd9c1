package com.melneza.baseutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences readable across processes: every get opens them with MODE_MULTI_PROCESS, so
 * values written by other processes are reloaded from disk on the next get.
 */
public class MultiprocessSharedPreferences {

    @SuppressWarnings("deprecation")
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        // The caller's mode is kept and MODE_MULTI_PROCESS is OR-ed in, so MODE_PRIVATE (0)
        // becomes 4.
        return context.getSharedPreferences(name, mode | Context.MODE_MULTI_PROCESS);
    }
}
