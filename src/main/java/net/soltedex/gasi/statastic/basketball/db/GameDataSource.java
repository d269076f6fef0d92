/*
 * Maps Game objects to and from the SQLite game table, and builds the game selection list and
 * season statistics from it. open() must be called first, because every query uses the database
 * handle it sets. Rows are read through getGames and cursorToGame, and written through toValues
 * and the private updateGame. Season filters are built as SQL text plus an argument list, whose
 * values must be added in the same order as the placeholders they fill.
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

import net.soltedex.gasi.statastic.basketball.GameSelectionItemdata;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.SeasonSelectionItemdata;
import net.soltedex.gasi.statastic.basketball.tools.DtsHelper;

/**
 * Reads and writes the game table. is_open and include_game_in_saison_stats are the texts 'true'
 * and 'false'; creation_date is Game.CREATION_DATE_PATTERN text, so it sorts and compares as text.
 */
public class GameDataSource {

    /**
     * Text forms used for is_open and the season-stats flag. Reads compare against TRUE exactly,
     * so any other stored text, null included, reads as false.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    private final Context context;
    private final MySQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public GameDataSource(Context context) {
        this.context = context;
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * False before open() and after the database handle has been closed.
     */
    public boolean isDbOpen() {
        return database != null && database.isOpen();
    }

    /**
     * A new open game, created now, between the teams of the newest game (or, before the first
     * game, the two newest teams), with the home team as my team.
     */
    public Game createGame(int periodCount, int periodDurationSeconds, String contractor) {
        // Used when there is neither a previous game nor two unarchived teams: the home team id is
        // 0 and the away team is the helper's default away team id.
        long homeTeamId = 0;
        long awayTeamId = MySQLiteHelper.AWAYTEAM_DEFAULT_ID;
        // The newest game by id, limited to one row, supplies both teams.
        try (Cursor cursor = database.query(MySQLiteHelper.TABLE_GAME, new String[]{MySQLiteHelper.COLUMN_GAME_HOME_TEAM_ID, MySQLiteHelper.COLUMN_GAME_AWAY_TEAM_ID},
                null, null, null, null, MySQLiteHelper.COLUMN_ID + " desc", "1")) {
            if (cursor.moveToFirst()) {
                homeTeamId = cursor.getLong(0);
                awayTeamId = cursor.getLong(1);
            } else {
                // Only the two newest unarchived teams by id are read. With fewer than two, the
                // defaults stay.
                try (Cursor teams = database.query(MySQLiteHelper.TABLE_TEAM, new String[]{MySQLiteHelper.COLUMN_ID},
                        MySQLiteHelper.COLUMN_TEAM_IS_ARCHIVED + " = 0", null, null, null, MySQLiteHelper.COLUMN_ID + " desc", "2")) {
                    if (teams.getCount() == 2) {
                        teams.moveToFirst();
                        // The newest team becomes home and the second newest away.
                        homeTeamId = teams.getLong(0);
                        teams.moveToNext();
                        awayTeamId = teams.getLong(0);
                    }
                }
            }
        }
        Game game = new Game();
        game.setHomeTeamId(homeTeamId);
        game.setAwayTeamId(awayTeamId);
        // A new game always takes the home team as my team.
        game.setMyTeamId(homeTeamId);
        game.setCreationDate(new Date());
        game.setPeriodCount(periodCount);
        game.setPeriodDurationSeconds(periodDurationSeconds);
        game.setContractor(contractor);
        game.setScoresPerPeriod("0 : 0");
        game.setDefaultNrOfPlayersOnField(context.getResources().getInteger(R.integer.number_of_players_on_field));
        // insertOrThrow throws an SQLException on failure instead of returning -1. Reloading by
        // the new id runs the same read path as every other load, including the lineup fallback.
        long id = database.insertOrThrow(MySQLiteHelper.TABLE_GAME, null, toValues(game));
        return getGameByID(id);
    }

    /**
     * Null when there is no such game. The game is loaded paused.
     */
    public Game getGameByID(long id) {
        return getGameByID(database, id);
    }

    static Game getGameByID(SQLiteDatabase database, long id) {
        List<Game> games = getGames(database, MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        if (games.isEmpty()) {
            return null;
        }
        Game game = games.get(0);
        // This runs only when no starting home lineup is stored. The first event by id that has a
        // home lineup supplies both lineups; without such an event both stay null. The result is
        // not written back here, so it is looked up on each load until updateGame stores it.
        if (game.getStartingHomePlayerIdsCSV() == null) {
            // The starting lineups are the players on court at the game's first event.
            try (Cursor cursor = database.query(MySQLiteHelper.TABLE_EVENT,
                    new String[]{MySQLiteHelper.COLUMN_EVENT_ACTIVE_HOME_PLAYER_IDS_CSV, MySQLiteHelper.COLUMN_EVENT_ACTIVE_AWAY_PLAYER_IDS_CSV},
                    MySQLiteHelper.COLUMN_EVENT_GAME_ID + " = ? and " + MySQLiteHelper.COLUMN_EVENT_ACTIVE_HOME_PLAYER_IDS_CSV + " is not null",
                    new String[]{String.valueOf(id)}, null, null, MySQLiteHelper.COLUMN_ID, "1")) {
                if (cursor.moveToFirst()) {
                    game.setStartingHomePlayerIdsCSV(cursor.getString(0));
                    game.setStartingAwayPlayerIdsCSV(cursor.getString(1));
                }
            }
        }
        return game;
    }

    public void updateGame(Game game) {
        updateGame(game.getId(), toValues(game));
    }

    /**
     * Writes only is_open and leaves the other columns as they are. An already loaded Game object
     * still reads as open until it is reloaded.
     */
    public void closeGame(long gameId) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_GAME_IS_OPEN, FALSE);
        updateGame(gameId, values);
    }

    public void archiveGame(long gameId) {
        setArchived(gameId, true);
    }

    public void unarchiveGame(long gameId) {
        setArchived(gameId, false);
    }

    private void setArchived(long gameId, boolean archived) {
        ContentValues values = new ContentValues();
        // Stored as the integer 0 or 1, unlike is_open, which is text.
        values.put(MySQLiteHelper.COLUMN_GAME_IS_ARCHIVED, archived ? 1 : 0);
        updateGame(gameId, values);
    }

    /**
     * Deletes the game with all its events.
     */
    public void deleteGame(long gameId) {
        String[] args = new String[]{String.valueOf(gameId)};
        // The events are deleted first, matched by game id, and then the game row.
        database.delete(MySQLiteHelper.TABLE_EVENT, MySQLiteHelper.COLUMN_EVENT_GAME_ID + " = ?", args);
        database.delete(MySQLiteHelper.TABLE_GAME, MySQLiteHelper.COLUMN_ID + " = ?", args);
    }

    private void updateGame(long gameId, ContentValues values) {
        database.update(MySQLiteHelper.TABLE_GAME, values, MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(gameId)});
    }

    /**
     * The games created since the given date, newest first; archived ones only when asked for.
     * Each season is handed to the newest listed game created before its end, or to the oldest
     * listed game when no older game exists, to be shown with it.
     */
    public List<GameSelectionItemdata> getAllGamesItemdata(Date since, boolean showArchived) {
        List<String> args = new ArrayList<>();
        // The "g." prefix qualifies the column inside the join with the team table. With
        // showArchived the clause is the always-true "1 = 1", so further "and" clauses can still
        // be appended.
        String selection = getArchivedSelection("g.", showArchived);
        if (since != null) {
            // Comparing text works because creation dates are stored in the sortable pattern.
            // Since both sides have minute precision, a game created in the same minute as since
            // is included.
            selection += " and g." + MySQLiteHelper.COLUMN_GAME_CREATION_DATE + " >= ?";
            args.add(DtsHelper.format(null, since, Game.CREATION_DATE_PATTERN));
        }
        // Left joins keep a game whose team row is missing; its team name is then null.
        String sql = "select g.*, h." + MySQLiteHelper.COLUMN_TEAM_NAME + " as home_team_name, a." + MySQLiteHelper.COLUMN_TEAM_NAME + " as away_team_name"
                + " from " + MySQLiteHelper.TABLE_GAME + " g"
                + " left join " + MySQLiteHelper.TABLE_TEAM + " h on h." + MySQLiteHelper.COLUMN_ID + " = g." + MySQLiteHelper.COLUMN_GAME_HOME_TEAM_ID
                + " left join " + MySQLiteHelper.TABLE_TEAM + " a on a." + MySQLiteHelper.COLUMN_ID + " = g." + MySQLiteHelper.COLUMN_GAME_AWAY_TEAM_ID
                + " where " + selection
                + " order by g." + MySQLiteHelper.COLUMN_GAME_CREATION_DATE + " desc, g." + MySQLiteHelper.COLUMN_ID + " desc";
        List<GameSelectionItemdata> items = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                // cursorToGame looks columns up by name, and g.* keeps the game's own column
                // names, so the two added name columns do not interfere.
                Game game = cursorToGame(cursor);
                items.add(new GameSelectionItemdata(game.getId(),
                        cursor.getString(cursor.getColumnIndexOrThrow("home_team_name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("away_team_name")),
                        game.getScoreHome(), game.getScoreAway(), game.getCreationDate(), game.getPeriodAndTimeFormatted(),
                        game.getGameTimeLeftSeconds(), game.isOpen(), game.isArchived()));
            }
        }
        if (!items.isEmpty()) {
            // Counts the games older than since with the same archived filter, which tells whether
            // the list reaches back to the very first game.
            boolean olderGamesExist = countGamesBefore(since, showArchived) > 0;
            for (Season season : SeasonDataSource.getSeasons(database, null, null, null)) {
                SeasonSelectionItemdata seasonItem = new SeasonSelectionItemdata(season.getId(), season.getName(), season.getDateFrom(), season.getDateTo());
                GameSelectionItemdata holder = null;
                // Items are newest first, so the first item whose date is not after the season end
                // is the newest game created by then. A season without an end date goes to the
                // newest game.
                for (GameSelectionItemdata item : items) {
                    // Example: games on Mar 1, Feb 20 and Jan 10 with a season ending Feb 15. Mar
                    // 1 and Feb 20 are after the end, so Jan 10 holds the season.
                    if (season.getDateTo() == null || !item.getCreationDate().after(season.getDateTo())) {
                        holder = item;
                        break;
                    }
                }
                if (holder != null) {
                    holder.getSeasonsBefore().add(seasonItem);
                } else if (!olderGamesExist) {
                    items.get(items.size() - 1).getSeasonsAfter().add(seasonItem);
                }
            }
        }
        return items;
    }

    /**
     * The games created before the given date (all games for null); archived ones only when asked
     * for.
     */
    public int countGamesBefore(Date until, boolean showArchived) {
        // No prefix is used, since this query has no join.
        String selection = getArchivedSelection("", showArchived);
        String[] args = null;
        if (until != null) {
            selection += " and " + MySQLiteHelper.COLUMN_GAME_CREATION_DATE + " < ?";
            args = new String[]{DtsHelper.format(null, until, Game.CREATION_DATE_PATTERN)};
        }
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(database, MySQLiteHelper.TABLE_GAME, selection, args);
    }

    private static String getArchivedSelection(String tablePrefix, boolean showArchived) {
        // "1 = 1" keeps the clause valid when callers extend it with " and ...".
        return showArchived ? "1 = 1" : tablePrefix + MySQLiteHelper.COLUMN_GAME_IS_ARCHIVED + " = 0";
    }

    /**
     * The closed season games of a team between the two dates, oldest first.
     */
    public List<Game> getSeasonGames(long teamId, Date from, Date to) {
        List<String> args = new ArrayList<>();
        // NO_LEAGUE_ID turns off the league filter. getGames orders by creation date and then by
        // id, so the list is oldest first.
        String selection = getTeamSeasonGameSelection(teamId, from, to, Season.NO_LEAGUE_ID, args);
        return getGames(database, selection, args.toArray(new String[0]));
    }

    /**
     * How many closed season games between the two dates the team has won, drawn or lost, counting
     * only games between two teams of the league unless leagueId is the no-league id. The scores
     * are summed from the games' score events.
     *
     * @param result "WON", "DRAW" or "LOST"
     */
    public Long getWonDrawLostStats(long teamId, Date from, Date to, long leagueId, String result) {
        List<String> args = new ArrayList<>();
        String selection = getTeamSeasonGameSelection(teamId, from, to, leagueId, args);
        long count = 0;
        for (Game game : getGames(database, selection, args.toArray(new String[0]))) {
            // The opponent is whichever side the team did not play on.
            long opponentId = game.getHomeTeamId() == teamId ? game.getAwayTeamId() : game.getHomeTeamId();
            // The scores come from EventDataSource.getTeamScore, not from the stored score
            // columns. Example: 72 to 65 gives a compare result of 1, which counts for WON.
            int diff = Integer.compare(EventDataSource.getTeamScore(database, game.getId(), teamId, -1), EventDataSource.getTeamScore(database, game.getId(), opponentId, -1));
            // Any other result text matches nothing, so the count is 0.
            if (("WON".equals(result) && diff > 0) || ("DRAW".equals(result) && diff == 0) || ("LOST".equals(result) && diff < 0)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Selects the closed games counted in season statistics that were created between the two
     * dates and, unless leagueId is the no-league id, whose teams are both in that league. The
     * values are added to args.
     */
    static String getSeasonGameSelection(Date from, Date to, long leagueId, List<String> args) {
        // Placeholder order: is_open, include flag, from, to, and then the league id twice. The
        // arguments below are added in exactly that order. Both date bounds are inclusive at
        // minute precision.
        String selection = MySQLiteHelper.COLUMN_GAME_IS_OPEN + " = ? and " + MySQLiteHelper.COLUMN_GAME_INCLUDE_IN_SAISON_STATS + " = ?"
                + " and " + MySQLiteHelper.COLUMN_GAME_CREATION_DATE + " >= ? and " + MySQLiteHelper.COLUMN_GAME_CREATION_DATE + " <= ?";
        // Closed games have is_open "false", and only games whose include flag is "true" count.
        args.add(FALSE);
        args.add(TRUE);
        args.add(DtsHelper.format(null, from, Game.CREATION_DATE_PATTERN));
        args.add(DtsHelper.format(null, to, Game.CREATION_DATE_PATTERN));
        if (leagueId != Season.NO_LEAGUE_ID) {
            // The same subquery is used for home and away, so each use needs its own league id
            // argument.
            String teamsOfLeague = " in (select " + MySQLiteHelper.COLUMN_TEAM_2_LEAGUE_TEAM_ID + " from " + MySQLiteHelper.TABLE_TEAM_2_LEAGUE
                    + " where " + MySQLiteHelper.COLUMN_TEAM_2_LEAGUE_LEAGUE_ID + " = ?)";
            selection += " and " + MySQLiteHelper.COLUMN_GAME_HOME_TEAM_ID + teamsOfLeague + " and " + MySQLiteHelper.COLUMN_GAME_AWAY_TEAM_ID + teamsOfLeague;
            args.add(String.valueOf(leagueId));
            args.add(String.valueOf(leagueId));
        }
        return selection;
    }

    /**
     * As getSeasonGameSelection, only the games the team played in.
     */
    static String getTeamSeasonGameSelection(long teamId, Date from, Date to, long leagueId, List<String> args) {
        // The team clause is appended after the season clause, so its two team ids follow the
        // season arguments in args.
        String selection = getSeasonGameSelection(from, to, leagueId, args)
                + " and (" + MySQLiteHelper.COLUMN_GAME_HOME_TEAM_ID + " = ? or " + MySQLiteHelper.COLUMN_GAME_AWAY_TEAM_ID + " = ?)";
        args.add(String.valueOf(teamId));
        args.add(String.valueOf(teamId));
        return selection;
    }

    private static List<Game> getGames(SQLiteDatabase database, String selection, String[] selectionArgs) {
        List<Game> games = new ArrayList<>();
        // A null column list reads every column, which cursorToGame needs for its lookups by name.
        try (Cursor cursor = database.query(MySQLiteHelper.TABLE_GAME, null, selection, selectionArgs, null, null,
                MySQLiteHelper.COLUMN_GAME_CREATION_DATE + ", " + MySQLiteHelper.COLUMN_ID)) {
            while (cursor.moveToNext()) {
                games.add(cursorToGame(cursor));
            }
        }
        return games;
    }

    private static Game cursorToGame(Cursor cursor) {
        Game game = new Game();
        game.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_ID)));
        game.setHomeTeamId(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_HOME_TEAM_ID)));
        game.setAwayTeamId(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_AWAY_TEAM_ID)));
        game.setMyTeamId(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_MY_TEAM_ID)));
        game.setCreationDate(DtsHelper.parse(null, cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_CREATION_DATE)), Game.CREATION_DATE_PATTERN));
        game.setPeriodCount(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_QUARTER_COUNT)));
        game.setPeriodDurationSeconds(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_QUARTER_DURATION_SECONDS)));
        game.setPeriodTimePassedSeconds(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_QUARTER_TIME_PASSED_SECONDS)));
        game.setCurrentPeriodIndex(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_CURRENT_QUARTER_INDEX)));
        game.setScoreHome(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_SCORE_HOME)));
        game.setScoreAway(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_SCORE_AWAY)));
        game.setOpen(TRUE.equals(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_IS_OPEN))));
        game.setArchived(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_IS_ARCHIVED)) != 0);
        game.setScoresPerPeriod(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_SCORES_PER_PERIOD)));
        game.setFirestoreGameDocId(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_FIREBASE_DOC_ID)));
        game.setOvertimePeriodCount(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_OVERTIME_PERIOD_COUNT)));
        game.setOvertimePeriodDurationSeconds(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_OVERTIME_PERIOD_DURATION_SECONDS)));
        game.setIncludeInSaisonStats(TRUE.equals(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_INCLUDE_IN_SAISON_STATS))));
        game.setPeriodAndTimeFormatted(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_PERIOD_AND_TIME_FORMATTED)));
        game.setContractor(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_CONTRACTOR)));
        game.setLocation(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_LOCATION)));
        game.setDefaultNrOfPlayersOnField(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_DEFAULT_NR_OF_PLAYERS_ON_FIELD)));
        game.setStartingHomePlayerIdsCSV(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_STARTING_HOME_PLAYER_IDS_CSV)));
        game.setClosingHomePlayerIdsCSV(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_CLOSING_HOME_PLAYER_IDS_CSV)));
        game.setStartingAwayPlayerIdsCSV(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_STARTING_AWAY_PLAYER_IDS_CSV)));
        game.setClosingAwayPlayerIdsCSV(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_GAME_CLOSING_AWAY_PLAYER_IDS_CSV)));
        return game;
    }

    /**
     * Writes every column except the id, so updateGame(Game) overwrites the whole row from the
     * in-memory game.
     */
    private ContentValues toValues(Game game) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_GAME_HOME_TEAM_ID, game.getHomeTeamId());
        values.put(MySQLiteHelper.COLUMN_GAME_AWAY_TEAM_ID, game.getAwayTeamId());
        values.put(MySQLiteHelper.COLUMN_GAME_MY_TEAM_ID, game.getMyTeamId());
        values.put(MySQLiteHelper.COLUMN_GAME_CREATION_DATE, DtsHelper.format(null, game.getCreationDate(), Game.CREATION_DATE_PATTERN));
        values.put(MySQLiteHelper.COLUMN_GAME_QUARTER_COUNT, game.getPeriodCount());
        values.put(MySQLiteHelper.COLUMN_GAME_QUARTER_DURATION_SECONDS, game.getPeriodDurationSeconds());
        values.put(MySQLiteHelper.COLUMN_GAME_QUARTER_TIME_PASSED_SECONDS, game.getPeriodTimePassedSeconds());
        values.put(MySQLiteHelper.COLUMN_GAME_CURRENT_QUARTER_INDEX, game.getCurrentPeriodIndex());
        values.put(MySQLiteHelper.COLUMN_GAME_SCORE_HOME, game.getScoreHome());
        values.put(MySQLiteHelper.COLUMN_GAME_SCORE_AWAY, game.getScoreAway());
        values.put(MySQLiteHelper.COLUMN_GAME_IS_OPEN, game.isOpen() ? TRUE : FALSE);
        values.put(MySQLiteHelper.COLUMN_GAME_IS_ARCHIVED, game.isArchived() ? 1 : 0);
        // Null per-period scores are written as "0 : 0", the same starting value that createGame
        // sets.
        values.put(MySQLiteHelper.COLUMN_GAME_SCORES_PER_PERIOD, game.getScoresPerPeriod() == null ? "0 : 0" : game.getScoresPerPeriod());
        values.put(MySQLiteHelper.COLUMN_GAME_FIREBASE_DOC_ID, game.getFirestoreGameDocId());
        values.put(MySQLiteHelper.COLUMN_GAME_OVERTIME_PERIOD_COUNT, game.getOvertimePeriodCount());
        values.put(MySQLiteHelper.COLUMN_GAME_OVERTIME_PERIOD_DURATION_SECONDS, game.getOvertimePeriodDurationSeconds());
        values.put(MySQLiteHelper.COLUMN_GAME_INCLUDE_IN_SAISON_STATS, game.getIncludeInSaisonStats() ? TRUE : FALSE);
        values.put(MySQLiteHelper.COLUMN_GAME_PERIOD_AND_TIME_FORMATTED, game.getPeriodAndTimeFormatted());
        values.put(MySQLiteHelper.COLUMN_GAME_CONTRACTOR, game.getContractor());
        values.put(MySQLiteHelper.COLUMN_GAME_LOCATION, game.getLocation());
        values.put(MySQLiteHelper.COLUMN_GAME_DEFAULT_NR_OF_PLAYERS_ON_FIELD, game.getDefaultNrOfPlayersOnField());
        values.put(MySQLiteHelper.COLUMN_GAME_STARTING_HOME_PLAYER_IDS_CSV, game.getStartingHomePlayerIdsCSV());
        values.put(MySQLiteHelper.COLUMN_GAME_CLOSING_HOME_PLAYER_IDS_CSV, game.getClosingHomePlayerIdsCSV());
        values.put(MySQLiteHelper.COLUMN_GAME_STARTING_AWAY_PLAYER_IDS_CSV, game.getStartingAwayPlayerIdsCSV());
        values.put(MySQLiteHelper.COLUMN_GAME_CLOSING_AWAY_PLAYER_IDS_CSV, game.getClosingAwayPlayerIdsCSV());
        return values;
    }
}
