/*
 * Sorts statistics rows by one column's value, highest first, and rows with equal values by player
 * name, ignoring case.
 */
package net.soltedex.gasi.statastic.basketball;

import java.util.Comparator;

import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;
import net.soltedex.gasi.statastic.basketball.export.StatisticsRow;
import net.soltedex.gasi.statastic.basketball.export.columns.Column;

/**
 * Orders statistics rows by the value of one column, highest first; equal values by name.
 */
public class StatisticsRowComparator implements Comparator<StatisticsRow> {

    private final Column column;

    public StatisticsRowComparator(ColumnIdentifier columnIdentifier) {
        this.column = Column.create(columnIdentifier, "", "");
    }

    @Override
    public int compare(StatisticsRow row1, StatisticsRow row2) {
        // Arguments are swapped for descending order; e.g. 12 against 8 gives -1, so the row with
        // 12 comes first.
        int result = Double.compare(column.getValue(row2), column.getValue(row1));
        if (result == 0) {
            // String.valueOf turns a null name into "null", so the comparison does not throw.
            result = String.valueOf(row1.getPlayerName()).compareToIgnoreCase(String.valueOf(row2.getPlayerName()));
        }
        return result;
    }
}
