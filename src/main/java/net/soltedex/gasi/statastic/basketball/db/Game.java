/*
 * Holds one game's teams, clock, score, flags and lineups in memory, as GameDataSource reads them
 * from and writes them to the game table. The clock is a zero-based period index plus the seconds
 * passed in that period. The derived game times add up period lengths, where the last
 * overtimePeriodCount of the periodCount periods use the overtime length instead of the regular
 * one. addGametimeSecond advances the clock and gotoPeriodIndex switches periods. Lineups are kept
 * as CSV texts of player ids, which Helper converts to and from lists.
 */
package net.soltedex.gasi.statastic.basketball.db;

import java.util.Date;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.PlayerListEntry;
import net.soltedex.gasi.statastic.basketball.tools.DtsHelper;
import net.soltedex.gasi.statastic.basketball.tools.Helper;

/**
 * One game. The period count includes the overtime periods that were added. Whether the clock is
 * paused is not stored: a loaded game starts paused.
 */
public class Game {

    /**
     * Minute precision. GameDataSource stores creation dates as this text, and its text order
     * matches time order.
     */
    public static final String CREATION_DATE_PATTERN = "yyyy-MM-dd HH:mm";

    private long id;
    private long homeTeamId;
    private long awayTeamId;
    private long myTeamId;
    private Date creationDate;
    /**
     * Includes the overtime periods, so the regular periods are indexes 0 to periodCount -
     * overtimePeriodCount - 1.
     */
    private int periodCount;
    private int periodDurationSeconds;
    /**
     * Seconds passed in the period at currentPeriodIndex. addGametimeSecond does not stop at the
     * period end, so this can exceed the period length.
     */
    private int periodTimePassedSeconds;
    /**
     * Zero-based: the time sums treat every index below it as a finished period.
     */
    private int currentPeriodIndex;
    private int scoreHome;
    private int scoreAway;
    private boolean open = true;
    private boolean archived;
    /**
     * Starts true and is not written by GameDataSource, so every loaded game starts paused.
     */
    private boolean paused = true;
    private String scoresPerPeriod;
    private String firestoreGameDocId;
    private int overtimePeriodCount;
    private int overtimePeriodDurationSeconds;
    private boolean includeInSaisonStats = true;
    /**
     * Stored text for the game list. It is set from outside and is not derived here from the
     * clock.
     */
    private String periodAndTimeFormatted;
    private String contractor = "";
    private String location = "";
    private int defaultNrOfPlayersOnField;
    /**
     * Null until set. When GameDataSource loads a game with a null starting home lineup, it fills
     * both starting lineups from the game's first event that has a home lineup.
     */
    private String startingHomePlayerIdsCSV;
    private String closingHomePlayerIdsCSV;
    private String startingAwayPlayerIdsCSV;
    private String closingAwayPlayerIdsCSV;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getHomeTeamId() {
        return homeTeamId;
    }

    public void setHomeTeamId(long homeTeamId) {
        this.homeTeamId = homeTeamId;
    }

    public long getAwayTeamId() {
        return awayTeamId;
    }

    public void setAwayTeamId(long awayTeamId) {
        this.awayTeamId = awayTeamId;
    }

    public long getMyTeamId() {
        return myTeamId;
    }

    public void setMyTeamId(long myTeamId) {
        this.myTeamId = myTeamId;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getCreationDateFormatted() {
        return DtsHelper.format(null, creationDate, CREATION_DATE_PATTERN);
    }

    public int getPeriodCount() {
        return periodCount;
    }

    public void setPeriodCount(int periodCount) {
        this.periodCount = periodCount;
    }

    public int getPeriodDurationSeconds() {
        return periodDurationSeconds;
    }

    public void setPeriodDurationSeconds(int periodDurationSeconds) {
        this.periodDurationSeconds = periodDurationSeconds;
    }

    public int getOvertimePeriodCount() {
        return overtimePeriodCount;
    }

    public void setOvertimePeriodCount(int overtimePeriodCount) {
        this.overtimePeriodCount = overtimePeriodCount;
    }

    public int getOvertimePeriodDurationSeconds() {
        return overtimePeriodDurationSeconds;
    }

    public void setOvertimePeriodDurationSeconds(int overtimePeriodDurationSeconds) {
        this.overtimePeriodDurationSeconds = overtimePeriodDurationSeconds;
    }

    public int getPeriodTimePassedSeconds() {
        return periodTimePassedSeconds;
    }

    public void setPeriodTimePassedSeconds(int periodTimePassedSeconds) {
        this.periodTimePassedSeconds = periodTimePassedSeconds;
    }

    public int getCurrentPeriodIndex() {
        return currentPeriodIndex;
    }

    public void setCurrentPeriodIndex(int currentPeriodIndex) {
        this.currentPeriodIndex = currentPeriodIndex;
    }

    /**
     * Moves to another period with its clock at 0. Going to the current period keeps its clock.
     */
    public void gotoPeriodIndex(int periodIndex) {
        // Example: at index 1 with 300 s passed, gotoPeriodIndex(1) keeps the 300, while
        // gotoPeriodIndex(2) moves on and resets the clock to 0.
        if (periodIndex != currentPeriodIndex) {
            currentPeriodIndex = periodIndex;
            periodTimePassedSeconds = 0;
        }
    }

    public boolean isOvertimeActive() {
        // Example: with 5 periods of which 1 is overtime, indexes 4 and up are overtime. With no
        // overtime the first test fails, so no index counts.
        return overtimePeriodCount > 0 && currentPeriodIndex >= periodCount - overtimePeriodCount;
    }

    /**
     * The length of the given period: overtime periods have their own.
     */
    int getPeriodDurationSeconds(int periodIndex) {
        // Uses the same test as isOvertimeActive, but for any index. Example: periodCount 5,
        // overtimePeriodCount 1, durations 600 and 300: index 3 gives 600 and index 4 gives 300.
        return (overtimePeriodCount > 0 && periodIndex >= periodCount - overtimePeriodCount) ? overtimePeriodDurationSeconds : periodDurationSeconds;
    }

    public int getPeriodTimeLeftSeconds() {
        // Clamped at 0 because periodTimePassedSeconds may run past the period length.
        return Math.max(0, getPeriodDurationSeconds(currentPeriodIndex) - periodTimePassedSeconds);
    }

    /**
     * Seconds played in the whole game: the finished periods plus the current one.
     */
    public int getGametimePassedSeconds() {
        // Example with 600 s periods: at index 2 with 45 s passed, the result is 600 + 600 + 45 =
        // 1245.
        int seconds = periodTimePassedSeconds;
        for (int i = 0; i < currentPeriodIndex; i++) {
            seconds += getPeriodDurationSeconds(i);
        }
        return seconds;
    }

    /**
     * 0 once the last period has run out.
     */
    public int getGameTimeLeftSeconds() {
        // Example with 4 periods of 600 s: at index 1 with 100 s passed, the result is 500 + 600 +
        // 600 = 1700. In the last period the loop adds nothing, so only the clamped current period
        // time is left.
        int seconds = getPeriodTimeLeftSeconds();
        for (int i = currentPeriodIndex + 1; i < periodCount; i++) {
            seconds += getPeriodDurationSeconds(i);
        }
        return seconds;
    }

    /**
     * One clock tick.
     *
     * @return the seconds left in the period, 0 or less when it has ended
     */
    public int addGametimeSecond() {
        // No end check here. The caller reads the return value: in a 600 s period with 599 s
        // passed, this tick returns 0, and further ticks return negative values.
        periodTimePassedSeconds++;
        return getPeriodDurationSeconds(currentPeriodIndex) - periodTimePassedSeconds;
    }

    public int getScoreHome() {
        return scoreHome;
    }

    public void setScoreHome(int scoreHome) {
        this.scoreHome = scoreHome;
    }

    public void addScoreHome(int points) {
        // Changes the in-memory score only. The table changes when GameDataSource.updateGame
        // writes the game.
        this.scoreHome += points;
    }

    public int getScoreAway() {
        return scoreAway;
    }

    public void setScoreAway(int scoreAway) {
        this.scoreAway = scoreAway;
    }

    public void addScoreAway(int points) {
        this.scoreAway += points;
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

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getScoresPerPeriod() {
        return scoresPerPeriod;
    }

    public void setScoresPerPeriod(String scoresPerPeriod) {
        this.scoresPerPeriod = scoresPerPeriod;
    }

    public String getFirestoreGameDocId() {
        return firestoreGameDocId;
    }

    public void setFirestoreGameDocId(String firestoreGameDocId) {
        this.firestoreGameDocId = firestoreGameDocId;
    }

    public boolean getIncludeInSaisonStats() {
        return includeInSaisonStats;
    }

    public void setIncludeInSaisonStats(boolean includeInSaisonStats) {
        this.includeInSaisonStats = includeInSaisonStats;
    }

    public String getPeriodAndTimeFormatted() {
        return periodAndTimeFormatted;
    }

    public void setPeriodAndTimeFormatted(String periodAndTimeFormatted) {
        this.periodAndTimeFormatted = periodAndTimeFormatted;
    }

    public String getContractor() {
        return contractor;
    }

    public void setContractor(String contractor) {
        this.contractor = contractor;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getDefaultNrOfPlayersOnField() {
        return defaultNrOfPlayersOnField;
    }

    public void setDefaultNrOfPlayersOnField(int defaultNrOfPlayersOnField) {
        this.defaultNrOfPlayersOnField = defaultNrOfPlayersOnField;
    }

    public String getStartingHomePlayerIdsCSV() {
        return startingHomePlayerIdsCSV;
    }

    public void setStartingHomePlayerIdsCSV(String startingHomePlayerIdsCSV) {
        this.startingHomePlayerIdsCSV = startingHomePlayerIdsCSV;
    }

    public List<Long> getStartingHomePlayerIds() {
        // Parses the stored text through Helper on each call, so the list follows later setter
        // calls.
        return Helper.getPlayerIdsCsvAsList(startingHomePlayerIdsCSV);
    }

    public String getClosingHomePlayerIdsCSV() {
        return closingHomePlayerIdsCSV;
    }

    public void setClosingHomePlayerIdsCSV(String closingHomePlayerIdsCSV) {
        this.closingHomePlayerIdsCSV = closingHomePlayerIdsCSV;
    }

    public List<Long> getClosingHomePlayerIds() {
        return Helper.getPlayerIdsCsvAsList(closingHomePlayerIdsCSV);
    }

    public void setClosingHomePlayerIds(List<PlayerListEntry> players) {
        // Turns the players into their ids and then into the same CSV text that the id-list
        // getters parse.
        this.closingHomePlayerIdsCSV = Helper.getPlayerIdsAsCSV(Helper.getPlayerIds(players));
    }

    public String getStartingAwayPlayerIdsCSV() {
        return startingAwayPlayerIdsCSV;
    }

    public void setStartingAwayPlayerIdsCSV(String startingAwayPlayerIdsCSV) {
        this.startingAwayPlayerIdsCSV = startingAwayPlayerIdsCSV;
    }

    public List<Long> getStartingAwayPlayerIds() {
        return Helper.getPlayerIdsCsvAsList(startingAwayPlayerIdsCSV);
    }

    public String getClosingAwayPlayerIdsCSV() {
        return closingAwayPlayerIdsCSV;
    }

    public void setClosingAwayPlayerIdsCSV(String closingAwayPlayerIdsCSV) {
        this.closingAwayPlayerIdsCSV = closingAwayPlayerIdsCSV;
    }

    public List<Long> getClosingAwayPlayerIds() {
        return Helper.getPlayerIdsCsvAsList(closingAwayPlayerIdsCSV);
    }

    public void setClosingAwayPlayerIds(List<PlayerListEntry> players) {
        this.closingAwayPlayerIdsCSV = Helper.getPlayerIdsAsCSV(Helper.getPlayerIds(players));
    }
}
