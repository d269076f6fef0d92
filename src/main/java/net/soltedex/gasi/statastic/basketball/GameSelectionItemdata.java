package net.soltedex.gasi.statastic.basketball;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A game as the main menu lists it, with the seasons the list shows next to it: above it those
 * that end after it and before the next newer listed game, below it (oldest game only) those that
 * end before every game.
 */
public class GameSelectionItemdata {

    private final long gameID;
    private final String homeTeamName;
    private final String awayTeamName;
    private final int scoreHome;
    private final int scoreAway;
    private final Date creationDate;
    private final String periodAndTimeFormatted;
    private final int gameTimeLeftSeconds;
    private final boolean archived;
    private boolean open;
    private final List<SeasonSelectionItemdata> seasonsBefore = new ArrayList<>();
    private final List<SeasonSelectionItemdata> seasonsAfter = new ArrayList<>();

    public GameSelectionItemdata(long gameID, String homeTeamName, String awayTeamName, int scoreHome, int scoreAway, Date creationDate, String periodAndTimeFormatted, int gameTimeLeftSeconds, boolean open, boolean archived) {
        this.gameID = gameID;
        this.homeTeamName = homeTeamName;
        this.awayTeamName = awayTeamName;
        this.scoreHome = scoreHome;
        this.scoreAway = scoreAway;
        this.creationDate = creationDate;
        this.periodAndTimeFormatted = periodAndTimeFormatted;
        this.gameTimeLeftSeconds = gameTimeLeftSeconds;
        this.open = open;
        this.archived = archived;
    }

    public long getGameID() {
        return gameID;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public int getScoreHome() {
        return scoreHome;
    }

    public int getScoreAway() {
        return scoreAway;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getPeriodAndTimeFormatted() {
        return periodAndTimeFormatted;
    }

    public int getGameTimeLeftSeconds() {
        return gameTimeLeftSeconds;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isArchived() {
        return archived;
    }

    /**
     * The seasons shown above this game, newest first.
     */
    public List<SeasonSelectionItemdata> getSeasonsBefore() {
        return seasonsBefore;
    }

    /**
     * The seasons shown below this game, newest first.
     */
    public List<SeasonSelectionItemdata> getSeasonsAfter() {
        return seasonsAfter;
    }
}
