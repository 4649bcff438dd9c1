package com.lannevel.stat.boxtracker.model;

import java.util.List;

/**
 * A batch of data to upload: the event list, and the event ids (Box_Note.pageinfo) used to delete
 * the records once the upload succeeds.
 */
public class DataBlock {

    private List<Event> event;

    /**
     * Must list the ids of the same records whose events fill event. An id missing here leaves its
     * record queued after a successful upload.
     */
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
