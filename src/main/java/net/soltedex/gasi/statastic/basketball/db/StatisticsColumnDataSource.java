/*
 * Keeps the user's order of the statistics table columns: each row holds a ColumnIdentifier name
 * and an order index. open() must run before the two methods, which share the database it sets.
 * Reading turns stored names back into enum constants. Writing only changes the index of a row
 * that already exists.
 */
package net.soltedex.gasi.statastic.basketball.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;

/**
 * Reads and writes the order of the statistics columns.
 */
public class StatisticsColumnDataSource {

    private final MySQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public StatisticsColumnDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The columns in the user's order; names that are no column any more are left out.
     */
    public List<ColumnIdentifier> getAllIdentifiersOrdered() {
        List<ColumnIdentifier> identifiers = new ArrayList<>();
        // Reads only the name column, so getString(0) below is that name. Rows with equal order
        // indexes fall back to id order.
        try (Cursor cursor = database.query(MySQLiteHelper.TABLE_STATISTICS_COLUMN, new String[]{MySQLiteHelper.COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME},
                null, null, null, null, MySQLiteHelper.COLUMN_STATISTICS_COLUMN_ORDER_INDEX + ", " + MySQLiteHelper.COLUMN_ID)) {
            while (cursor.moveToNext()) {
                // Searches all constants for each row. A stored name with no matching constant
                // adds nothing, and a name stored in two rows appears twice in the result.
                for (ColumnIdentifier identifier : ColumnIdentifier.values()) {
                    if (identifier.toString().equals(cursor.getString(0))) {
                        identifiers.add(identifier);
                    }
                }
            }
        }
        return identifiers;
    }

    public void updateStatisticsColumn(ColumnIdentifier identifier, int orderIndex) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_STATISTICS_COLUMN_ORDER_INDEX, orderIndex);
        // Matches by name and never inserts, so an identifier without a row still has none
        // afterwards and stays out of getAllIdentifiersOrdered.
        database.update(MySQLiteHelper.TABLE_STATISTICS_COLUMN, values, MySQLiteHelper.COLUMN_STATISTICS_COLUMN_IDENTIFIER_NAME + " = ?", new String[]{identifier.toString()});
    }
}
