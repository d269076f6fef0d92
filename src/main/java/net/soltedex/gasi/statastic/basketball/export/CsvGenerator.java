/*
 * Writes the statistics table as CSV, with the Generator base class supplying the headers, the row
 * order and the cells. This class only escapes the cells and joins them into lines. The
 * constructor passes empty strings for the four text parameters of the base constructor. toCsvLine
 * is shared with CsvEventGenerator, so both exports quote cells the same way.
 */
package net.soltedex.gasi.statastic.basketball.export;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;

/**
 * The statistics table as CSV: a header line, then one line per row, cells separated by ';'.
 */
public class CsvGenerator extends Generator {

    private static final String SEPARATOR = ";";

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
    private static String escapeCsv(String cell) {
        // A null cell becomes an empty cell, so the line keeps its column count.
        if (cell == null) {
            return "";
        }
        // For example, a;b is written as "a;b" in quotes, and x"y as "x""y" with the inner quote
        // doubled, so a reader keeps each as one cell.
        if (cell.contains(SEPARATOR) || cell.contains("\"") || cell.contains("\n")) {
            return "\"" + cell.replace("\"", "\"\"") + "\"";
        }
        return cell;
    }

    /**
     * The cells as one CSV line, ended by a line break.
     */
    static String toCsvLine(List<String> cells) {
        List<String> escaped = new ArrayList<>();
        for (String cell : cells) {
            escaped.add(escapeCsv(cell));
        }
        // Every line ends with \n; an empty list gives just a line break.
        return String.join(SEPARATOR, escaped) + "\n";
    }

    @Override
    public String generate(
            Collection<StatisticsRow> homeTeamStatistics,
            Collection<StatisticsRow> awayTeamStatistics,
            StatisticsRow awayTeamAggregated,
            StatisticsRow homeTeamAggregated) {
        StringBuilder ret = new StringBuilder(getHeaderText());
        // Appends one line per row, in the order the base class returns, after the header.
        for (StatisticsRow row : getRowsOrdered(homeTeamStatistics, awayTeamStatistics, awayTeamAggregated, homeTeamAggregated, true)) {
            ret.append(toCsvLine(getCells(row)));
        }
        return ret.toString();
    }

    @Override
    public String getHeaderText() {
        // Header cells go through the same escaping as the data cells.
        return toCsvLine(getHeaders());
    }
}
