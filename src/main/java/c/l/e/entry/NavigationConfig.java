/*
 * Carries a navigation configuration as nested serializable beans. The outer envelope has a code,
 * a message, a preLoadAd setting and a DataBeanX payload, which holds URL strings, user fields, an
 * H5 flag and a list of per-tab DataBean entries. The classes only store and return values;
 * nothing here validates URLs, sorts tabs or checks indexes. Each level overrides toString, and
 * DataBeanX prints its list through the list's own toString, which for standard lists calls
 * DataBean.toString per entry, so one call on the outer object renders the whole tree.
 */
package c.l.e.entry;

import java.io.Serializable;
import java.util.List;

/**
 * For the whole graph to serialize, the List stored in DataBeanX.data must itself be a
 * serializable implementation such as ArrayList; the declared List type does not guarantee it.
 */
public class NavigationConfig implements Serializable {

    private int code;
    private DataBeanX data;
    private String message;
    /**
     * Starts at 1, unlike the other int fields which start at 0, so an instance never given a
     * value reports preLoadAd 1.
     */
    private int preLoadAd = 1;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBeanX getData() {
        return data;
    }

    public void setData(DataBeanX data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPreLoadAd(int preLoadAd) {
        this.preLoadAd = preLoadAd;
    }

    public int getPreLoadAd() {
        return preLoadAd;
    }

    @Override
    public String toString() {
        // With code 0, no data, message ok and the default preLoadAd, this yields
        // NavigationConfig{code=0, data=null, message='ok', preLoadAd=1}; a null data prints as
        // null rather than throwing.
        return "NavigationConfig{" +
                "code=" + code +
                ", data=" + data +
                ", message='" + message + '\'' +
                ", preLoadAd=" + preLoadAd +
                '}';
    }

    /**
     * Static nested, so it can be built and serialized without an outer NavigationConfig instance.
     */
    public static class DataBeanX implements Serializable{

        /**
         * Kept as a String, so no date parsing or format check happens when it is set.
         */
        private String create_time;
        private String drag_view_click_url;
        private String drag_view_url;
        private String gender;
        private int red_count_time;
        private String red_url;
        private String user_id;
        private String yaoyaole;
        /**
         * Tab entries stay in the order the setter received them and are null until set; the index
         * field inside each entry is not used to order them here.
         */
        private List<DataBean> data;
        private boolean is_load_h5_game;

        /**
         * The is prefix is added to a name that already starts with is, which yields
         * isIs_load_h5_game.
         */
        public boolean isIs_load_h5_game() {
            return is_load_h5_game;
        }

        public void setIs_load_h5_game(boolean is_load_h5_game) {
            this.is_load_h5_game = is_load_h5_game;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getDrag_view_click_url() {
            return drag_view_click_url;
        }

        public void setDrag_view_click_url(String drag_view_click_url) {
            this.drag_view_click_url = drag_view_click_url;
        }

        public String getDrag_view_url() {
            return drag_view_url;
        }

        public void setDrag_view_url(String drag_view_url) {
            this.drag_view_url = drag_view_url;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public int getRed_count_time() {
            return red_count_time;
        }

        public void setRed_count_time(int red_count_time) {
            this.red_count_time = red_count_time;
        }

        public String getRed_url() {
            return red_url;
        }

        public void setRed_url(String red_url) {
            this.red_url = red_url;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getYaoyaole() {
            return yaoyaole;
        }

        public void setYaoyaole(String yaoyaole) {
            this.yaoyaole = yaoyaole;
        }

        /**
         * Returns the stored list reference itself, so changes a caller makes to the returned list
         * show in this bean.
         */
        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "DataBeanX{" +
                    "create_time='" + create_time + '\'' +
                    ", drag_view_click_url='" + drag_view_click_url + '\'' +
                    ", drag_view_url='" + drag_view_url + '\'' +
                    ", gender='" + gender + '\'' +
                    ", red_count_time=" + red_count_time +
                    ", red_url='" + red_url + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", yaoyaole='" + yaoyaole + '\'' +
                    ", data=" + data +
                    ", is_load_h5_game=" + is_load_h5_game +
                    '}';
        }

        /**
         * One tab entry with string fields tabKey, tabName, gameh5Url, selectedRes and
         * unSelectedRes plus an int index; nothing here checks index against the entry's position
         * in the list.
         */
        public static class DataBean implements Serializable{

            private String gameh5Url;
            private int index;
            private String selectedRes;
            private String tabKey;
            private String tabName;
            private String unSelectedRes;

            public String getGameh5Url() {
                return gameh5Url;
            }

            public void setGameh5Url(String gameh5Url) {
                this.gameh5Url = gameh5Url;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public String getSelectedRes() {
                return selectedRes;
            }

            public void setSelectedRes(String selectedRes) {
                this.selectedRes = selectedRes;
            }

            public String getTabKey() {
                return tabKey;
            }

            public void setTabKey(String tabKey) {
                this.tabKey = tabKey;
            }

            public String getTabName() {
                return tabName;
            }

            public void setTabName(String tabName) {
                this.tabName = tabName;
            }

            public String getUnSelectedRes() {
                return unSelectedRes;
            }

            public void setUnSelectedRes(String unSelectedRes) {
                this.unSelectedRes = unSelectedRes;
            }

            @Override
            public String toString() {
                // For index 2 and tabKey home with the other strings unset, this yields
                // DataBean{gameh5Url='null', index=2, selectedRes='null', tabKey='home',
                // tabName='null', unSelectedRes='null'}, since null strings are concatenated as
                // the text null inside the quotes.
                return "DataBean{" +
                        "gameh5Url='" + gameh5Url + '\'' +
                        ", index=" + index +
                        ", selectedRes='" + selectedRes + '\'' +
                        ", tabKey='" + tabKey + '\'' +
                        ", tabName='" + tabName + '\'' +
                        ", unSelectedRes='" + unSelectedRes + '\'' +
                        '}';
            }
        }
    }
}
