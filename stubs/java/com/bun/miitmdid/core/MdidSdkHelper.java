// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served by a public registry). InitSdk answers
// 1008614 ("result comes later in the callback") and calls the listener on a worker thread with an
// anonymous device id made once per process.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    private static final String OAID = UUID.randomUUID().toString();

    public static int InitSdk(Context context, boolean logEnabled, final IIdentifierListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return OAID;
                    }

                    @Override
                    public void shutDown() {
                    }
                });
            }
        }, "msa-oaid").start();
        return 1008614;
    }
}
