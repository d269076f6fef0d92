package net.soltedex.gasi.statastic.basketball.export.columns;

import java.util.List;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;
import net.soltedex.gasi.statastic.basketball.export.StatisticsRow;

/**
 * The count of one event type.
 */
public class SimpleColumn extends Column {

    private final EventType eventType;

    public SimpleColumn(ColumnIdentifier identifier, String header, String headerShort, EventType eventType) {
        super(identifier, header, headerShort);
        this.eventType = eventType;
    }

    @Override
    public double getValue(StatisticsRow row) {
        return row.getCount(eventType);
    }

    @Override
    public boolean isReportable(List<EventType> occuredEventtypes) {
        return occuredEventtypes.contains(eventType);
    }
}
