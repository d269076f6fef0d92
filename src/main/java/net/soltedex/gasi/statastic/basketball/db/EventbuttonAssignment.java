package net.soltedex.gasi.statastic.basketball.db;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;

/**
 * Which event type a button of the recording screen records. The button id is the resource entry
 * name of the button, e.g. eventbutton_3.
 */
public class EventbuttonAssignment {

    private final String buttonId;
    private final EventType eventtype;

    public EventbuttonAssignment(String buttonId, EventType eventtype) {
        this.buttonId = buttonId;
        this.eventtype = eventtype;
    }

    public String getButtonId() {
        return buttonId;
    }

    public EventType getEventtype() {
        return eventtype;
    }
}
