/*
 * Holds a fixed season and team pair together with three game counters that a caller fills through
 * the setters after construction.
 */
package net.soltedex.gasi.statastic.basketball;

import net.soltedex.gasi.statastic.basketball.db.Season;
import net.soltedex.gasi.statastic.basketball.db.Team;

/**
 * One team of a season with its won, drawn and lost games.
 */
public class TeamSeasonListEntry {

    private final Season season;
    private final Team team;
    /**
     * The counters start at 0 rather than null, so an entry for a team without games reads as 0
     * wins, 0 draws and 0 losses; a setter given null replaces that.
     */
    private Long gamesWon = 0L;
    private Long gamesDraw = 0L;
    private Long gamesLost = 0L;

    public TeamSeasonListEntry(Season season, Team team) {
        this.season = season;
        this.team = team;
    }

    public Season getSeason() {
        return season;
    }

    public Team getTeam() {
        return team;
    }

    public Long getGamesWon() {
        return gamesWon;
    }

    public void setGamesWon(Long gamesWon) {
        this.gamesWon = gamesWon;
    }

    public Long getGamesDraw() {
        return gamesDraw;
    }

    public void setGamesDraw(Long gamesDraw) {
        this.gamesDraw = gamesDraw;
    }

    public Long getGamesLost() {
        return gamesLost;
    }

    public void setGamesLost(Long gamesLost) {
        this.gamesLost = gamesLost;
    }
}
