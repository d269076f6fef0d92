/*
 * Maps Season objects to rows of the season table and back, through a database that open() sets
 * and every other method uses, so open() has to come first. Writes go through toValues, which
 * turns both dates into SEASON_DATE_PATTERN text. Every read goes through the static getSeasons,
 * which parses those dates back and orders rows by end date and then id, both descending.
 * createSeason adds a creation stamp and then rereads the new row, so the caller gets the id the
 * database assigned.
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
 * Reads and writes the season table. Dates are stored as SEASON_DATE_PATTERN text.
 */
public class SeasonDataSource {

    /**
     * The single pattern for writing and parsing season dates. Zero-padded text with the year
     * first sorts in time order, so ordering by the text column in getSeasons orders by date.
     */
    static final String SEASON_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private final MySQLiteHelper dbHelper;
    /**
     * Null until open() runs; every query and write below goes through it.
     */
    private SQLiteDatabase database;

    public SeasonDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Stores a new season.
     *
     * @return the stored season with its id
     */
    public Season createSeason(Season season) {
        ContentValues values = toValues(season);
        // The creation date is set only here, from the current clock. toValues leaves it out, so
        // updateSeason keeps the stored creation date.
        values.put(MySQLiteHelper.COLUMN_SEASON_CREATION_DATE, DtsHelper.format(null, new Date(), SEASON_DATE_PATTERN));
        // insertOrThrow throws on failure instead of returning -1, so the id handed to getSeason
        // is a real row id.
        long id = database.insertOrThrow(MySQLiteHelper.TABLE_SEASON, null, values);
        // Rereads the row to return a Season that carries the new id; the argument object itself
        // is never given that id.
        return getSeason(id);
    }

    public void updateSeason(Season season) {
        // Overwrites every column that toValues fills, leaves the creation date alone, and changes
        // no row when the id is unknown.
        database.update(MySQLiteHelper.TABLE_SEASON, toValues(season), MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(season.getId())});
    }

    public void deleteSeason(long seasonId) {
        database.delete(MySQLiteHelper.TABLE_SEASON, MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(seasonId)});
    }

    /**
     * Null when there is no such season.
     */
    public Season getSeason(long seasonId) {
        // Takes the first matching row from the list that getSeasons has ordered; an empty list
        // gives null.
        List<Season> seasons = getSeasons(database, MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(seasonId)}, null);
        return seasons.isEmpty() ? null : seasons.get(0);
    }

    /**
     * The season that ends last; null when there is none.
     */
    public Season getLatestSeason() {
        // There is no filter, and the limit is "1", so the ordering leaves the season with the
        // latest end. Of two seasons with the same end, the one with the larger id is returned.
        List<Season> seasons = getSeasons(database, null, null, "1");
        return seasons.isEmpty() ? null : seasons.get(0);
    }

    /**
     * Seasons ordered by their end, the latest first.
     */
    static List<Season> getSeasons(SQLiteDatabase database, String selection, String[] selectionArgs, String limit) {
        List<Season> seasons = new ArrayList<>();
        // A null column list reads every column. The id as a second sort key gives a fixed order
        // when end dates are equal.
        try (Cursor cursor = database.query(MySQLiteHelper.TABLE_SEASON, null, selection, selectionArgs, null, null,
                MySQLiteHelper.COLUMN_SEASON_DATE_TO + " desc, " + MySQLiteHelper.COLUMN_ID + " desc", limit)) {
            while (cursor.moveToNext()) {
                Season season = new Season();
                season.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_ID)));
                season.setName(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_SEASON_NAME)));
                // Both dates are parsed with the same pattern that toValues used to write them.
                season.setDateFrom(DtsHelper.parse(null, cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_SEASON_DATE_FROM)), SEASON_DATE_PATTERN));
                season.setDateTo(DtsHelper.parse(null, cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_SEASON_DATE_TO)), SEASON_DATE_PATTERN));
                season.setLeagueId(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_SEASON_LEAGUE_ID)));
                seasons.add(season);
            }
        }
        return seasons;
    }

    /**
     * Leaves out the id and the creation date, so the same values serve both insert and update.
     */
    private ContentValues toValues(Season season) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_SEASON_NAME, season.getName());
        values.put(MySQLiteHelper.COLUMN_SEASON_DATE_FROM, DtsHelper.format(null, season.getDateFrom(), SEASON_DATE_PATTERN));
        values.put(MySQLiteHelper.COLUMN_SEASON_DATE_TO, DtsHelper.format(null, season.getDateTo(), SEASON_DATE_PATTERN));
        values.put(MySQLiteHelper.COLUMN_SEASON_LEAGUE_ID, season.getLeagueId());
        return values;
    }
}
