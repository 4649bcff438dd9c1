package c.l.e.entry;

import java.util.List;

/**
 * Response of the small red-packet list API: the red-packet countdown list, the share red-packet
 * icon and the share page URL.
 */
public class RedData {
    /**
     * code and data are stored independently; data can be present or null whatever the code says.
     */
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * No list is created here, so red_envelope_list stays null until it is set.
         */
        private List<TinyRedPack> red_envelope_list;
        private String red_icon;
        private String red_share_url;

        public List<TinyRedPack> getRed_envelope_list() {
            return red_envelope_list;
        }

        public void setRed_envelope_list(List<TinyRedPack> red_envelope_list) {
            this.red_envelope_list = red_envelope_list;
        }

        public String getRed_icon() {
            return red_icon;
        }

        public void setRed_icon(String red_icon) {
            this.red_icon = red_icon;
        }

        public String getRed_share_url() {
            return red_share_url;
        }

        public void setRed_share_url(String red_share_url) {
            this.red_share_url = red_share_url;
        }
    }
}
