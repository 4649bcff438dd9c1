package com.lannevel.adx.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * ADX bid response (modeled on OpenRTB): {"code", "msg", "bids":[Bid]}; a Bid whose adsystem is
 * "adx" carries native assets, and one whose adsystem is "__sdk__<platform>" is a placeholder that
 * the mediation layer hands to that platform.
 */
public class AdItem {

    public int code;
    public String msg;
    public final List<Bid> bids = new ArrayList<>();

    /**
     * Throws if the text is not a JSON object. A missing code becomes -1, which callers treat as
     * an error.
     */
    public static AdItem parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        AdItem item = new AdItem();
        item.code = object.optInt("code", -1);
        item.msg = object.optString("msg");
        JSONArray array = object.optJSONArray("bids");
        // getJSONObject throws on any element that is not an object, so that element fails the
        // whole response.
        for (int i = 0; array != null && i < array.length(); i++) {
            item.bids.add(Bid.parse(array.getJSONObject(i)));
        }
        return item;
    }

    public static class Bid {
        private long slotId;
        private String uuid;
        private String adSystem;
        private int action;
        private String extraInfo;
        private int orientation;
        private long slotWaitTime;
        private String link;
        private Admnative admnative;

        /**
         * Missing strings become "" rather than null, so getLink and getAdSystem are never null
         * after parsing.
         */
        static Bid parse(JSONObject object) {
            Bid bid = new Bid();
            bid.slotId = object.optLong("slot_id");
            bid.uuid = object.optString("uuid");
            bid.adSystem = object.optString("adsystem");
            bid.action = object.optInt("action");
            bid.extraInfo = object.optString("extra_info");
            // Missing orientation defaults to 1 and missing slot_wait_time to 5000 ms, matching
            // the AdConfig defaults.
            bid.orientation = object.optInt("orientation", 1);
            bid.slotWaitTime = object.optLong("slot_wait_time", 5000);
            bid.link = object.optString("link");
            // admnative is always non-null; a missing one yields an empty asset list.
            bid.admnative = Admnative.parse(object.optJSONObject("admnative"));
            return bid;
        }

        public long getSlotId() {
            return slotId;
        }

        public String getUuid() {
            return uuid;
        }

        public String getAdSystem() {
            return adSystem;
        }

        public int getAction() {
            return action;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public int getOrientation() {
            return orientation;
        }

        public long getSlotWaitTime() {
            return slotWaitTime;
        }

        public String getLink() {
            return link;
        }

        public Admnative getAdmnative() {
            return admnative;
        }

        public static class Admnative {
            public final List<Assets> assets = new ArrayList<>();

            static Admnative parse(JSONObject object) {
                Admnative admnative = new Admnative();
                JSONArray array = object == null ? null : object.optJSONArray("assets");
                for (int i = 0; array != null && i < array.length(); i++) {
                    admnative.assets.add(Assets.parse(array.optJSONObject(i)));
                }
                return admnative;
            }

            public static class Assets {
                private String title;
                private String data;
                private String logoUrl;
                private String videoUrl;
                private double duration;
                private int creativeType;
                private Img img;
                private Img img2;
                private Img img3;
                private Img img4;

                static Assets parse(JSONObject object) {
                    Assets assets = new Assets();
                    assets.title = object.optString("title");
                    assets.data = object.optString("data");
                    assets.logoUrl = object.optString("logo_url");
                    assets.videoUrl = object.optString("video_url");
                    // A missing duration becomes 0. RewardVideoActivity then counts down at least
                    // 1 second.
                    assets.duration = object.optDouble("duration", 0);
                    assets.creativeType = object.optInt("creative_type");
                    assets.img = Img.parse(object.optJSONObject("img"));
                    assets.img2 = Img.parse(object.optJSONObject("img2"));
                    assets.img3 = Img.parse(object.optJSONObject("img3"));
                    assets.img4 = Img.parse(object.optJSONObject("img4"));
                    return assets;
                }

                public String getTitle() {
                    return title;
                }

                public String getData() {
                    return data;
                }

                public String getLogoUrl() {
                    return logoUrl;
                }

                public String getVideoUrl() {
                    return videoUrl;
                }

                /**
                 * Video duration, in seconds.
                 */
                public double getDuration() {
                    return duration;
                }

                public int getCreativeType() {
                    return creativeType;
                }

                public Img getImg() {
                    return img;
                }

                public Img getImg2() {
                    return img2;
                }

                public Img getImg3() {
                    return img3;
                }

                public Img getImg4() {
                    return img4;
                }

                public static class Img {
                    private String url;

                    /**
                     * A missing img field gives null, so callers must check before calling getUrl.
                     */
                    static Img parse(JSONObject object) {
                        if (object == null) {
                            return null;
                        }
                        Img img = new Img();
                        img.url = object.optString("url");
                        return img;
                    }

                    public String getUrl() {
                        return url;
                    }
                }
            }
        }
    }
}
