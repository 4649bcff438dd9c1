/*
 * Keeps a table of modes, one per op, that decides whether a plugin may use a guarded content
 * provider, start a guarded intent, receive a guarded broadcast or hold a given permission. The
 * permission at index i of PERMISSIONS is op code i, and opModes[i] holds its mode, where 0 means
 * allowed. init gets the remote service, and every read through getMode or getModes first calls
 * refreshModes, which copies the package's modes from the service until one load succeeds. Later
 * changes arrive through updateModesAsync on a private handler thread. Both writers take the write
 * lock, readers take the read lock, and changes to the internet op are also passed to
 * NativeHelper.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.TextUtils;

import com.dralerio.helper.NativeHelper;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 *  ☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃
 *  ☃☃                                                  ☃☃
 *  ☃☃      PLUGIN OPS MANAGER                          ☃☃
 *  ☃☃                                                  ☃☃
 *  ☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃☃
 */
public class PluginOpsManager
{
    /**
     * Size of opModes and the number of PERMISSIONS entries mapped in the static block; a valid op
     * code is 0..82.
     */
    private static final int OP_COUNT                  = 83;
    private static final int MODE_ALLOWED              = 0;
    /**
     * MODE_MAX and MODE_NONE share 255, so isValidMode accepts 255, but updateModesAsync treats it
     * as a mode it will neither write nor replace.
     */
    private static final int MODE_MAX                  = 255;
    private static final int MODE_NONE                 = 255;

    // op codes are indexes into PERMISSIONS
    private static final int OP_CALL_PHONE             = 2;
    private static final int OP_CAMERA                 = 3;
    private static final int OP_PROCESS_OUTGOING_CALLS = 5;
    private static final int OP_READ_CALENDAR          = 6;
    private static final int OP_READ_CONTACTS          = 7;
    private static final int OP_READ_SMS               = 9;
    private static final int OP_RECEIVE_MMS            = 10;
    private static final int OP_RECEIVE_SMS            = 11;
    private static final int OP_WRITE_CALENDAR         = 15;
    private static final int OP_WRITE_CONTACTS         = 16;
    private static final int OP_READ_CALL_LOG          = 20;
    private static final int OP_WRITE_CALL_LOG         = 22;
    private static final int OP_READ_PHONE_NUMBERS     = 25;
    private static final int OP_WRITE_SMS              = 72;
    /**
     * The only op for which handleSpecialOp does extra work, and the one isSpecialOp reports.
     */
    private static final int OP_ACCESS_INTERNET        = 82;

    /**
     * Gates content provider access by authority. A read and a write on the same authority check
     * different ops, for example contacts read uses op 7 and contacts write uses op 16.
     */
    public static final class ProviderOps
    {
        /**
         * Values are stored as Object and cast back to int[] on lookup, so each value must be an
         * int array.
         */
        private static final HashMap<String, Object> READ_RULES   = new HashMap();
        private static final HashMap<String, Object> WRITE_RULES  = new HashMap();
        static
        {
            READ_RULES.put("com.android.contacts",                           new int[]{ OP_READ_CONTACTS });
            READ_RULES.put(Telephony.Sms.CONTENT_URI.getAuthority(),         new int[]{ OP_READ_SMS });
            READ_RULES.put(Telephony.Mms.CONTENT_URI.getAuthority(),         new int[]{ OP_READ_SMS });
            READ_RULES.put(Telephony.MmsSms.CONTENT_URI.getAuthority(),      new int[]{ OP_READ_SMS });
            READ_RULES.put(CallLog.Calls.CONTENT_URI.getAuthority(),         new int[]{ OP_READ_CALL_LOG });
            READ_RULES.put("com.android.calendar",                           new int[]{ OP_READ_CALENDAR });

            WRITE_RULES.put("com.android.contacts",                          new int[]{ OP_WRITE_CONTACTS });
            WRITE_RULES.put(Telephony.Sms.CONTENT_URI.getAuthority(),        new int[]{ OP_WRITE_SMS });
            WRITE_RULES.put(Telephony.Mms.CONTENT_URI.getAuthority(),        new int[]{ OP_WRITE_SMS });
            WRITE_RULES.put(Telephony.MmsSms.CONTENT_URI.getAuthority(),     new int[]{ OP_WRITE_SMS });
            WRITE_RULES.put(CallLog.Calls.CONTENT_URI.getAuthority(),        new int[]{ OP_WRITE_CALL_LOG });
            WRITE_RULES.put("com.android.calendar",                          new int[]{ OP_WRITE_CALENDAR });
        }

        /**
         * The argument must equal an authority key exactly, such as "com.android.contacts". Any
         * other string, including a full content URI, finds no rule and is allowed.
         */
        public static boolean isReadAllowed(String uri)
        {
            int[] ops = (int[]) READ_RULES.get(uri);

            // Authorities with no rule are not gated at all.
            if (ops == null)
            return true;

            if (ops.length == 1)
            return isModeAllowed(ops[0]);
            
            // Only reached for multi-op rules, where every listed op must be allowed; none of the
            // provider rules has more than one op.
            return allModesZero(ops);
        }

        public static boolean isWriteAllowed(String uri)
        {
            int[] ops = (int[]) WRITE_RULES.get(uri);

            if (ops == null)
            return true;

            if (ops.length == 1)
            return isModeAllowed(ops[0]);
            
            return allModesZero(ops);
        }
    }

    /**
     * Gates outgoing intents by action string; callers can use hasRule to skip the check for
     * actions with no rule.
     */
    public static final class IntentOps
    {
        private static final HashMap<String, Object> RULES = new HashMap();
        static
        {
            RULES.put(Intent.ACTION_CALL,                                    new int[]{ OP_CALL_PHONE });
            RULES.put(Intent.ACTION_DIAL,                                    new int[]{ OP_CALL_PHONE });
            // Changing the default SMS app needs all three ops allowed. With modes {0, 0, 1} for
            // ops {72, 9, 11}, allModesZero returns false.
            RULES.put(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT,           new int[]{ OP_WRITE_SMS, OP_READ_SMS, OP_RECEIVE_SMS });
            RULES.put(MediaStore.ACTION_IMAGE_CAPTURE,                       new int[]{ OP_CAMERA });
        }

        public static boolean hasRule(String action)
        {
            return RULES.containsKey(action);
        }

        /**
         * Unknown actions return true. A one-op rule asks isModeAllowed, and a longer rule passes
         * only if allModesZero finds every op at 0.
         */
        public static boolean isIntentAllowed(String action)
        {
            int[] ops = (int[]) RULES.get(action);

            if (ops == null)
            return true;

            if (ops.length == 1)
            return isModeAllowed(ops[0]);
            
            return allModesZero(ops);
        }
    }

    /**
     * Gates delivery of incoming broadcasts by action, using the same lookup pattern as IntentOps.
     */
    public static final class BroadcastOps
    {
        private static final HashMap<String, Object> RULES = new HashMap();
        static
        {
            RULES.put(Intent.ACTION_NEW_OUTGOING_CALL,        new int[]{ OP_PROCESS_OUTGOING_CALLS });
            RULES.put(Telephony.Sms.Intents.SMS_DELIVER_ACTION, new int[]{ OP_RECEIVE_SMS });
            RULES.put(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, new int[]{ OP_RECEIVE_SMS });
            RULES.put(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION, new int[]{ OP_RECEIVE_MMS });
            RULES.put(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION, new int[]{ OP_RECEIVE_MMS });
        }

        public static boolean hasRule(String action)
        {
            return RULES.containsKey(action);
        }

        /**
         * Unknown actions return true. The rules for SMS and WAP push delivery all hold one op, so
         * they go through isModeAllowed.
         */
        public static boolean isBroadcastAllowed(String action)
        {
            int[] ops = (int[]) RULES.get(action);

            if (ops == null)
            return true;

            if (ops.length == 1)
            return isModeAllowed(ops[0]);
            
            return allModesZero(ops);
        }
    }


    private static final String LOG_TAG              = "PluginOpsManager";

    /**
     * Set only by init. Until then, service.getModes in refreshModes throws inside the try, the
     * error is swallowed and loaded stays false.
     */
    private static PluginOps    service;
    /**
     * initialized makes init run its body once; loaded records that refreshModes has copied a full
     * table from the service.
     */
    private static AtomicBoolean initialized         = new AtomicBoolean(false);
    private static AtomicBoolean loaded              = new AtomicBoolean(false);
    private static Context      context;
    private static Handler      handler;

    /**
     * Guards opModes and packageName; refreshModes and the update task write under the write lock,
     * getMode and getModes read under the read lock.
     */
    private static final ReadWriteLock lock          = new ReentrantReadWriteLock();
    private static final HashMap<String, Integer> PERMISSION_OP_CODES = new HashMap();
    /**
     * Starts with OpTable defaults and keeps them until refreshModes succeeds or updateModesAsync
     * runs.
     */
    private static int[]        opModes              = new int[OP_COUNT];

    /**
     * The first non-empty package name passed to refreshModes; it is reused when a later call
     * passes null or empty.
     */
    private static String       packageName;
    /**
     * Array order defines the op codes, so inserting or reordering an entry shifts every OP_
     * constant and every stored mode after it.
     */
    private static final String[] PERMISSIONS        = new String[]

    {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CALL_PHONE,
        Manifest.permission.CAMERA,
        Manifest.permission.GET_ACCOUNTS,
        Manifest.permission.PROCESS_OUTGOING_CALLS,
        Manifest.permission.READ_CALENDAR,
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_SMS,
        Manifest.permission.RECEIVE_MMS,
        Manifest.permission.RECEIVE_SMS,
        Manifest.permission.RECEIVE_WAP_PUSH,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.SEND_SMS,
        Manifest.permission.WRITE_CALENDAR,
        Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.USE_SIP,
        Manifest.permission.ADD_VOICEMAIL,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_CALL_LOG,
        Manifest.permission.BODY_SENSORS,
        Manifest.permission.ANSWER_PHONE_CALLS,
        Manifest.permission.READ_PHONE_NUMBERS,
        Manifest.permission.ACCEPT_HANDOVER,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.BATTERY_STATS,
        Manifest.permission.BLUETOOTH,
        Manifest.permission.BLUETOOTH_ADMIN,
        Manifest.permission.BROADCAST_STICKY,
        Manifest.permission.CHANGE_CONFIGURATION,
        Manifest.permission.CHANGE_NETWORK_STATE,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.DISABLE_KEYGUARD,
        Manifest.permission.EXPAND_STATUS_BAR,
        Manifest.permission.GET_PACKAGE_SIZE,
        Manifest.permission.INTERNET,
        Manifest.permission.MODIFY_AUDIO_SETTINGS,
        Manifest.permission.READ_SYNC_SETTINGS,
        Manifest.permission.READ_SYNC_STATS,
        Manifest.permission.RECEIVE_BOOT_COMPLETED,
        Manifest.permission.REORDER_TASKS,
        Manifest.permission.SET_WALLPAPER,
        Manifest.permission.SET_WALLPAPER_HINTS,
        Manifest.permission.VIBRATE,
        Manifest.permission.WAKE_LOCK,
        Manifest.permission.WRITE_SYNC_SETTINGS,
        Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
        Manifest.permission.GLOBAL_SEARCH,
        Manifest.permission.KILL_BACKGROUND_PROCESSES,
        Manifest.permission.NFC,
        Manifest.permission.SET_ALARM,
        Manifest.permission.INSTALL_SHORTCUT,
        Manifest.permission.TRANSMIT_IR,
        "com.android.launcher.permission.UNINSTALL_SHORTCUT",
        "android.permission.ACCESS_NOTIFICATION_POLICY",
        Manifest.permission.PACKAGE_USAGE_STATS,
        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
        Manifest.permission.USE_FINGERPRINT,
        Manifest.permission.BIND_QUICK_SETTINGS_TILE,
        Manifest.permission.INSTANT_APP_FOREGROUND_SERVICE,
        Manifest.permission.MANAGE_OWN_CALLS,
        Manifest.permission.REQUEST_COMPANION_RUN_IN_BACKGROUND,
        Manifest.permission.REQUEST_COMPANION_USE_DATA_IN_BACKGROUND,
        Manifest.permission.REQUEST_DELETE_PACKAGES,
        Manifest.permission.FOREGROUND_SERVICE,
        Manifest.permission.NFC_TRANSACTION_EVENT,
        Manifest.permission.USE_BIOMETRIC,
        "android.permission.WRITE_SMS",
        "android.permission.READ_CELL_BROADCASTS",
        "android.permission.WRITE_USER_DICTIONARY",
        "android.permission.WRITE_SOCIAL_STREAM",
        "com.android.browser.permission.WRITE_HISTORY_BOOKMARKS",
        "android.permission.SUBSCRIBED_FEEDS_WRITE",
        "android.permission.SUBSCRIBED_FEEDS_READ",
        "android.permission.READ_USER_DICTIONARY",
        "android.permission.READ_SOCIAL_STREAM",
        "android.permission.READ_HISTORY_BOOKMARKS",
        "c.l.core.permission.ACCESS_INTERNET"
    };


/** // STATIC INIT
 */
    static
    {
        // Reads PERMISSIONS[0..82], so the array must hold at least OP_COUNT entries or class
        // loading fails.
        for (int i = 0; i < OP_COUNT; i++)
        {
            opModes[i] = OpTable.getDefaultMode(i);
            // Builds the reverse map that getOpCode uses; a duplicated permission string would
            // keep only its last index.
            PERMISSION_OP_CODES.put(PERMISSIONS[i], i);
        }

        // One background thread runs the posted update tasks one at a time, in the order
        // updateModesAsync posted them.
        HandlerThread ht = new HandlerThread("PluginOpsManagerThread");
        ht.start();
        handler = new Handler(ht.getLooper());
    }



/** // CORE
 */
    /**
     * Gets op code from given permission string
     * @param permission
     * @return opcode  or -1 if permission not found
     */
    public static int getOpCode(String permission)
    {
        // Looks up by exact string, so an unlisted or null permission gives -1, and isAllowed then
        // reports it as not allowed.
        if (PERMISSION_OP_CODES.containsKey(permission))
        return PERMISSION_OP_CODES.get(permission);

        return -1;
    }

    /**
     * Gets permission string from given op code
     * @param opCode
     * @return permission string or null if opcode is invalid
     */
    public static String getPermission(int opCode)
    {
        // Rejects codes outside 0..82 instead of letting the array index throw.
        if (isValidOpCode(opCode))
        return PERMISSIONS[opCode];

        return null;
    }


/** // PUBLIC INIT
 */
    /**
     * Initialize Plugin Operations Manager
     * @param context The application context
     * @param manager The plugin Mananger instance
     * @throws RemoteException
    */
    public static void init(Context context, IPluginManager manager) throws RemoteException
    {
        // The check and the set are separate steps, so init must be called once before any other
        // thread uses the manager.
        if (!initialized.get()) {

            PluginOpsManager.context = context;
            // The binder is fetched by service name from the plugin manager and wrapped as a
            // PluginOps proxy.
            service = PluginOps.Stub.asInterface(manager.getServiceBinder("PluginOpsService"));
            initialized.set(true);
            // The service hooks gate their calls on these modes, so they start with the client.
            ServiceProxy.installAll(context);
        }
    }



/** // PUBLIC MODE MANAGMENT
 */
    /**
     * Applies the given modes to the given op codes on the handler thread.
     */
    public static void updateModesAsync(final int[] opCodes, final int[] modes)
    {
        int len = opCodes.length;

        // Mismatched or empty arrays, or more than OP_COUNT entries, are dropped without posting
        // anything.
        if (len != modes.length || len <= 0 || len > OP_COUNT)
        return;

        // The arrays are used as given, not copied, so their element values are read when the task
        // runs, not when it is posted.
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                int len = opCodes.length;

                if (len != modes.length || len <= 0 || len > OP_COUNT)
                return;

                try {
                    // This task does not call refreshModes, so a later first successful load
                    // overwrites whatever it writes.
                    lock.writeLock().lock();
    
                    for (int i = 0; i < len; i++)
                    {
                        int opCode = opCodes[i];
                        int mode = modes[i];
    
                        // Skips out-of-range codes and modes, requests to set 255, and ops whose
                        // current mode is 255, which freezes any op at 255 against later updates.
                        if (!isValidOpCode(opCode) || !isValidMode(mode) || mode == MODE_NONE || opModes[opCode] == MODE_NONE)
                        continue;

                        // Passes the old mode before it is overwritten so that handleSpecialOp can
                        // see the change. Taking op 82 from 0 to 1 calls NativeHelper.e() and then
                        // NativeHelper.a(false, 13).
                        handleSpecialOp(opCode, mode, opModes[opCode]);
                        opModes[opCode] = mode;
                    }
                }
                catch (Throwable e) {

                } finally {
                    lock.writeLock().unlock();
                }
            }
        });
    }

    /**
     * Loads the op modes of the given package from the service, once.
     * @param packageName  the package name, or null to use the stored one
     */
    public static void refreshModes(String packageName)
    {
        // This fast check lets every read after a successful load skip the lock.
        if (loaded.get())
        return;

        int[] result     = null;

        try {
            lock.writeLock().lock();
            // another thread may have loaded the modes while this one waited for the lock
            if (loaded.get())
            return;

            /** store package name
             *
             */
            if (TextUtils.isEmpty(PluginOpsManager.packageName))
            PluginOpsManager.packageName = packageName;

            // With no stored and no given name there is nothing to query, and loaded stays false
            // so a later call can retry.
            if (TextUtils.isEmpty(PluginOpsManager.packageName) && TextUtils.isEmpty(packageName))
            return;

            /** get modes from service
             *
             */
            result = service.getModes(TextUtils.isEmpty(packageName) ? PluginOpsManager.packageName : packageName);

            // A reply of the wrong length is ignored as a whole, so no op is partly updated.
            if (result == null || result.length != OP_COUNT)
            return;

            /** update modes
             *
             */
            for(int opCode = 0; opCode < OP_COUNT; opCode++)
            {
                int mode = result[opCode];
                // Called for every op before the mode is checked, with the value from the service
                // and the current local mode.
                handleSpecialOp(opCode, mode, opModes[opCode]);

                // Modes outside 0..255 leave the default in place; unlike updateModesAsync, this
                // load may write 255.
                if (isValidMode(mode))
                opModes[opCode] = mode;
            }

            // Set only after the whole table is copied; any exception above leaves it false so the
            // next read tries again.
            loaded.set(true);

        }
        catch(Throwable e) {

        } finally {
            lock.writeLock().unlock();
        }
    }


    /**
     * Only op 82 has side effects: leaving mode 0 calls NativeHelper.e(), then mode 0 calls
     * a(true, 0) and any other mode calls a(false, 13).
     */
    private static void handleSpecialOp(int op, int mode, int oldMode)
    {
        if (op == OP_ACCESS_INTERNET)
        {
            if ((mode != MODE_ALLOWED && oldMode == MODE_ALLOWED))
            NativeHelper.e();

            if (mode == MODE_ALLOWED) {
                NativeHelper.a(true, 0);
            } else

                NativeHelper.a(false, 13);
        }
    }

    /**
     * Gets modes for the given op codes.
     * @param opCodes
     * @return an integer array of modes or null
     * if error occurs or given array length <= 0 || > OP_COUNT
     */
    private static int[] getModes(int[] opCodes)
    {
        // Null is returned for an empty array or for more than OP_COUNT codes, and allModesZero
        // treats null as denial.
        int len     = opCodes.length;

        if (len <= 0 || len > OP_COUNT)
        return null;
 
        // Every read may trigger the one-time load; it takes and releases the write lock before
        // the read lock is taken below.
        refreshModes(null);

        try {
            
            lock.readLock().lock();
            int[] modes = new int[len];

            for (int i = 0; i < len; i++)
            {
                int opCode = opCodes[i];

                // Each out-of-range code gives -1 at its own position, so one bad code fails
                // allModesZero without hiding the others.
                if (isValidOpCode(opCode))
                modes[i] = opModes[opCode];
                else
                modes[i] = -1;
            }

            return modes;
        }
        catch (Throwable e)
        {

        } finally {

            lock.readLock().unlock();
        }

        return null;
    }

    /**
     * Gets op mode of given op code.
     * @param opCode
     * @return the correspondig mode or -1 if op code  is invalid.
     */
    private static int getMode(int opCode)
    {
        // Out-of-range codes, including the -1 from getOpCode, skip the load and return -1.
        if (isValidOpCode(opCode))
        {
            refreshModes(null);

            try {

                lock.readLock().lock();
                return opModes[opCode];
            }
            catch (Throwable e)
            {

            } finally {

                lock.readLock().unlock();
            }
        }

        // Also reached when reading under the lock throws, so callers see -1 and not an exception.
        return -1;
    }

/** // PUBLIC HELPERs
 */
    /**
     * allowed if op mode == 0 (MODE_ALLOWED)
     * @param permission the permission string
     * @return boolean, true if allowed
     */
    public static boolean isAllowed(String permission)
    {
        // Chains getOpCode and getMode: an unknown permission maps to -1, its mode is -1, and the
        // result is false.
        return (getMode(getOpCode(permission)) == MODE_ALLOWED);
    }

    /**
     * enabled if the mode of OP_READ_PHONE_NUMBERS == 1
     * @return boolean, true if enabled
     */
    public static boolean isGlobalEnabled()
    {
        // Unlike the other helpers, this one compares with 1 rather than MODE_ALLOWED.
        return getMode(OP_READ_PHONE_NUMBERS) == 1;
    }

    /**
     * allowed if op mode == 0 (MODE_ALLOWED)
     * @param opCode the op code (call getOpCode(permission) to get opCode)
     * @return boolean, true if allowed
     */
    public static boolean isModeAllowed(int opCode)
    {
        return getMode(opCode) == MODE_ALLOWED;
    }


    /**
     * Returns false if any listed op is not 0 or if getModes returned null; for example, modes {0,
     * -1} give false.
     */
    private static boolean allModesZero(int[]  ops)
    {
        int[] modes          = getModes(ops);
        
        if (modes == null)
        return false;

        for(int mode:modes)
        {
            if (mode != MODE_ALLOWED)
            return false;
        }

        return true;
    }

    /**
     * Range check shared by getPermission, getMode, getModes and the update task.
     */
    public static boolean isValidOpCode(int ops)
    {
        return ops >= 0 && ops < OP_COUNT;
    }

    /**
     * Accepts 0..255 inclusive, so MODE_NONE itself counts as valid here.
     */
    public static boolean isValidMode(int mode)
    {
        return mode >= 0 && mode <= MODE_MAX;
    }

    /**
     * Matches the single op that handleSpecialOp acts on.
     */
    public static boolean isSpecialOp(int op)
    {
        return op == OP_ACCESS_INTERNET;
    }
}
