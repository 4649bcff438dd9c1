package com.lannevel.stat.boxtracker.model;

import java.util.List;

/**
 * 一批待上报的数据：事件列表，以及上报成功后用来删除记录的事件 id（Box_Note.pageinfo）。
 */
public class DataBlock {

    private List<Event> event;

    private List<String> eventIds;

    public List<Event> getEvent() {
        return event;
    }

    public void setEvent(List<Event> event) {
        this.event = event;
    }

    public List<String> getEventIds() {
        return eventIds;
    }

    public void setEventIds(List<String> eventIds) {
        this.eventIds = eventIds;
    }
}
