package com.melneza.baseutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 跨进程可读的 SharedPreferences：每次获取都以 MODE_MULTI_PROCESS 打开，
 * 让其他进程写入的值在再次获取时从磁盘重新加载。
 */
public class MultiprocessSharedPreferences {

    @SuppressWarnings("deprecation")
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode | Context.MODE_MULTI_PROCESS);
    }
}
