package com.lannevel.adx.sdk.tracker;

import com.lannevel.adx.sdk.model.AdItem;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * ADX ad event reporting; events enter the statistics queue through MultiProcessBoxTracker.
 */
public class LiquidAdTracker {

    /**
     * Every adx_* event of a bid gets the same four fields from data(bid), so events of one bid
     * share slot_id, uuid, source and action.
     */
    public static void fill(AdItem.Bid bid) {
        MultiProcessBoxTracker.onEvent("adx_fill", data(bid));
    }

    public static void show(AdItem.Bid bid) {
        MultiProcessBoxTracker.onEvent("adx_show", data(bid));
    }

    public static void impress(AdItem.Bid bid) {
        MultiProcessBoxTracker.onEvent("adx_impress", data(bid));
    }

    public static void click(AdItem.Bid bid) {
        MultiProcessBoxTracker.onEvent("adx_click", data(bid));
    }

    public static void skip(AdItem.Bid bid) {
        MultiProcessBoxTracker.onEvent("adx_skip", data(bid));
    }

    public static void timeover(AdItem.Bid bid) {
        MultiProcessBoxTracker.onEvent("adx_timeover", data(bid));
    }

    /**
     * User account info (each key of the json becomes one field).
     */
    public static void onUserAccountEvent(String userInfo) {
        Map<String, String> data = new HashMap<>();
        try {
            JSONObject json = new JSONObject(userInfo);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString also turns numbers, booleans and nested objects into text, so every
                // value fits the String map.
                data.put(key, json.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even when userInfo fails to parse. Fields read before the failure are kept;
        // otherwise the event goes out with an empty map.
        MultiProcessBoxTracker.onEvent("adx_user_account", data);
    }

    /**
     * slot_id and action are turned into text with String.valueOf. uuid and source are stored
     * exactly as the bid returns them.
     */
    private static Map<String, String> data(AdItem.Bid bid) {
        Map<String, String> data = new HashMap<>();
        data.put("slot_id", String.valueOf(bid.getSlotId()));
        data.put("uuid", bid.getUuid());
        data.put("source", bid.getAdSystem());
        data.put("action", String.valueOf(bid.getAction()));
        return data;
    }
}
