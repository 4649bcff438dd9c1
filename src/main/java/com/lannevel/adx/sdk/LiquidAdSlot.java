package com.lannevel.adx.sdk;

/**
 * One ADX request: the ad slot id, the video orientation and the current user id.
 */
public class LiquidAdSlot {

    private long slotId;
    /**
     * Sent as orientation in the bid request. It stays 1 unless the builder sets another value.
     */
    private int orientation = 1;
    /**
     * Sent as user_id. It is empty rather than null unless setUserId(null) is called.
     */
    private String userId = "";

    public long getSlotId() {
        return slotId;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The only setter outside the builder, so a slot's user id can change after build().
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public static class Builder {
        /**
         * One slot per builder: build() returns this same instance every time, so setters called
         * after build() still change slots already handed out.
         */
        private final LiquidAdSlot slot = new LiquidAdSlot();

        public Builder setSlotId(long slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public LiquidAdSlot build() {
            return slot;
        }
    }
}
