/*
 * Counts a single event type by passing it as the only type to SummingColumn, which does all the
 * work.
 */
package net.soltedex.gasi.statastic.basketball.export.columns;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;

/**
 * The count of one event type.
 */
public class SimpleColumn extends SummingColumn {

    public SimpleColumn(ColumnIdentifier identifier, String header, String headerShort, EventType eventType) {
        super(identifier, header, headerShort, eventType);
    }
}
