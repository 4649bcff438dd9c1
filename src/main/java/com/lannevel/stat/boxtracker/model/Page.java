package com.lannevel.stat.boxtracker.model;

/**
 * The current page: entry time, referrer and page id.
 */
public class Page {

    /**
     * The start time is kept as a String; this class does no formatting or parsing.
     */
    private String page_start_time;

    private String refer;

    private String act_page;

    public void setPage_start_time(String page_start_time) {
        this.page_start_time = page_start_time;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setAct_page(String act_page) {
        this.act_page = act_page;
    }
}
