package com.lannevel.union.sdk;

/**
 * One ad request: slot id, ad count, size, orientation, and the appId/unitId given by the ADX
 * config when the request falls back to a platform.
 */
public class UnionAdSlot {

    /**
     * Stays 0 when the Builder does not set it.
     */
    private long slotId;
    private String appId = "";
    private String unitId = "";
    private String uuid;
    private String extraInfo;
    private String userId = "";
    /**
     * Builder-made slots start with adCount 1 and orientation 1 unless they are set.
     */
    private int adCount = 1;
    /**
     * expressViewWidth, expressViewHeight and template have no Builder setter, so Builder-made
     * slots keep them at 0.
     */
    private float expressViewWidth;
    private float expressViewHeight;
    private int template;
    private int orientation = 1;

    public long getSlotId() {
        return slotId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getUserId() {
        return userId;
    }

    public int getAdCount() {
        return adCount;
    }

    public float getExpressViewWidth() {
        return expressViewWidth;
    }

    public float getExpressViewHeight() {
        return expressViewHeight;
    }

    public int getTemplate() {
        return template;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * The same request handed to a platform: carries that platform's appId and unitId, plus the
     * uuid and extra info returned by ADX.
     */
    public UnionAdSlot forSource(String appId, String unitId, String uuid, String extraInfo) {
        UnionAdSlot slot = new UnionAdSlot();
        slot.slotId = slotId;
        slot.adCount = adCount;
        slot.orientation = orientation;
        slot.expressViewWidth = expressViewWidth;
        slot.expressViewHeight = expressViewHeight;
        slot.template = template;
        slot.userId = userId;
        // An extraInfo from ADX wins; a null one keeps the extraInfo of the original request.
        slot.extraInfo = extraInfo != null ? extraInfo : this.extraInfo;
        slot.appId = appId;
        slot.unitId = unitId;
        // uuid is taken as given, even when null; unlike extraInfo there is no fallback.
        slot.uuid = uuid;
        return slot;
    }

    public static class Builder {
        /**
         * build returns this same instance. Setters called after build change the slot already
         * returned, and building twice gives the same object.
         */
        private final UnionAdSlot slot = new UnionAdSlot();

        public Builder setSlotId(long slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setUserId(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            slot.extraInfo = extraInfo;
            return this;
        }

        public UnionAdSlot build() {
            return slot;
        }
    }
}
