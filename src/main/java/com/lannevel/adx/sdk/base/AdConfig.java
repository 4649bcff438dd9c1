package com.lannevel.adx.sdk.base;

import com.lannevel.adx.sdk.model.AdSetting;

import org.json.JSONObject;

import java.util.List;
import java.util.Random;

/**
 * ADX config (data.as of AdSetting): each ad slot in sl[] has a timeout to, a wait time wt, a
 * position po and sources so[]; a source's id in so is the platform name (adx, tt, gdt, smb, ymb),
 * si is that platform's ad slot id, and we is the weight. Ad slots missing from the config are
 * answered with default values.
 */
public class AdConfig {

    private final AdSetting.Data.As as;
    private final AdSetting.Data.Base base;
    private final Random random = new Random();

    private AdConfig(AdSetting.Data data) {
        this.as = data.getAs();
        this.base = data.getBase();
    }

    /**
     * Returns null for a config without data (e.g. "{}" before it has been fetched); callers then
     * use default values.
     */
    public static AdConfig instance(String json) {
        // A body that is not valid JSON also ends up as null rather than throwing.
        try {
            AdSetting setting = AdSetting.fromJson(new JSONObject(json));
            if (setting != null && setting.getData() != null) {
                return new AdConfig(setting.getData());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private AdSetting.Data.As.Sl slot(long slotId) {
        if (as != null && as.getSl() != null) {
            for (AdSetting.Data.As.Sl sl : as.getSl()) {
                // If two slots share a sid, the first one wins.
                if (sl != null && sl.getSid() == slotId) {
                    return sl;
                }
            }
        }
        return null;
    }

    public long getSlotTimeout(long slotId) {
        AdSetting.Data.As.Sl sl = slot(slotId);
        // Missing slots default to timeout 1000 ms, wait 5000 ms and position 0 (below).
        return sl != null ? sl.getTo() : 1000;
    }

    public long getSlotWaitTime(long slotId) {
        AdSetting.Data.As.Sl sl = slot(slotId);
        return sl != null ? sl.getWt() : 5000;
    }

    public int getSlotPosition(long slotId) {
        AdSetting.Data.As.Sl sl = slot(slotId);
        return sl != null ? sl.getPo() : 0;
    }

    /**
     * Number of ads per request: base.fpc, or 1 when not configured.
     */
    public int getAdFetchCount(long slotId) {
        return base != null && base.getFpc() > 0 ? base.getFpc() : 1;
    }

    public String getAdUnitId(long slotId, String adType) {
        AdSetting.Data.As.Sl sl = slot(slotId);
        if (sl != null && sl.getSo() != null) {
            for (AdSetting.Data.As.Sl.So so : sl.getSo()) {
                if (so != null && so.getId().equals(adType)) {
                    return so.getSi();
                }
            }
        }
        // Returns "" when the slot or platform is not configured.
        return "";
    }

    /**
     * Picks a source at random by weight we; "adx" when the ad slot has no sources.
     */
    public String chooseAdSource(long slotId) {
        AdSetting.Data.As.Sl sl = slot(slotId);
        List<AdSetting.Data.As.Sl.So> sources = sl == null ? null : sl.getSo();
        if (sources == null || sources.isEmpty()) {
            return "adx";
        }
        // With weights adx 3 and tt 1, the total is 4 and pick falls in [0,4); below 3 gives adx
        // (75%), else tt.
        double total = 0;
        for (AdSetting.Data.As.Sl.So so : sources) {
            total += so.getWe();
        }
        double pick = random.nextDouble() * total;
        for (AdSetting.Data.As.Sl.So so : sources) {
            pick -= so.getWe();
            if (pick < 0) {
                return so.getId();
            }
        }
        // Reached when all weights are 0: pick stays 0 and never drops below 0.
        return sources.get(0).getId();
    }

    public String getComplainUrl() {
        // Returns "" when there is no as section.
        return as != null ? as.getCpl() : "";
    }
}
