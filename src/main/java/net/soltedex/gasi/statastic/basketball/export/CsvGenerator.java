package net.soltedex.gasi.statastic.basketball.export;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.columns.Column;

/**
 * The statistics table as CSV: a header line, then one line per row, cells separated by ';'.
 */
public class CsvGenerator extends Generator {

    static final String SEPARATOR = ";";

    public CsvGenerator(
            Context context,
            boolean showOnlyShortHeaders,
            int quarterIndex,
            String scoresPerPeriod,
            boolean myTeamIsHomeTeam,
            List<EventType> occuredEventtypes,
            List<ColumnIdentifier> columnsToReport) {
        super(context, showOnlyShortHeaders, quarterIndex, scoresPerPeriod, myTeamIsHomeTeam, occuredEventtypes,
                "", "", "", "", columnsToReport);
    }

    /**
     * Quotes a cell that holds the separator, a quote or a line break.
     */
    static String escapeCsv(String cell) {
        if (cell == null) {
            return "";
        }
        if (cell.contains(SEPARATOR) || cell.contains("\"") || cell.contains("\n")) {
            return "\"" + cell.replace("\"", "\"\"") + "\"";
        }
        return cell;
    }

    @Override
    public String generate(
            Collection<StatisticsRow> homeTeamStatistics,
            Collection<StatisticsRow> awayTeamStatistics,
            StatisticsRow homeTeamAggregated,
            StatisticsRow awayTeamAggregated) {
        StringBuilder ret = new StringBuilder(getHeaderText());
        for (StatisticsRow row : getRowsOrdered(homeTeamStatistics, awayTeamStatistics, homeTeamAggregated, awayTeamAggregated, true)) {
            String separator = "";
            for (Column column : getColumnsToReportOrdered()) {
                ret.append(separator).append(escapeCsv(column.getStringValue(row)));
                separator = SEPARATOR;
            }
            ret.append("\n");
        }
        return ret.toString();
    }

    @Override
    public String getHeaderText() {
        StringBuilder ret = new StringBuilder();
        String separator = "";
        for (Column column : getColumnsToReportOrdered()) {
            ret.append(separator).append(escapeCsv(showOnlyShortHeaders ? column.getHeaderShort(true, false) : column.getHeader(true, false)));
            separator = SEPARATOR;
        }
        return ret.append("\n").toString();
    }
}
