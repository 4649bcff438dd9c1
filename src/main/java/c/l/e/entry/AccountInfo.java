/*
 * Carries an account snapshot as a plain serializable bean: an outer object with a numeric code, a
 * text message and a nested DataBean payload. The payload holds balances, hint texts, counters
 * with matching thresholds, and popup flags. Every member is a private field reached through a
 * public getter and setter pair, and no method computes, validates or converts anything, so a
 * value reads back exactly as it was set. Both classes implement Serializable, so an instance and
 * its payload can be written and read as one object graph.
 */
package c.l.e.entry;

import java.io.Serializable;

/**
 * Serialization works only because every field is a primitive, a String or DataBean, which is
 * Serializable too. No serialVersionUID is declared, so the runtime derives one from the class
 * structure. Adding, removing or retyping a field changes it, and instances serialized before the
 * change then fail to read back.
 */
public class AccountInfo implements Serializable {

    private int code;
    /**
     * Null until setData is called, so callers must check getData before reading any DataBean
     * field.
     */
    private DataBean data;
    private String message;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Static nested, so it can be created and serialized without an outer AccountInfo; a
     * non-static inner class would hold a hidden reference to the outer object.
     */
    public static class DataBean implements Serializable{

        private String bg_icon;
        /**
         * Only cash is a double; coin_balance and max_coin are ints, so coin amounts are whole
         * numbers and only cash keeps fractions.
         */
        private double cash;
        private int coin_balance;
        /**
         * Stored as an int rather than a boolean; it defaults to 0 and the setter accepts any
         * value.
         */
        private int frist_login;
        private String joy_hint;
        /**
         * joy, me, task, red_packet and yaoyaole each have a *_new count and a *_new_threshold.
         * The two are stored independently and nothing here compares them, so any comparison is
         * left to code that reads both.
         */
        private int joy_new;
        private int joy_new_threshold;
        private int max_coin;
        private String me_hint;
        private int me_new;
        private int me_new_threshold;
        private int new_space;
        private int new_toast_time;
        private int red_packet_new;
        private int red_packet_new_threshold;
        /**
         * Defaults to 0, and the setter enforces no set of allowed values.
         */
        private int status;
        private String task_hint;
        private int task_new;
        private int task_new_threshold;
        private String tixina_icon;
        private int yaoyaole_new;
        private int yaoyaole_new_threshold;
        /**
         * The three popup flags default to false, so an instance that was never filled reports
         * false for all of them.
         */
        private boolean show_joy_popu;
        private boolean show_task_popu;
        private boolean show_me_popu;

        /**
         * Accessors keep the underscore field names verbatim, e.g. getBg_icon for bg_icon, and
         * return fields unchanged.
         */
        public String getBg_icon() {
            return bg_icon;
        }

        public void setBg_icon(String bg_icon) {
            this.bg_icon = bg_icon;
        }

        /**
         * Returns the double as stored, with no rounding; a value set as 0.1 + 0.2 comes back as
         * 0.30000000000000004.
         */
        public double getCash() {
            return cash;
        }

        public void setCash(double cash) {
            this.cash = cash;
        }

        public int getCoin_balance() {
            return coin_balance;
        }

        public void setCoin_balance(int coin_balance) {
            this.coin_balance = coin_balance;
        }

        public int getFrist_login() {
            return frist_login;
        }

        public void setFrist_login(int frist_login) {
            this.frist_login = frist_login;
        }

        public String getJoy_hint() {
            return joy_hint;
        }

        public void setJoy_hint(String joy_hint) {
            this.joy_hint = joy_hint;
        }

        public int getJoy_new() {
            return joy_new;
        }

        public void setJoy_new(int joy_new) {
            this.joy_new = joy_new;
        }

        public int getJoy_new_threshold() {
            return joy_new_threshold;
        }

        public void setJoy_new_threshold(int joy_new_threshold) {
            this.joy_new_threshold = joy_new_threshold;
        }

        public int getMax_coin() {
            return max_coin;
        }

        public void setMax_coin(int max_coin) {
            this.max_coin = max_coin;
        }

        public String getMe_hint() {
            return me_hint;
        }

        public void setMe_hint(String me_hint) {
            this.me_hint = me_hint;
        }

        public int getMe_new() {
            return me_new;
        }

        public void setMe_new(int me_new) {
            this.me_new = me_new;
        }

        public int getMe_new_threshold() {
            return me_new_threshold;
        }

        public void setMe_new_threshold(int me_new_threshold) {
            this.me_new_threshold = me_new_threshold;
        }

        public int getNew_space() {
            return new_space;
        }

        public void setNew_space(int new_space) {
            this.new_space = new_space;
        }

        public int getNew_toast_time() {
            return new_toast_time;
        }

        public void setNew_toast_time(int new_toast_time) {
            this.new_toast_time = new_toast_time;
        }

        public int getRed_packet_new() {
            return red_packet_new;
        }

        public void setRed_packet_new(int red_packet_new) {
            this.red_packet_new = red_packet_new;
        }

        public int getRed_packet_new_threshold() {
            return red_packet_new_threshold;
        }

        public void setRed_packet_new_threshold(int red_packet_new_threshold) {
            this.red_packet_new_threshold = red_packet_new_threshold;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTask_hint() {
            return task_hint;
        }

        public void setTask_hint(String task_hint) {
            this.task_hint = task_hint;
        }

        public int getTask_new() {
            return task_new;
        }

        public void setTask_new(int task_new) {
            this.task_new = task_new;
        }

        public int getTask_new_threshold() {
            return task_new_threshold;
        }

        public void setTask_new_threshold(int task_new_threshold) {
            this.task_new_threshold = task_new_threshold;
        }

        public String getTixina_icon() {
            return tixina_icon;
        }

        public void setTixina_icon(String tixina_icon) {
            this.tixina_icon = tixina_icon;
        }

        public int getYaoyaole_new() {
            return yaoyaole_new;
        }

        public void setYaoyaole_new(int yaoyaole_new) {
            this.yaoyaole_new = yaoyaole_new;
        }

        public int getYaoyaole_new_threshold() {
            return yaoyaole_new_threshold;
        }

        public void setYaoyaole_new_threshold(int yaoyaole_new_threshold) {
            this.yaoyaole_new_threshold = yaoyaole_new_threshold;
        }

        /**
         * Boolean properties use the JavaBeans is prefix, so the reader is isShow_joy_popu while
         * the writer is setShow_joy_popu.
         */
        public boolean isShow_joy_popu() {
            return show_joy_popu;
        }

        public void setShow_joy_popu(boolean show_joy_popu) {
            this.show_joy_popu = show_joy_popu;
        }

        public boolean isShow_task_popu() {
            return show_task_popu;
        }

        public void setShow_task_popu(boolean show_task_popu) {
            this.show_task_popu = show_task_popu;
        }

        public boolean isShow_me_popu() {
            return show_me_popu;
        }

        public void setShow_me_popu(boolean show_me_popu) {
            this.show_me_popu = show_me_popu;
        }
    }
}
