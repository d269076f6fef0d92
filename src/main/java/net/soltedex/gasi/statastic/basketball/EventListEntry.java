package net.soltedex.gasi.statastic.basketball;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;

/**
 * One row of a game's event list. A row of type NoEvent stands for no stored event but marks the
 * end of a period; its time is the game second at which that period ends.
 */
public class EventListEntry {

    private final long eventid;
    private final EventType eventtype;
    private final int eventTime;
    private final int quarterIndex;
    private final boolean hometeamEvent;
    private final String playername;
    private final String jerseyNr;

    public EventListEntry(long eventid, EventType eventtype, int eventTime, int quarterIndex, boolean hometeamEvent, String playername, String jerseyNr) {
        this.eventid = eventid;
        this.eventtype = eventtype;
        this.eventTime = eventTime;
        this.quarterIndex = quarterIndex;
        this.hometeamEvent = hometeamEvent;
        this.playername = playername;
        this.jerseyNr = jerseyNr;
    }

    public long getEventid() {
        return eventid;
    }

    public EventType getEventtype() {
        return eventtype;
    }

    /**
     * Game seconds passed.
     */
    public int getEventTime() {
        return eventTime;
    }

    public int getQuarterIndex() {
        return quarterIndex;
    }

    public boolean isHometeamEvent() {
        return hometeamEvent;
    }

    /**
     * Null for a period-end row.
     */
    public String getPlayername() {
        return playername;
    }

    public String getJerseyNr() {
        return jerseyNr;
    }
}
