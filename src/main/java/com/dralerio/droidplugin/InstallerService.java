package com.dralerio.droidplugin;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import app.core.BaseContentProvider;
import app.core.PluginPaths;

import dalvik.system.DexFile;

/**
 * Keeps the installer process up while a plugin apk is optimised. The work is the call
 * "com.game.trmoney.METHOD_DEXOPT" to DexOptProvider, which runs in the same process; the reply
 * carries this process's pid, and the installer ends the process once the result is read.
 */
public class InstallerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // No binder is returned because nothing binds; the service exists only to keep its process
        // running.
        return null;
    }

    public static class DexOptProvider extends BaseContentProvider {
        /** Result 0 is done, 2 failed. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // An unknown method or missing extras gets null, not a reply with a result code.
            if (!"com.game.trmoney.METHOD_DEXOPT".equals(method) || extras == null) {
                return null;
            }
            String fileName = extras.getString("com.game.trmoney.EXTRA_FILE_NAME");
            int result;
            try {
                // loadDex writes the optimised file at the path from PluginPaths. The DexFile is
                // closed at once because only that output is wanted. Any exception, including from
                // a missing file name, gives 2.
                DexFile.loadDex(fileName, PluginPaths.getDexPath(getContext(), fileName), 0).close();
                result = 0;
            } catch (Exception e) {
                result = 2;
            }
            Bundle reply = new Bundle();
            // The pid lets the caller end this process after reading the result.
            reply.putInt("com.game.trmoney.EXTRA_PID", Process.myPid());
            reply.putInt("com.game.trmoney.METHOD_DEXOPT_RESULT", result);
            return reply;
        }
    }
}
