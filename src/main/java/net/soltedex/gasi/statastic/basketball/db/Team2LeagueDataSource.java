/*
 * Keeps the rows that link a team to a league, through a database that open() sets and the other
 * methods share. addTeam2League first asks isTeamInLeague, so repeated calls add no second link
 * for the same pair. Removal deletes every link for the pair.
 */
package net.soltedex.gasi.statastic.basketball.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes which team belongs to which league (team_2_league).
 */
public class Team2LeagueDataSource {

    private final MySQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public Team2LeagueDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public boolean isTeamInLeague(long teamId, long leagueId) {
        // Counts the links for the exact team and league pair; any count above zero means the team
        // is in the league.
        return DatabaseUtils.queryNumEntries(database, MySQLiteHelper.TABLE_TEAM_2_LEAGUE,
                MySQLiteHelper.COLUMN_TEAM_2_LEAGUE_TEAM_ID + " = ? and " + MySQLiteHelper.COLUMN_TEAM_2_LEAGUE_LEAGUE_ID + " = ?",
                new String[]{String.valueOf(teamId), String.valueOf(leagueId)}) > 0;
    }

    /**
     * Does nothing when the team is in the league already.
     */
    public void addTeam2League(long teamId, long leagueId) {
        // Checking first keeps this method from adding a second row for a pair that is already
        // linked.
        if (isTeamInLeague(teamId, leagueId)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_TEAM_2_LEAGUE_TEAM_ID, teamId);
        values.put(MySQLiteHelper.COLUMN_TEAM_2_LEAGUE_LEAGUE_ID, leagueId);
        database.insertOrThrow(MySQLiteHelper.TABLE_TEAM_2_LEAGUE, null, values);
    }

    public void removeTeamFromLeague(long teamId, long leagueId) {
        // Deletes every link that matches the pair, however many there are; an unknown pair
        // changes nothing.
        database.delete(MySQLiteHelper.TABLE_TEAM_2_LEAGUE,
                MySQLiteHelper.COLUMN_TEAM_2_LEAGUE_TEAM_ID + " = ? and " + MySQLiteHelper.COLUMN_TEAM_2_LEAGUE_LEAGUE_ID + " = ?",
                new String[]{String.valueOf(teamId), String.valueOf(leagueId)});
    }
}
