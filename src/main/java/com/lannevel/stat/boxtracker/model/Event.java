package com.lannevel.stat.boxtracker.model;

import java.util.List;

/**
 * One stat event, stored as JSON in Box_Note.eventinfo and put as-is into the events array on
 * upload.
 */
public class Event {

    private String act_page;

    private String refer;

    private String event_name;

    private String session_id;

    /**
     * Stored as a raw long; this class does no unit conversion.
     */
    private long timestamp;

    private String event_id;

    /**
     * A list of pairs rather than a map, so parameter order is kept and the same key may appear
     * more than once.
     */
    private List<KeyValueBean> parameter;

    public String getAct_page() {
        return act_page;
    }

    public void setAct_page(String act_page) {
        this.act_page = act_page;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public List<KeyValueBean> getParameter() {
        return parameter;
    }

    public void setParameter(List<KeyValueBean> parameter) {
        this.parameter = parameter;
    }
}
