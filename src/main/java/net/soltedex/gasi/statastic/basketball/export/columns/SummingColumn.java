/*
 * For each row, adds up the counts of the event types given to the constructor. The column is
 * reportable when any of those types occurred.
 */
package net.soltedex.gasi.statastic.basketball.export.columns;

import java.util.List;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;
import net.soltedex.gasi.statastic.basketball.export.StatisticsRow;

/**
 * The sum of the counts of several event types, e.g. offensive and defensive rebounds.
 */
public class SummingColumn extends Column {

    private final EventType[] eventTypes;

    /**
     * The varargs array is stored as passed; SimpleColumn passes exactly one type.
     */
    public SummingColumn(ColumnIdentifier identifier, String header, String headerShort, EventType... eventTypes) {
        super(identifier, header, headerShort);
        this.eventTypes = eventTypes;
    }

    @Override
    public double getValue(StatisticsRow row) {
        return sum(row, eventTypes);
    }

    @Override
    public boolean isReportable(List<EventType> occuredEventtypes) {
        return anyOccurred(occuredEventtypes, eventTypes);
    }
}
