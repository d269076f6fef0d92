/*
 * Maps the league table to League objects. createLeague inserts a name with a formatted creation
 * date and reads the row back, updateLeague writes the name and default player count by id, and
 * deleteLeague removes memberships before the league. Every read goes through getLeagues, which
 * builds Leagues from a cursor in name order. open must run before any other call, because it
 * assigns the database field.
 */
package net.soltedex.gasi.statastic.basketball.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.tools.DtsHelper;

/**
 * Reads and writes the league table.
 */
public class LeagueDataSource {

    private final MySQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public LeagueDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * A new league with the default number of players on field.
     */
    public League createLeague(String name) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_LEAGUE_NAME, name);
        // The creation date uses Game's pattern. The default player count is not written here, so
        // the row gets the column's own default.
        values.put(MySQLiteHelper.COLUMN_LEAGUE_CREATION_DATE, DtsHelper.format(null, new Date(), Game.CREATION_DATE_PATTERN));
        long id = database.insertOrThrow(MySQLiteHelper.TABLE_LEAGUE, null, values);
        // Reading the row back returns what was actually stored, including the column defaults.
        return getLeagueByID(id);
    }

    /**
     * The leagues ordered by name.
     */
    public List<League> getAllLeagues() {
        // A null selection with null args selects every row.
        return getLeagues(null, null);
    }

    /**
     * Null when there is no such league.
     */
    public League getLeagueByID(long id) {
        List<League> leagues = getLeagues(MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        // Only the first match is returned, and null when there is none.
        return leagues.isEmpty() ? null : leagues.get(0);
    }

    public void updateLeague(League league) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_LEAGUE_NAME, league.getName());
        values.put(MySQLiteHelper.COLUMN_LEAGUE_DEFAULT_NR_OF_PLAYERS_ON_FIELD, league.getDefaultNrOfPlayersOnField());
        // No row changes when no league has this id. The creation date is never rewritten.
        database.update(MySQLiteHelper.TABLE_LEAGUE, values, MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(league.getId())});
    }

    /**
     * Deletes the league and its team memberships; the teams stay.
     */
    public void deleteLeague(long leagueId) {
        String[] args = new String[]{String.valueOf(leagueId)};
        // Memberships are removed first, so none are left pointing at a removed league.
        database.delete(MySQLiteHelper.TABLE_TEAM_2_LEAGUE, MySQLiteHelper.COLUMN_TEAM_2_LEAGUE_LEAGUE_ID + " = ?", args);
        database.delete(MySQLiteHelper.TABLE_LEAGUE, MySQLiteHelper.COLUMN_ID + " = ?", args);
    }

    private List<League> getLeagues(String selection, String[] selectionArgs) {
        List<League> leagues = new ArrayList<>();
        // Names sort case-insensitively, and the id breaks ties between equal names. For example,
        // "alpha" comes before "Beta", and "Beta" (id 3) comes before "beta" (id 7).
        try (Cursor cursor = database.query(MySQLiteHelper.TABLE_LEAGUE, null, selection, selectionArgs, null, null,
                MySQLiteHelper.COLUMN_LEAGUE_NAME + " collate nocase, " + MySQLiteHelper.COLUMN_ID)) {
            while (cursor.moveToNext()) {
                League league = new League();
                // All columns are selected, so getColumnIndexOrThrow fails only if the table lacks
                // one of them.
                league.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_ID)));
                league.setName(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_LEAGUE_NAME)));
                league.setDefaultNrOfPlayersOnField(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_LEAGUE_DEFAULT_NR_OF_PLAYERS_ON_FIELD)));
                leagues.add(league);
            }
        }
        return leagues;
    }
}
