/*
 * Carries one event row between the database code and the screens. The constructor fixes the game,
 * player, type, period, value and court position. The id, time, related event and the two on-court
 * lineups can change after construction.
 */
package net.soltedex.gasi.statastic.basketball.bbevents;

import java.util.List;

import net.soltedex.gasi.statastic.basketball.PlayerListEntry;
import net.soltedex.gasi.statastic.basketball.tools.Helper;

/**
 * One row of the event table. The value slot holds the points of a score, the seconds of a
 * TimeEvent and the +/- of a PlusMinusIndex row.
 */
public class Event {

    /**
     * Stays 0 until setId is called, since a long field defaults to 0 and the constructor does not
     * set it.
     */
    private long id;
    private final long gameId;
    private final long player_id;
    /**
     * Holds eventType.name(); getEventType turns it back with EventType.valueOf.
     */
    private final String type;
    private int time;
    private final int quarterIndex;
    private final int score;
    /**
     * Null when the event has no court position; the boxed type keeps that apart from a position
     * of 0.0.
     */
    private final Double relativeCourtPositionX;
    private final Double relativeCourtPositionY;
    /**
     * Null unless set; holds another event's id.
     */
    private Long relatedEventId;
    /**
     * Null until one of its two setters runs; then it holds the on-court player ids as one comma
     * separated string.
     */
    private String activeHomePlayerIdsCsv;
    private String activeAwayPlayerIdsCsv;

    public Event(long gameId, long playerId, EventType eventType, int time, int quarterIndex, int score, Double relativeCourtPositionX, Double relativeCourtPositionY) {
        this.gameId = gameId;
        this.player_id = playerId;
        this.type = eventType.name();
        this.time = time;
        this.quarterIndex = quarterIndex;
        this.score = score;
        this.relativeCourtPositionX = relativeCourtPositionX;
        this.relativeCourtPositionY = relativeCourtPositionY;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGameId() {
        return gameId;
    }

    public long getPlayer_id() {
        return player_id;
    }

    /**
     * The EventType name as stored.
     */
    public String getType() {
        return type;
    }

    public EventType getEventType() {
        // valueOf throws IllegalArgumentException when the stored name matches no constant.
        return EventType.valueOf(type);
    }

    /**
     * Game seconds passed when the event happened.
     */
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getQuarterIndex() {
        return quarterIndex;
    }

    public int getScore() {
        return score;
    }

    public Double getRelativeCourtPositionX() {
        return relativeCourtPositionX;
    }

    public Double getRelativeCourtPositionY() {
        return relativeCourtPositionY;
    }

    public Long getRelatedEventId() {
        return relatedEventId;
    }

    public void setRelatedEventId(Long relatedEventId) {
        this.relatedEventId = relatedEventId;
    }

    public String getActiveHomePlayerIdsCsv() {
        return activeHomePlayerIdsCsv;
    }

    public void setActiveHomePlayerIdsCsv(String activeHomePlayerIdsCsv) {
        this.activeHomePlayerIdsCsv = activeHomePlayerIdsCsv;
    }

    public void setActiveHomePlayerIds(List<PlayerListEntry> activeHomePlayers) {
        // Turns the players into their ids and then into one CSV string through Helper, replacing
        // any earlier value.
        this.activeHomePlayerIdsCsv = Helper.getPlayerIdsAsCSV(Helper.getPlayerIds(activeHomePlayers));
    }

    public String getActiveAwayPlayerIdsCsv() {
        return activeAwayPlayerIdsCsv;
    }

    public void setActiveAwayPlayerIdsCsv(String activeAwayPlayerIdsCsv) {
        this.activeAwayPlayerIdsCsv = activeAwayPlayerIdsCsv;
    }

    public void setActiveAwayPlayerIds(List<PlayerListEntry> activeAwayPlayers) {
        // Same conversion as setActiveHomePlayerIds, for the away lineup.
        this.activeAwayPlayerIdsCsv = Helper.getPlayerIdsAsCSV(Helper.getPlayerIds(activeAwayPlayers));
    }
}
