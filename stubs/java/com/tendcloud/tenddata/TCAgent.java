// Stand-in for TalkingData's analytics SDK (com.tendcloud.tenddata, not served by a public registry):
// page start/end are kept per page and the time spent is logged; nothing is sent.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TCAgent {

    private static final Map<String, Long> pageStarts = new HashMap<>();

    public static synchronized void onPageStart(Context context, String pageName) {
        pageStarts.put(pageName, System.currentTimeMillis());
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Long start = pageStarts.remove(pageName);
        if (start != null) {
            Log.d("TCAgent", pageName + " " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
