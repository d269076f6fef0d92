package net.soltedex.gasi.statastic.basketball.db;

import android.text.TextUtils;

import java.util.Date;

/**
 * A named span of dates, optionally of one league, over which a team's games are summed up.
 */
public class Season {

    public static final long NO_LEAGUE_ID = -200;

    private long id = -1;
    private String name;
    private Date dateFrom;
    private Date dateTo;
    private long leagueId = NO_LEAGUE_ID;

    /**
     * -1 while the season is not saved.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Takes defaultName when name is blank.
     */
    public void setName(String name, String defaultName) {
        this.name = (name == null || TextUtils.isEmpty(name.trim())) ? defaultName : name;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * NO_LEAGUE_ID when the season spans all leagues.
     */
    public long getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(long leagueId) {
        this.leagueId = leagueId;
    }
}
