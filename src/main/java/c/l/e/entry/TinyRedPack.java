/*
 * Holds two int time counters; only need_time changes on its own, through countDownTime.
 */
package c.l.e.entry;

public class TinyRedPack {
    private int need_time;
    private int total_time;

    public int getNeed_time() {
        return need_time;
    }

    public void setNeed_time(int need_time) {
        this.need_time = need_time;
    }

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public void countDownTime(){
        // Pre-decrements and then stores, so 3 becomes 2 and 1 becomes 0; at 0 or below nothing
        // changes.
        if (need_time > 0) setLeftTime(--need_time);
    }
    public void setLeftTime(int time){
        need_time = time;
    }
}
