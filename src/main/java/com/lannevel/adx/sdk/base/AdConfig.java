package com.lannevel.adx.sdk.base;

import com.lannevel.adx.sdk.model.AdSetting;

import org.json.JSONObject;

import java.util.List;
import java.util.Random;

/**
 * ADX 配置（AdSetting 的 data.as）：每个广告位 sl[] 有超时 to、等待时长 wt、位置 po 和来源 so[]；
 * 来源 so 的 id 是平台名（adx、tt、gdt、smb、ymb），si 是该平台的广告位 id，we 是权重。
 * 配置里没有的广告位按默认值回答。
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
     * 没有 data 的配置（例如尚未拉取时的 "{}"）返回 null，调用方用默认值。
     */
    public static AdConfig instance(String json) {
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
                if (sl != null && sl.getSid() == slotId) {
                    return sl;
                }
            }
        }
        return null;
    }

    public long getSlotTimeout(long slotId) {
        AdSetting.Data.As.Sl sl = slot(slotId);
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
     * 每次请求的广告条数：base.fpc，未配置时 1。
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
        return "";
    }

    /**
     * 按权重 we 随机选一个来源；广告位没有来源时为 "adx"。
     */
    public String chooseAdSource(long slotId) {
        AdSetting.Data.As.Sl sl = slot(slotId);
        List<AdSetting.Data.As.Sl.So> sources = sl == null ? null : sl.getSo();
        if (sources == null || sources.isEmpty()) {
            return "adx";
        }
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
        return sources.get(0).getId();
    }

    public String getComplainUrl() {
        return as != null ? as.getCpl() : "";
    }
}
