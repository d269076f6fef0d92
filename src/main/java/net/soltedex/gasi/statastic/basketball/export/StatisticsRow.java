package net.soltedex.gasi.statastic.basketball.export;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;

/**
 * One player's or one team's counts for a game, a period or a season. A made shot counts under its
 * Score type and a missed one under its Attempt type; the PlusMinusIndex count holds the +/- sum.
 */
public class StatisticsRow {

    private final Long playerId;
    private final String playerName;
    private final String jerseyNr;
    private final boolean teamStatistic;
    private final boolean homeTeam;
    private final Map<EventType, Double> counts = new EnumMap<>(EventType.class);
    private int gamesPlayed;
    private double timePlayed;
    private boolean inStartingLineup;
    private boolean inClosingingLineup;

    public StatisticsRow(Long playerId, String playerName, String jerseyNr, boolean teamStatistic, boolean homeTeam) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.jerseyNr = jerseyNr;
        this.teamStatistic = teamStatistic;
        this.homeTeam = homeTeam;
    }

    public StatisticsRow(StatisticsRow other) {
        this(other.playerId, other.playerName, other.jerseyNr, other.teamStatistic, other.homeTeam);
        this.counts.putAll(other.counts);
        this.gamesPlayed = other.gamesPlayed;
        this.timePlayed = other.timePlayed;
        this.inStartingLineup = other.inStartingLineup;
        this.inClosingingLineup = other.inClosingingLineup;
    }

    /**
     * Null for a team row.
     */
    public Long getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getJerseyNr() {
        return jerseyNr;
    }

    public boolean isTeamStatistic() {
        return teamStatistic;
    }

    public boolean isHomeTeam() {
        return homeTeam;
    }

    public int getGamesPlayed() {
        return gamesPlayed;
    }

    public void setGamesPlayed(int gamesPlayed) {
        this.gamesPlayed = gamesPlayed;
    }

    /**
     * Seconds.
     */
    public double getTimePlayed() {
        return timePlayed;
    }

    public void addTimePlayed(int seconds) {
        this.timePlayed += seconds;
    }

    public double getCount(EventType eventType) {
        Double count = counts.get(eventType);
        return count == null ? 0 : count;
    }

    public void addCount(EventType eventType, double n) {
        counts.put(eventType, getCount(eventType) + n);
    }

    /**
     * The points of the made shots.
     */
    public double getPoints() {
        return 3 * getCount(EventType.Score3) + 2 * getCount(EventType.Score2) + getCount(EventType.Score1);
    }

    /**
     * The types that have a count, in declaration order.
     */
    public List<EventType> getOccuredEventtypes() {
        return new ArrayList<>(counts.keySet());
    }

    /**
     * Turns totals into averages, e.g. per game or per X minutes. A divisor of 0 or less leaves the
     * row as it is.
     */
    public void divide(double divisor) {
        if (divisor <= 0) {
            return;
        }
        for (Map.Entry<EventType, Double> entry : counts.entrySet()) {
            entry.setValue(entry.getValue() / divisor);
        }
        timePlayed /= divisor;
    }

    public boolean isInStartingLineup() {
        return inStartingLineup;
    }

    public void setInStartingLineup(boolean inStartingLineup) {
        this.inStartingLineup = inStartingLineup;
    }

    public boolean isInClosingingLineup() {
        return inClosingingLineup;
    }

    public void setInClosingingLineup(boolean inClosingingLineup) {
        this.inClosingingLineup = inClosingingLineup;
    }
}
