/*
 * Loads and stores, through the SQLite helper, which event type each button of the recording
 * screen records. open() must be called before getAllAssignments or updateAssignment, because both
 * use the database handle it sets, and close() closes the helper. Stored type names are turned
 * back into EventType values by EventDataSource.toEventType, and unknown names fall back to
 * NoEvent.
 */
package net.soltedex.gasi.statastic.basketball.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;

/**
 * Reads and writes which event type each button of the recording screen records.
 */
public class EventbuttonAssignmentDataSource {

    private final MySQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public EventbuttonAssignmentDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * All buttons in the order they were seeded. A stored name that is no event type any more reads
     * as NoEvent.
     */
    public List<EventbuttonAssignment> getAllAssignments() {
        List<EventbuttonAssignment> assignments = new ArrayList<>();
        // Ordering by the row id gives the seeded order. Column 0 is the button id and column 1
        // the type name, which matches the index reads below.
        try (Cursor cursor = database.query(MySQLiteHelper.TABLE_EVENTBUTTON_ASSIGNMENT,
                new String[]{MySQLiteHelper.COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID, MySQLiteHelper.COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME},
                null, null, null, null, MySQLiteHelper.COLUMN_ID)) {
            while (cursor.moveToNext()) {
                EventType eventType = EventDataSource.toEventType(cursor.getString(1));
                assignments.add(new EventbuttonAssignment(cursor.getString(0), eventType == null ? EventType.NoEvent : eventType));
            }
        }
        return assignments;
    }

    public void updateAssignment(String buttonId, EventType eventType) {
        ContentValues values = new ContentValues();
        // The enum constant's name is stored, so renaming an EventType constant makes old rows
        // read as NoEvent. A button id with no row updates nothing and raises no error.
        values.put(MySQLiteHelper.COLUMN_EVENTBUTTON_ASSIGNMENT_EVENTTYPE_NAME, eventType.name());
        database.update(MySQLiteHelper.TABLE_EVENTBUTTON_ASSIGNMENT, values, MySQLiteHelper.COLUMN_EVENTBUTTON_ASSIGNMENT_BUTTONID + " = ?", new String[]{buttonId});
    }
}
