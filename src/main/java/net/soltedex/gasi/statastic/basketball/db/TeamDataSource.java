/*
 * Maps Team objects to team rows through a database that open() sets; the other methods need it
 * open. Every read goes through getTeams, which takes a where clause with its arguments, orders by
 * name ignoring case and then by id, and builds each Team in cursorToTeam. The public finders
 * differ only in the clause they pass, and some add a subquery on team_2_league or the game table.
 * Writes either replace all editable columns or flip the archive flag. deleteTeam refuses while a
 * game names the team as home or away, and otherwise removes player and link rows before the team.
 */
package net.soltedex.gasi.statastic.basketball.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the team table.
 */
public class TeamDataSource {

    private final MySQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public TeamDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * A new team with the default colours and no players.
     */
    public Team createTeam(String name) {
        // Only the name is given. Every other column takes the table's default, and getTeamByID
        // reads those defaults back.
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_TEAM_NAME, name);
        long id = database.insertOrThrow(MySQLiteHelper.TABLE_TEAM, null, values);
        // Rereads the row so the returned Team carries the id the database assigned.
        return getTeamByID(id);
    }

    /**
     * Null when there is no such team.
     */
    public Team getTeamByID(long id) {
        List<Team> teams = getTeams(MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        return teams.isEmpty() ? null : teams.get(0);
    }

    /**
     * The teams ordered by name; archived teams only when asked for.
     */
    public List<Team> getAllTeams(boolean showArchived) {
        // Unarchived means the flag column equals 0, the value that updateTeam and setArchived
        // write for false.
        return showArchived ? getTeams(null, null) : getTeams(MySQLiteHelper.COLUMN_TEAM_IS_ARCHIVED + " = 0", null);
    }

    /**
     * The unarchived teams of a league, ordered by name.
     */
    public List<Team> getTeamsOfLeague(long leagueId) {
        // The league id is the only bound argument and is used inside the subquery. Archived teams
        // are left out even when they are linked to the league.
        return getTeams(MySQLiteHelper.COLUMN_TEAM_IS_ARCHIVED + " = 0 and " + MySQLiteHelper.COLUMN_ID + " in (select " + MySQLiteHelper.COLUMN_TEAM_2_LEAGUE_TEAM_ID
                + " from " + MySQLiteHelper.TABLE_TEAM_2_LEAGUE + " where " + MySQLiteHelper.COLUMN_TEAM_2_LEAGUE_LEAGUE_ID + " = ?)", new String[]{String.valueOf(leagueId)});
    }

    /**
     * The teams that were my team in a closed season game between the two dates, of the league
     * unless leagueId is the no-league id.
     */
    public List<Team> getMyteamsBetween(Date from, Date to, long leagueId) {
        // getSeasonGameSelection adds its bound values to args while it builds the clause. The
        // clause must therefore be built before args is turned into an array.
        List<String> args = new ArrayList<>();
        String gameSelection = GameDataSource.getSeasonGameSelection(from, to, leagueId, args);
        // Only the game's my-team column is matched, so opponents in those games are not returned.
        // The outer query still orders the result by name.
        return getTeams(MySQLiteHelper.COLUMN_ID + " in (select " + MySQLiteHelper.COLUMN_GAME_MY_TEAM_ID + " from " + MySQLiteHelper.TABLE_GAME
                + " where " + gameSelection + ")", args.toArray(new String[0]));
    }

    public void updateTeam(Team team) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_TEAM_NAME, team.getName());
        values.put(MySQLiteHelper.COLUMN_TEAM_PRIMARY_COLOR, team.getPrimaryColor());
        values.put(MySQLiteHelper.COLUMN_TEAM_SECONDARY_COLOR, team.getSecondaryColor());
        values.put(MySQLiteHelper.COLUMN_TEAM_LOGO_LOCAL_URI, team.getLogoLocalUri());
        values.put(MySQLiteHelper.COLUMN_TEAM_LOGO_PUBLIC_URI, team.getLogoPublicUri());
        values.put(MySQLiteHelper.COLUMN_TEAM_LOGO_ID, team.getLogoId());
        values.put(MySQLiteHelper.COLUMN_TEAM_CAPTAIN_PLAYER_ID, team.getCaptainPlayerId());
        values.put(MySQLiteHelper.COLUMN_TEAM_COACH_NAME, team.getCoachName());
        values.put(MySQLiteHelper.COLUMN_TEAM_ASSISTANT_COACH_NAME, team.getAssistantCoachName());
        values.put(MySQLiteHelper.COLUMN_TEAM_IS_ARCHIVED, team.isArchived() ? 1 : 0);
        // Writes every editable column, so any field still at its Team default overwrites the
        // stored value. The id only selects the row and is never changed.
        database.update(MySQLiteHelper.TABLE_TEAM, values, MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(team.getId())});
    }

    public void archiveTeam(long teamId) {
        setArchived(teamId, true);
    }

    public void unarchiveTeam(long teamId) {
        setArchived(teamId, false);
    }

    private void setArchived(long teamId, boolean archived) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_TEAM_IS_ARCHIVED, archived ? 1 : 0);
        database.update(MySQLiteHelper.TABLE_TEAM, values, MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(teamId)});
    }

    /**
     * Deletes a team with its players and league memberships, unless a game refers to it.
     *
     * @return false when the team is still used by a game
     */
    public boolean deleteTeam(long teamId) {
        String[] args = new String[]{String.valueOf(teamId)};
        // Both placeholders take the same id, so one count covers the games where the team plays
        // at home or away.
        long games = DatabaseUtils.queryNumEntries(database, MySQLiteHelper.TABLE_GAME,
                MySQLiteHelper.COLUMN_GAME_HOME_TEAM_ID + " = ? or " + MySQLiteHelper.COLUMN_GAME_AWAY_TEAM_ID + " = ?", new String[]{args[0], args[0]});
        // Returns before any delete, so a team still used by a game keeps its players and league
        // links.
        if (games > 0) {
            return false;
        }
        // Rows that point at the team are removed first, players and then league links, before the
        // team row itself.
        database.delete(MySQLiteHelper.TABLE_PLAYER, MySQLiteHelper.COLUMN_PLAYER_TEAM_ID + " = ?", args);
        database.delete(MySQLiteHelper.TABLE_TEAM_2_LEAGUE, MySQLiteHelper.COLUMN_TEAM_2_LEAGUE_TEAM_ID + " = ?", args);
        database.delete(MySQLiteHelper.TABLE_TEAM, MySQLiteHelper.COLUMN_ID + " = ?", args);
        return true;
    }

    private List<Team> getTeams(String selection, String[] selectionArgs) {
        List<Team> teams = new ArrayList<>();
        // collate nocase sorts "alpha" before "Beta" instead of putting capitals first; equal
        // names fall back to id order.
        try (Cursor cursor = database.query(MySQLiteHelper.TABLE_TEAM, null, selection, selectionArgs, null, null,
                MySQLiteHelper.COLUMN_TEAM_NAME + " collate nocase, " + MySQLiteHelper.COLUMN_ID)) {
            while (cursor.moveToNext()) {
                teams.add(cursorToTeam(cursor));
            }
        }
        return teams;
    }

    /**
     * Looks up each column by name, so the order of columns in the query does not matter.
     * getColumnIndexOrThrow throws if a column is missing.
     */
    private Team cursorToTeam(Cursor cursor) {
        Team team = new Team();
        team.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_ID)));
        team.setName(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_TEAM_NAME)));
        team.setPrimaryColor(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_TEAM_PRIMARY_COLOR)));
        team.setSecondaryColor(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_TEAM_SECONDARY_COLOR)));
        team.setLogoLocalUri(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_TEAM_LOGO_LOCAL_URI)));
        team.setLogoPublicUri(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_TEAM_LOGO_PUBLIC_URI)));
        team.setLogoId(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_TEAM_LOGO_ID)));
        team.setCaptainPlayerId(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_TEAM_CAPTAIN_PLAYER_ID)));
        team.setCoachName(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_TEAM_COACH_NAME)));
        team.setAssistantCoachName(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_TEAM_ASSISTANT_COACH_NAME)));
        // Any non-zero value counts as archived, although writes store only 1 or 0.
        team.setArchived(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_TEAM_IS_ARCHIVED)) != 0);
        return team;
    }
}
