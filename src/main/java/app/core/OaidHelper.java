/*
 * Starts the OAID SDK through MdidSdkHelper.InitSdk with this object as the listener. The returned
 * code decides what GlobalConfig records about OAID support. The identifier reaches the
 * OaidCallback given at construction once the SDK calls OnSupport. The log text for code 1008614
 * states that the result is delivered asynchronously, possibly on a worker thread, so the callback
 * must not assume the calling thread.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import com.melneza.baseutils.GlobalConfig;
import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

public class OaidHelper implements IIdentifierListener {
    private OaidCallback callback;

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    public int initOaid(Context context) {
        long preTime = System.currentTimeMillis();
        int npres = callSdkReflectively(context);
        long offset = System.currentTimeMillis() - preTime;
        Logger.logDebugWithTag("MiitHelper", "return value: " + String.valueOf(npres) + "   offset=" + offset);
        // Only 1008614 marks OAID as supported, and the other listed codes mark it unsupported.
        // Any unlisted code, including the 0 returned after a caught exception, leaves the flag as
        // it was.
        if (npres == 1008612) {
            GlobalConfig.setSupportOaid(false);
            Logger.logDebugWithTag("MiitHelper", "不支持的设备 npres=" + npres);
        } else if (npres == 1008613) {
            GlobalConfig.setSupportOaid(false);
            Logger.logDebugWithTag("MiitHelper", "加载配置文件出错 npres=" + npres);
        } else if (npres == 1008611) {
            GlobalConfig.setSupportOaid(false);
            Logger.logDebugWithTag("MiitHelper", "不支持的设备厂商 npres=" + npres);
        } else if (npres == 1008614) {
            GlobalConfig.setSupportOaid(true);
            Logger.logDebugWithTag("MiitHelper", "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程 npres=" + npres);
        } else if (npres == 1008615) {
            GlobalConfig.setSupportOaid(false);
            Logger.logDebugWithTag("MiitHelper", "反射调用出错 npres=" + npres);
        }
        return npres;
    }

    private int callSdkReflectively(Context context) {
        int result = 0;
        try {
            result = MdidSdkHelper.InitSdk(context, true, this);
        } catch (Exception e) {
            Log.d("MiitHelper", "CallFromReflect e: " + e);
        }

        return result;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier returns without invoking the callback, so the caller may never hear
        // back. isSupport is only logged, and the OAID is read before shutDown releases the
        // supplier.
        if (_supplier == null) {
            return;
        }
        try {
            String oaid = _supplier.getOAID();
            Logger.logDebugWithTag("MiitHelper", " isSupport " + isSupport);
            Logger.logDebugWithTag("MiitHelper", " oaid " + oaid);
            _supplier.shutDown();
            if (callback != null) {
                callback.onOaidResult(oaid);
            }
        } catch (Exception e) {
            Log.d("MiitHelper", "OnSupport e: " + e);
        }


    }

    public interface OaidCallback {
        void onOaidResult(String oaid);
    }
}
