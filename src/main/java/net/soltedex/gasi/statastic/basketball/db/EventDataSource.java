package net.soltedex.gasi.statastic.basketball.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.soltedex.gasi.statastic.basketball.EventListEntry;
import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.StatisticsRow;

/**
 * Reads and writes the event table and computes scores and statistics from it. An event belongs
 * to the team of its player. Besides the main events a game holds derived rows: per score one
 * PlusMinusIndex row per player on court (related to the score), and TimeEvent rows whose value is
 * the seconds a player was on court. A period index of -1 means the whole game.
 */
public class EventDataSource {

    private static final String E = "e.";

    private final MySQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public EventDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Null for a stored name that is no event type any more.
     */
    static EventType toEventType(String name) {
        for (EventType eventType : EventType.values()) {
            if (eventType.name().equals(name)) {
                return eventType;
            }
        }
        return null;
    }

    /**
     * Stores a new event.
     *
     * @return the same event, now with its id
     */
    public Event insertEvent(Event event) {
        long id = database.insertOrThrow(MySQLiteHelper.TABLE_EVENT, null, toValues(event));
        event.setId(id);
        return event;
    }

    public void update(Event event) {
        database.update(MySQLiteHelper.TABLE_EVENT, toValues(event), MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(event.getId())});
    }

    /**
     * Deletes an event together with the PlusMinusIndex rows derived from it.
     */
    public void deleteEvent(long eventId) {
        String id = String.valueOf(eventId);
        database.delete(MySQLiteHelper.TABLE_EVENT, MySQLiteHelper.COLUMN_EVENT_RELATED_EVENT_ID + " = ? and " + MySQLiteHelper.COLUMN_EVENT_TYPE + " = ?",
                new String[]{id, EventType.PlusMinusIndex.name()});
        database.delete(MySQLiteHelper.TABLE_EVENT, MySQLiteHelper.COLUMN_ID + " = ?", new String[]{id});
    }

    /**
     * Deletes every event of a game, derived rows included.
     */
    public void deleteEvents(long gameId) {
        database.delete(MySQLiteHelper.TABLE_EVENT, MySQLiteHelper.COLUMN_EVENT_GAME_ID + " = ?", new String[]{String.valueOf(gameId)});
    }

    /**
     * The main events of a game or period (no PlusMinusIndex or TimeEvent rows) in the order they
     * were recorded, oldest first: the events undo works on.
     */
    public List<Event> getEvents(long gameId, int periodIdx) {
        return getEvents(gameId, periodIdx, null);
    }

    /**
     * The events of one type, or the main events for null.
     */
    public List<Event> getEvents(long gameId, int periodIdx, EventType eventType) {
        Selection selection = new Selection(gameId, periodIdx);
        selection.addType(eventType);
        return queryEvents(selection);
    }

    /**
     * As above, of one player only.
     */
    public List<Event> getEvents(long gameId, int periodIdx, EventType eventType, long playerId) {
        Selection selection = new Selection(gameId, periodIdx);
        selection.addType(eventType);
        selection.add(E + MySQLiteHelper.COLUMN_EVENT_PLAYER_ID + " = ?", String.valueOf(playerId));
        return queryEvents(selection);
    }

    /**
     * The made shots of a team, oldest first.
     */
    public List<Event> getScoreEvents(long gameId, int periodIdx, long teamId) {
        return queryEvents(getScoreSelection(gameId, periodIdx, teamId));
    }

    private static Selection getScoreSelection(long gameId, int periodIdx, long teamId) {
        Selection selection = new Selection(gameId, periodIdx);
        selection.addTypes(EventType.Score3, EventType.Score2, EventType.Score1);
        selection.addTeam(teamId, true);
        return selection;
    }

    /**
     * The personal fouls of a team, or only those of one foul type when it is given.
     */
    public int getFoulCount(long gameId, int periodIdx, long teamId, EventType foulType) {
        Selection selection = new Selection(gameId, periodIdx);
        if (foulType == null) {
            selection.addTypes(EventType.Foul, EventType.FoulTechnical, EventType.FoulUnsportsmanlike, EventType.FoulDisqualification);
        } else {
            selection.addType(foulType);
        }
        selection.addTeam(teamId, true);
        return queryEvents(selection).size();
    }

    /**
     * The points of a team, summed from its score events.
     */
    public int getTeamScore(long gameId, long teamId, int periodIdx) {
        return getTeamScore(database, gameId, teamId, periodIdx);
    }

    static int getTeamScore(SQLiteDatabase database, long gameId, long teamId, int periodIdx) {
        Selection selection = getScoreSelection(gameId, periodIdx, teamId);
        int points = 0;
        try (Cursor cursor = database.rawQuery("select " + E + MySQLiteHelper.COLUMN_EVENT_TYPE + " from " + MySQLiteHelper.TABLE_EVENT + " e where "
                + selection.getWhere(), selection.getArgs())) {
            while (cursor.moveToNext()) {
                points += toEventType(cursor.getString(0)).getScore();
            }
        }
        return points;
    }

    /**
     * The types of the stored rows, in declaration order.
     */
    public List<EventType> getOccuredEventtypes(long gameId, int periodIdx) {
        Selection selection = new Selection(gameId, periodIdx);
        List<EventType> eventTypes = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("select distinct " + E + MySQLiteHelper.COLUMN_EVENT_TYPE + " from " + MySQLiteHelper.TABLE_EVENT + " e where "
                + selection.getWhere(), selection.getArgs())) {
            while (cursor.moveToNext()) {
                EventType eventType = toEventType(cursor.getString(0));
                if (eventType != null) {
                    eventTypes.add(eventType);
                }
            }
        }
        Collections.sort(eventTypes);
        return eventTypes;
    }

    /**
     * The main events of a game ordered by period and time, each period closed by a NoEvent row at
     * the game second the period ends, up to the current period.
     */
    public List<EventListEntry> getEventListEntries(long gameId) {
        List<EventListEntry> entries = new ArrayList<>();
        Game game = GameDataSource.getGameByID(database, gameId);
        if (game == null) {
            return entries;
        }
        Selection selection = new Selection(gameId, -1);
        selection.addType(null);
        String sql = "select " + E + "*, p." + MySQLiteHelper.COLUMN_PLAYER_NAME + " as player_name, p." + MySQLiteHelper.COLUMN_PLAYER_JERSEY_NR + " as jersey_nr, p."
                + MySQLiteHelper.COLUMN_PLAYER_TEAM_ID + " as player_team_id from " + MySQLiteHelper.TABLE_EVENT + " e left join " + MySQLiteHelper.TABLE_PLAYER
                + " p on p." + MySQLiteHelper.COLUMN_ID + " = " + E + MySQLiteHelper.COLUMN_EVENT_PLAYER_ID + " where " + selection.getWhere()
                + " order by " + E + MySQLiteHelper.COLUMN_EVENT_QUARTER_INDEX + ", " + E + MySQLiteHelper.COLUMN_EVENT_CREATION_TIME_SECONDS + ", " + E + MySQLiteHelper.COLUMN_ID;
        List<EventListEntry> events = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(sql, selection.getArgs())) {
            while (cursor.moveToNext()) {
                Event event = cursorToEvent(cursor);
                if (event == null) {
                    continue;
                }
                events.add(new EventListEntry(event.getId(), event.getEventType(), event.getTime(), event.getQuarterIndex(),
                        cursor.getLong(cursor.getColumnIndexOrThrow("player_team_id")) == game.getHomeTeamId(),
                        cursor.getString(cursor.getColumnIndexOrThrow("player_name")), cursor.getString(cursor.getColumnIndexOrThrow("jersey_nr"))));
            }
        }
        int periodEnd = 0;
        int next = 0;
        for (int periodIdx = 0; periodIdx <= game.getCurrentPeriodIndex(); periodIdx++) {
            while (next < events.size() && events.get(next).getQuarterIndex() <= periodIdx) {
                entries.add(events.get(next++));
            }
            periodEnd += game.getPeriodDurationSeconds(periodIdx);
            entries.add(new EventListEntry(-1, EventType.NoEvent, periodEnd, periodIdx, false, null, null));
        }
        entries.addAll(events.subList(next, events.size()));
        return entries;
    }

    /**
     * One row per player of the team with any row in the game or period, counting made shots under
     * Score types and misses under Attempt types, the +/- under PlusMinusIndex and the TimeEvent
     * seconds as time played.
     */
    public List<StatisticsRow> getPlayerStatistics(long gameId, long teamId, int periodIdx, boolean isHome) {
        Selection selection = new Selection(gameId, periodIdx);
        selection.addTeam(teamId, true);
        return getPlayerRows(selection, isHome);
    }

    /**
     * The team's counts in the game or period. Its PlusMinusIndex is the point difference to the
     * opponent; time played is left at 0 for the caller to set.
     */
    public StatisticsRow getTeamStatistics(long gameId, long teamId, int periodIdx, boolean isHome) {
        Game game = GameDataSource.getGameByID(database, gameId);
        long opponentId = teamId;
        if (game != null) {
            opponentId = game.getHomeTeamId() == teamId ? game.getAwayTeamId() : game.getHomeTeamId();
        }
        Selection own = new Selection(gameId, periodIdx);
        own.addTeam(teamId, true);
        Selection opponent = new Selection(gameId, periodIdx);
        opponent.addTeam(opponentId, true);
        StatisticsRow row = getTeamRow(own, opponent, getTeamName(teamId), isHome);
        row.setGamesPlayed(1);
        return row;
    }

    /**
     * One row per player of the team over its closed season games between the two dates, with
     * the number of those games the player took part in.
     */
    public List<StatisticsRow> getPlayerStatisticsSeasonal(long teamId, Date from, Date to, boolean isHome) {
        Selection selection = new Selection(teamId, from, to);
        selection.addTeam(teamId, true);
        return getPlayerRows(selection, isHome);
    }

    /**
     * The counts of the team, or with ownTeam false of its opponents, over its closed season games
     * between the two dates.
     */
    public StatisticsRow getTeamStatisticsSeasonal(long teamId, String name, boolean ownTeam, Date from, Date to, boolean isHome) {
        Selection own = new Selection(teamId, from, to);
        own.addTeam(teamId, ownTeam);
        Selection opponent = new Selection(teamId, from, to);
        opponent.addTeam(teamId, !ownTeam);
        StatisticsRow row = getTeamRow(own, opponent, name, isHome);
        List<String> args = new ArrayList<>();
        String gameSelection = GameDataSource.getTeamSeasonGameSelection(teamId, from, to, Season.NO_LEAGUE_ID, args);
        row.setGamesPlayed((int) DatabaseUtils.queryNumEntries(database, MySQLiteHelper.TABLE_GAME, gameSelection, args.toArray(new String[0])));
        return row;
    }

    /**
     * The +/- of each lineup of the home or away team: the points scored minus the points
     * conceded while it was on court. The key is the lineup's player ids as stored with the score
     * events (Helper.getPlayerIdsAsCSV).
     */
    public Map<String, Integer> getPlusMinusPerLineup(long gameId, int periodIdx, boolean home) {
        Map<String, Integer> plusMinus = new LinkedHashMap<>();
        Game game = GameDataSource.getGameByID(database, gameId);
        if (game == null) {
            return plusMinus;
        }
        Selection selection = new Selection(gameId, periodIdx);
        selection.addTypes(EventType.Score3, EventType.Score2, EventType.Score1);
        String sql = "select " + E + "*, p." + MySQLiteHelper.COLUMN_PLAYER_TEAM_ID + " as player_team_id from " + MySQLiteHelper.TABLE_EVENT + " e join "
                + MySQLiteHelper.TABLE_PLAYER + " p on p." + MySQLiteHelper.COLUMN_ID + " = " + E + MySQLiteHelper.COLUMN_EVENT_PLAYER_ID
                + " where " + selection.getWhere() + " order by " + E + MySQLiteHelper.COLUMN_ID;
        long lineupTeamId = home ? game.getHomeTeamId() : game.getAwayTeamId();
        try (Cursor cursor = database.rawQuery(sql, selection.getArgs())) {
            while (cursor.moveToNext()) {
                Event event = cursorToEvent(cursor);
                String lineup = home ? event.getActiveHomePlayerIdsCsv() : event.getActiveAwayPlayerIdsCsv();
                if (lineup == null || lineup.isEmpty()) {
                    continue;
                }
                int points = event.getEventType().getScore();
                boolean scoredByLineupTeam = cursor.getLong(cursor.getColumnIndexOrThrow("player_team_id")) == lineupTeamId;
                Integer sum = plusMinus.get(lineup);
                plusMinus.put(lineup, (sum == null ? 0 : sum) + (scoredByLineupTeam ? points : -points));
            }
        }
        return plusMinus;
    }

    private List<StatisticsRow> getPlayerRows(Selection selection, boolean isHome) {
        String sql = "select " + E + MySQLiteHelper.COLUMN_EVENT_PLAYER_ID + ", " + E + MySQLiteHelper.COLUMN_EVENT_TYPE + ", " + E + MySQLiteHelper.COLUMN_EVENT_SCORE
                + ", " + E + MySQLiteHelper.COLUMN_EVENT_GAME_ID + ", p." + MySQLiteHelper.COLUMN_PLAYER_NAME + ", p." + MySQLiteHelper.COLUMN_PLAYER_JERSEY_NR
                + " from " + MySQLiteHelper.TABLE_EVENT + " e join " + MySQLiteHelper.TABLE_PLAYER + " p on p." + MySQLiteHelper.COLUMN_ID + " = " + E + MySQLiteHelper.COLUMN_EVENT_PLAYER_ID
                + " where " + selection.getWhere() + " order by cast(p." + MySQLiteHelper.COLUMN_PLAYER_JERSEY_NR + " as integer), p." + MySQLiteHelper.COLUMN_PLAYER_NAME + ", " + E + MySQLiteHelper.COLUMN_ID;
        Map<Long, StatisticsRow> rows = new LinkedHashMap<>();
        Map<Long, Set<Long>> games = new LinkedHashMap<>();
        try (Cursor cursor = database.rawQuery(sql, selection.getArgs())) {
            while (cursor.moveToNext()) {
                long playerId = cursor.getLong(0);
                StatisticsRow row = rows.get(playerId);
                if (row == null) {
                    row = new StatisticsRow(playerId, cursor.getString(4), cursor.getString(5), false, isHome);
                    rows.put(playerId, row);
                    games.put(playerId, new HashSet<>());
                }
                count(row, cursor.getString(1), cursor.getInt(2));
                games.get(playerId).add(cursor.getLong(3));
            }
        }
        for (Map.Entry<Long, StatisticsRow> entry : rows.entrySet()) {
            entry.getValue().setGamesPlayed(games.get(entry.getKey()).size());
        }
        return new ArrayList<>(rows.values());
    }

    /**
     * The counts of one side, without time played, with the point difference to the other side as
     * PlusMinusIndex once any points were scored.
     */
    private StatisticsRow getTeamRow(Selection own, Selection opponent, String name, boolean isHome) {
        StatisticsRow row = countAll(own, new StatisticsRow(null, name, "", true, isHome));
        StatisticsRow opponentRow = countAll(opponent, new StatisticsRow(null, name, "", true, !isHome));
        double points = row.getPoints();
        double opponentPoints = opponentRow.getPoints();
        if (points + opponentPoints > 0) {
            row.addCount(EventType.PlusMinusIndex, points - opponentPoints);
        }
        return row;
    }

    private StatisticsRow countAll(Selection selection, StatisticsRow row) {
        selection.addType(null);
        try (Cursor cursor = database.rawQuery("select " + E + MySQLiteHelper.COLUMN_EVENT_TYPE + ", " + E + MySQLiteHelper.COLUMN_EVENT_SCORE + " from "
                + MySQLiteHelper.TABLE_EVENT + " e where " + selection.getWhere(), selection.getArgs())) {
            while (cursor.moveToNext()) {
                count(row, cursor.getString(0), cursor.getInt(1));
            }
        }
        return row;
    }

    private static void count(StatisticsRow row, String type, int value) {
        EventType eventType = toEventType(type);
        if (eventType == null || eventType.isSubstitutionType()) {
            return;
        }
        if (eventType == EventType.TimeEvent) {
            row.addTimePlayed(value);
        } else if (eventType == EventType.PlusMinusIndex) {
            row.addCount(eventType, value);
        } else {
            row.addCount(eventType, 1);
        }
    }

    private String getTeamName(long teamId) {
        try (Cursor cursor = database.query(MySQLiteHelper.TABLE_TEAM, new String[]{MySQLiteHelper.COLUMN_TEAM_NAME},
                MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(teamId)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    private List<Event> queryEvents(Selection selection) {
        List<Event> events = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("select * from " + MySQLiteHelper.TABLE_EVENT + " e where " + selection.getWhere()
                + " order by " + E + MySQLiteHelper.COLUMN_ID, selection.getArgs())) {
            while (cursor.moveToNext()) {
                Event event = cursorToEvent(cursor);
                if (event != null) {
                    events.add(event);
                }
            }
        }
        return events;
    }

    /**
     * Null for a row whose type is no event type any more.
     */
    private static Event cursorToEvent(Cursor cursor) {
        EventType eventType = toEventType(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_EVENT_TYPE)));
        if (eventType == null) {
            return null;
        }
        int x = cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_EVENT_RELATIVE_COURT_POSITION_X);
        int y = cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_EVENT_RELATIVE_COURT_POSITION_Y);
        int related = cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_EVENT_RELATED_EVENT_ID);
        Event event = new Event(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_EVENT_GAME_ID)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_EVENT_PLAYER_ID)),
                eventType,
                cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_EVENT_CREATION_TIME_SECONDS)),
                cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_EVENT_QUARTER_INDEX)),
                cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_EVENT_SCORE)),
                cursor.isNull(x) ? null : cursor.getDouble(x),
                cursor.isNull(y) ? null : cursor.getDouble(y));
        event.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_ID)));
        event.setRelatedEventId(cursor.isNull(related) ? null : cursor.getLong(related));
        event.setActiveHomePlayerIdsCsv(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_EVENT_ACTIVE_HOME_PLAYER_IDS_CSV)));
        event.setActiveAwayPlayerIdsCsv(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_EVENT_ACTIVE_AWAY_PLAYER_IDS_CSV)));
        return event;
    }

    private static ContentValues toValues(Event event) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_EVENT_GAME_ID, event.getGameId());
        values.put(MySQLiteHelper.COLUMN_EVENT_PLAYER_ID, event.getPlayer_id());
        values.put(MySQLiteHelper.COLUMN_EVENT_TYPE, event.getType());
        values.put(MySQLiteHelper.COLUMN_EVENT_CREATION_TIME_SECONDS, event.getTime());
        values.put(MySQLiteHelper.COLUMN_EVENT_QUARTER_INDEX, event.getQuarterIndex());
        values.put(MySQLiteHelper.COLUMN_EVENT_SCORE, event.getScore());
        values.put(MySQLiteHelper.COLUMN_EVENT_RELATIVE_COURT_POSITION_X, event.getRelativeCourtPositionX());
        values.put(MySQLiteHelper.COLUMN_EVENT_RELATIVE_COURT_POSITION_Y, event.getRelativeCourtPositionY());
        values.put(MySQLiteHelper.COLUMN_EVENT_RELATED_EVENT_ID, event.getRelatedEventId());
        values.put(MySQLiteHelper.COLUMN_EVENT_ACTIVE_HOME_PLAYER_IDS_CSV, event.getActiveHomePlayerIdsCsv());
        values.put(MySQLiteHelper.COLUMN_EVENT_ACTIVE_AWAY_PLAYER_IDS_CSV, event.getActiveAwayPlayerIdsCsv());
        return values;
    }

    /**
     * A where clause over the event table aliased e, with its values kept apart.
     */
    private static class Selection {

        private final StringBuilder where = new StringBuilder();
        private final List<String> args = new ArrayList<>();

        /**
         * The rows of one game, of one period unless periodIdx is negative.
         */
        Selection(long gameId, int periodIdx) {
            add(E + MySQLiteHelper.COLUMN_EVENT_GAME_ID + " = ?", String.valueOf(gameId));
            if (periodIdx >= 0) {
                add(E + MySQLiteHelper.COLUMN_EVENT_QUARTER_INDEX + " = ?", String.valueOf(periodIdx));
            }
        }

        /**
         * The rows of a team's closed season games between two dates.
         */
        Selection(long teamId, Date from, Date to) {
            String gameSelection = GameDataSource.getTeamSeasonGameSelection(teamId, from, to, Season.NO_LEAGUE_ID, args);
            where.append(E + MySQLiteHelper.COLUMN_EVENT_GAME_ID + " in (select " + MySQLiteHelper.COLUMN_ID + " from " + MySQLiteHelper.TABLE_GAME + " where " + gameSelection + ")");
        }

        void add(String condition, String... values) {
            if (where.length() > 0) {
                where.append(" and ");
            }
            where.append(condition);
            args.addAll(Arrays.asList(values));
        }

        /**
         * One type, or for null every type but the derived PlusMinusIndex and TimeEvent rows.
         */
        void addType(EventType eventType) {
            if (eventType == null) {
                add(E + MySQLiteHelper.COLUMN_EVENT_TYPE + " not in (?, ?)", EventType.PlusMinusIndex.name(), EventType.TimeEvent.name());
            } else {
                add(E + MySQLiteHelper.COLUMN_EVENT_TYPE + " = ?", eventType.name());
            }
        }

        void addTypes(EventType... eventTypes) {
            String[] names = new String[eventTypes.length];
            for (int i = 0; i < eventTypes.length; i++) {
                names[i] = eventTypes[i].name();
            }
            add(E + MySQLiteHelper.COLUMN_EVENT_TYPE + " in (" + String.join(", ", Collections.nCopies(names.length, "?")) + ")", names);
        }

        /**
         * The rows of the team's players, or with inTeam false of all other players.
         */
        void addTeam(long teamId, boolean inTeam) {
            add(E + MySQLiteHelper.COLUMN_EVENT_PLAYER_ID + (inTeam ? " in" : " not in") + " (select " + MySQLiteHelper.COLUMN_ID + " from " + MySQLiteHelper.TABLE_PLAYER
                    + " where " + MySQLiteHelper.COLUMN_PLAYER_TEAM_ID + " = ?)", String.valueOf(teamId));
        }

        String getWhere() {
            return where.toString();
        }

        String[] getArgs() {
            return args.toArray(new String[0]);
        }
    }
}
