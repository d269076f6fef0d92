/*
 * Immutable holder for one season's id, name and date range, filled once through the constructor
 * and read through getters for the main menu's list.
 */
package net.soltedex.gasi.statastic.basketball;

import java.util.Date;

/**
 * A season as the main menu lists it.
 */
public class SeasonSelectionItemdata {

    private final long seasonId;
    private final String seasonName;
    private final Date dateFrom;
    private final Date dateTo;

    /**
     * Dates are taken as given, with no check for null or order.
     */
    public SeasonSelectionItemdata(long seasonId, String seasonName, Date dateFrom, Date dateTo) {
        this.seasonId = seasonId;
        this.seasonName = seasonName;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    public long getSeasonId() {
        return seasonId;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }
}
