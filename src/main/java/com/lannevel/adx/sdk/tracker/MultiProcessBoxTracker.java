/*
 * Samples analytics events before passing them to BoxTracker and tags each sent event with the
 * weight it stands for.
 */
package com.lannevel.adx.sdk.tracker;

import android.text.TextUtils;

import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;

import java.util.HashMap;
import java.util.Map;

public class MultiProcessBoxTracker {
    public static final String TAG = "MultiProcessBoxTracker";
    public static Object mapLock = new Object();


    public static void onEvent(String eventName, Map<String, String> attributes) {
        // Uses the ad_slot/ad_fill filter with a rate of 1.0, so every other event is sent.
        onEvent(eventName, attributes,true,1.0d);
    }

    public static void onEvent(String eventName, Map<String, String> attributes, boolean needTGFilter, double samplingRate) {
        try {
            if (attributes == null) {
                attributes = new HashMap<>();
            }
            double sampling=samplingRate;
            if(needTGFilter){
                // With the filter on, ad_slot* and ad_fill* events drop to a 0.1 rate whatever
                // rate was passed in, so about one in ten is sent and tagged "10.00".
                if((!TextUtils.isEmpty(eventName)&&eventName.startsWith("ad_slot"))||eventName.startsWith("ad_fill")){
                    sampling=0.1d;
                }
            }
            String samplingRateValue;
            // A rate of 0 gives an empty tag, and since Math.random() is never below 0, such
            // events are never sent.
            if (sampling == 0.0d) {
                samplingRateValue = "";
            } else {
                samplingRateValue = String.format("%.2f", 1.0d / sampling);
            }
            // Only a sampled share of events is sent, each carrying the weight it stands for.
            if (Math.random() >= sampling) {
                return;
            }
            // The caller's map is changed in place when it is non-null.
            attributes.put("sampling_rate", samplingRateValue);
            BoxTracker.onEvent(eventName, attributes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
