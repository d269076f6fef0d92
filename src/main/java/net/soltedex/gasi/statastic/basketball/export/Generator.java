package net.soltedex.gasi.statastic.basketball.export;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.columns.Column;

/**
 * Base of the statistics outputs (HTML, CSV, image). The table columns follow the user's stored
 * order; columns whose event types did not occur are left out, and so is the games-played count
 * unless it is switched on.
 */
public abstract class Generator {

    protected final Context context;
    protected final boolean showOnlyShortHeaders;
    protected final int quarterIndex;
    protected String scoresPerPeriod;
    protected final boolean myTeamIsHomeTeam;
    protected final List<EventType> occuredEventtypes;
    protected final String coachesHomeTeam;
    protected final String coachesAwayTeam;
    protected final String gameContractor;
    protected final String gameLocation;
    protected String hometeamLogoLocalUri;
    protected String awayteamLogoLocalUri;

    private final List<Column> columns = new ArrayList<>();
    private boolean showGamesPlayedCount = false;

    public Generator(
            Context context,
            boolean showOnlyShortHeaders,
            int quarterIndex,
            String scoresPerPeriod,
            boolean myTeamIsHomeTeam,
            List<EventType> occuredEventtypes,
            String coachesHomeTeam,
            String coachesAwayTeam,
            String gameContractor,
            String gameLocation,
            List<ColumnIdentifier> columnsToReport) {
        this.context = context;
        this.showOnlyShortHeaders = showOnlyShortHeaders;
        this.quarterIndex = quarterIndex;
        this.scoresPerPeriod = scoresPerPeriod;
        this.myTeamIsHomeTeam = myTeamIsHomeTeam;
        this.occuredEventtypes = occuredEventtypes;
        this.coachesHomeTeam = coachesHomeTeam;
        this.coachesAwayTeam = coachesAwayTeam;
        this.gameContractor = gameContractor;
        this.gameLocation = gameLocation;

        // the short headers are listed in the declaration order of ColumnIdentifier
        String[] headersShort = context.getResources().getStringArray(R.array.column_headers_short);
        for (ColumnIdentifier identifier : columnsToReport) {
            Column column = Column.create(identifier, context.getString(identifier.columnNameStringResId), headersShort[identifier.ordinal()]);
            if (column.isReportable(occuredEventtypes)) {
                columns.add(column);
            }
        }
    }

    public abstract String generate(
            Collection<StatisticsRow> homeTeamStatistics,
            Collection<StatisticsRow> awayTeamStatistics,
            StatisticsRow awayTeamAggregated,
            StatisticsRow homeTeamAggregated);

    public abstract String getHeaderText();

    public Iterable<Column> getColumnsToReportOrdered() {
        List<Column> ret = new ArrayList<>();
        for (Column column : columns) {
            if (showGamesPlayedCount || column.getIdentifier() != ColumnIdentifier.GamesPlayed) {
                ret.add(column);
            }
        }
        return ret;
    }

    /**
     * The plain-text headers of the reported columns, short or long as chosen.
     */
    protected List<String> getHeaders() {
        List<String> headers = new ArrayList<>();
        for (Column column : getColumnsToReportOrdered()) {
            headers.add(showOnlyShortHeaders ? column.getHeaderShort(true, false) : column.getHeader(true, false));
        }
        return headers;
    }

    /**
     * The plain-text cells of a row in the reported columns.
     */
    protected List<String> getCells(StatisticsRow row) {
        List<String> cells = new ArrayList<>();
        for (Column column : getColumnsToReportOrdered()) {
            cells.add(column.getStringValue(row));
        }
        return cells;
    }

    /**
     * 0-based position of the column in the reported columns, -1 when it is not reported.
     */
    public int getOrderedColumnIndex(ColumnIdentifier identifier) {
        int index = 0;
        for (Column column : getColumnsToReportOrdered()) {
            if (column.getIdentifier() == identifier) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * The rows of the table: each team's players followed by its totals, home team first. Without
     * the other team's players only the players of my team are listed.
     */
    protected List<StatisticsRow> getRowsOrdered(
            Collection<StatisticsRow> homeTeamStatistics,
            Collection<StatisticsRow> awayTeamStatistics,
            StatisticsRow awayTeamAggregated,
            StatisticsRow homeTeamAggregated,
            boolean withOtherTeamsPlayers) {
        List<StatisticsRow> rows = new ArrayList<>();
        if (withOtherTeamsPlayers || myTeamIsHomeTeam) {
            rows.addAll(homeTeamStatistics);
        }
        if (homeTeamAggregated != null) {
            rows.add(homeTeamAggregated);
        }
        if (withOtherTeamsPlayers || !myTeamIsHomeTeam) {
            rows.addAll(awayTeamStatistics);
        }
        if (awayTeamAggregated != null) {
            rows.add(awayTeamAggregated);
        }
        return rows;
    }

    public void setHometeamLogoLocalUri(String hometeamLogoLocalUri) {
        this.hometeamLogoLocalUri = hometeamLogoLocalUri;
    }

    public void setAwayteamLogoLocalUri(String awayteamLogoLocalUri) {
        this.awayteamLogoLocalUri = awayteamLogoLocalUri;
    }

    public void setShowGamesPlayedCount(boolean showGamesPlayedCount) {
        this.showGamesPlayedCount = showGamesPlayedCount;
    }
}
