/*
 * Maps the player table to Player objects and builds the per-game player lists. Creating a player
 * inserts a row and reads it back through getPlayerByID, and updatePlayer writes every field back
 * by id. getPlayerListEntries builds an SQL selection from the display status and availability,
 * counts each player's fouls from the game's events with getFoulCounts, and joins the two into
 * PlayerListEntry rows. open must run first, because it assigns the database field every query
 * uses.
 */
package net.soltedex.gasi.statastic.basketball.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soltedex.gasi.statastic.basketball.ActivityGameRecording.DisplayedStatus;
import net.soltedex.gasi.statastic.basketball.PlayerListEntry;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;

/**
 * Reads and writes the player table. available_today is text compared with ACTIVE_STRING_VALUE
 * and INACTIVE_STRING_VALUE.
 */
public class PlayerDataSource {

    private final Context context;
    private final MySQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public PlayerDataSource(Context context) {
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
     * A player named after the default name and the next number of the team, with that number as
     * jersey.
     */
    public Player createDefaultPlayer(long teamId, boolean active) {
        // Counts all of the team's players, archived ones included, and adds 1. For example, a
        // team with 4 players gets number 5, named with the default name followed by "5" and given
        // jersey "5".
        long number = DatabaseUtils.queryNumEntries(database, MySQLiteHelper.TABLE_PLAYER,
                MySQLiteHelper.COLUMN_PLAYER_TEAM_ID + " = ?", new String[]{String.valueOf(teamId)}) + 1;
        return createPlayer(teamId, context.getString(R.string.text_player_default_name) + number, String.valueOf(number), active);
    }

    /**
     * A bench player with the default name and no jersey number, to be filled in by the user.
     */
    public Player createEmptyPlayer(long teamId) {
        // The name is trimmed here but not in createDefaultPlayer, where the number is appended
        // directly to the untrimmed text.
        return createPlayer(teamId, context.getString(R.string.text_player_default_name).trim(), "", false);
    }

    private Player createPlayer(long teamId, String name, String jerseyNr, boolean active) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_PLAYER_TEAM_ID, teamId);
        values.put(MySQLiteHelper.COLUMN_PLAYER_NAME, name);
        values.put(MySQLiteHelper.COLUMN_PLAYER_JERSEY_NR, jerseyNr);
        // Only team, name, jersey and active are written. Availability, the archive flag and the
        // image columns take the table's defaults.
        values.put(MySQLiteHelper.COLUMN_PLAYER_ACTIVE, active ? 1 : 0);
        long id = database.insertOrThrow(MySQLiteHelper.TABLE_PLAYER, null, values);
        return getPlayerByID(id);
    }

    /**
     * Null when there is no such player.
     */
    public Player getPlayerByID(long id) {
        try (Cursor cursor = database.query(MySQLiteHelper.TABLE_PLAYER, null, MySQLiteHelper.COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // moveToFirst is false on an empty result, which yields null.
            return cursor.moveToFirst() ? cursorToPlayer(cursor) : null;
        }
    }

    public void updatePlayer(Player player) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_PLAYER_TEAM_ID, player.getTeam_id());
        values.put(MySQLiteHelper.COLUMN_PLAYER_NAME, player.getName());
        values.put(MySQLiteHelper.COLUMN_PLAYER_JERSEY_NR, player.getJersey_nr());
        values.put(MySQLiteHelper.COLUMN_PLAYER_ACTIVE, player.isActive() ? 1 : 0);
        // Availability must be stored as one of these two texts. cursorToPlayer and the
        // availability filter compare against exactly these values.
        values.put(MySQLiteHelper.COLUMN_PLAYER_AVAILABLE_TODAY, player.isAvailableToday() ? MySQLiteHelper.ACTIVE_STRING_VALUE : MySQLiteHelper.INACTIVE_STRING_VALUE);
        values.put(MySQLiteHelper.COLUMN_PLAYER_IS_ARCHIVED, player.isArchived() ? 1 : 0);
        values.put(MySQLiteHelper.COLUMN_PLAYER_IMAGE_LOCAL_URI, player.getImageLocalUri());
        values.put(MySQLiteHelper.COLUMN_PLAYER_IMAGE_PUBLIC_URI, player.getImagePublicUri());
        values.put(MySQLiteHelper.COLUMN_PLAYER_IMAGE_ID, player.getImageId());
        database.update(MySQLiteHelper.TABLE_PLAYER, values, MySQLiteHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(player.getId())});
    }

    /**
     * The team's players for a game, ordered by jersey number, with their fouls in that game.
     * Active lists the players on court and Inactive the others, both without archived players; All
     * lists every unarchived player and the archived ones who took part in the game.
     */
    public List<PlayerListEntry> getPlayerListEntries(long gameId, long teamId, DisplayedStatus displayedStatus) {
        // Passing All as availability adds no availability condition.
        return getPlayerListEntries(gameId, teamId, displayedStatus, DisplayedStatus.All);
    }

    /**
     * As above, further filtered by availability: Active keeps the players available today,
     * Inactive the others.
     */
    public List<PlayerListEntry> getPlayerListEntries(long gameId, long teamId, DisplayedStatus displayedStatus, DisplayedStatus availability) {
        StringBuilder selection = new StringBuilder(MySQLiteHelper.COLUMN_PLAYER_TEAM_ID + " = ?");
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(teamId));
        if (displayedStatus == DisplayedStatus.All) {
            // With All, an archived player is kept only if an event of this game names them, so a
            // player archived after playing still appears in that game's list.
            selection.append(" and (" + MySQLiteHelper.COLUMN_PLAYER_IS_ARCHIVED + " = 0 or " + MySQLiteHelper.COLUMN_ID + " in (select "
                    + MySQLiteHelper.COLUMN_EVENT_PLAYER_ID + " from " + MySQLiteHelper.TABLE_EVENT + " where " + MySQLiteHelper.COLUMN_EVENT_GAME_ID + " = ?))");
            args.add(String.valueOf(gameId));
        } else {
            // Active and Inactive select by the on-court flag ("1" or "0") and always exclude
            // archived players.
            selection.append(" and " + MySQLiteHelper.COLUMN_PLAYER_IS_ARCHIVED + " = 0 and " + MySQLiteHelper.COLUMN_PLAYER_ACTIVE + " = ?");
            args.add(displayedStatus == DisplayedStatus.Active ? "1" : "0");
        }
        if (availability != DisplayedStatus.All) {
            selection.append(" and " + MySQLiteHelper.COLUMN_PLAYER_AVAILABLE_TODAY + " = ?");
            // Other availability values compare the stored text exactly against one of the two
            // string constants.
            args.add(availability == DisplayedStatus.Active ? MySQLiteHelper.ACTIVE_STRING_VALUE : MySQLiteHelper.INACTIVE_STRING_VALUE);
        }

        // Fouls are counted in one pass over the game's events rather than with one query per
        // player.
        Map<Long, int[]> fouls = getFoulCounts(gameId);
        List<PlayerListEntry> entries = new ArrayList<>();
        try (Cursor cursor = database.query(MySQLiteHelper.TABLE_PLAYER, null, selection.toString(), args.toArray(new String[0]), null, null,
                "cast(" + MySQLiteHelper.COLUMN_PLAYER_JERSEY_NR + " as integer), " + MySQLiteHelper.COLUMN_PLAYER_NAME + " collate nocase")) {
            while (cursor.moveToNext()) {
                Player player = cursorToPlayer(cursor);
                // A player with no fouls in this game gets zero counts.
                int[] playerFouls = fouls.containsKey(player.getId()) ? fouls.get(player.getId()) : new int[2];
                // playerFouls[0] is the total foul count, and playerFouls[1] counts the fouls
                // whose type is a foul subtype.
                entries.add(new PlayerListEntry(player.getId(), player.getName(), player.getJersey_nr(), player.isActive(), player.getImageLocalUri(), playerFouls[0], playerFouls[1]));
            }
        }
        return entries;
    }

    /**
     * Per player: all personal fouls and the technical, unsportsmanlike and disqualifying ones.
     */
    private Map<Long, int[]> getFoulCounts(long gameId) {
        Map<Long, int[]> fouls = new HashMap<>();
        try (Cursor cursor = database.query(MySQLiteHelper.TABLE_EVENT, new String[]{MySQLiteHelper.COLUMN_EVENT_PLAYER_ID, MySQLiteHelper.COLUMN_EVENT_TYPE},
                MySQLiteHelper.COLUMN_EVENT_GAME_ID + " = ?", new String[]{String.valueOf(gameId)}, null, null, null)) {
            while (cursor.moveToNext()) {
                EventType eventType = EventDataSource.toEventType(cursor.getString(1));
                // Events with a null type or a non-foul type are skipped.
                if (eventType != null && eventType.isFoulType()) {
                    // The map is keyed by the event's player id, and each player's array is
                    // created on their first foul.
                    int[] playerFouls = fouls.computeIfAbsent(cursor.getLong(0), k -> new int[2]);
                    playerFouls[0]++;
                    // The subtype count only ever increases inside the foul branch, so
                    // playerFouls[1] never exceeds playerFouls[0].
                    if (eventType.isFoulSubtype()) {
                        playerFouls[1]++;
                    }
                }
            }
        }
        return fouls;
    }

    private Player cursorToPlayer(Cursor cursor) {
        Player player = new Player();
        player.setId(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_ID)));
        player.setTeam_id(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_PLAYER_TEAM_ID)));
        player.setName(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_PLAYER_NAME)));
        player.setJersey_nr(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_PLAYER_JERSEY_NR)));
        // Any nonzero value means the player is on court.
        player.setActive(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_PLAYER_ACTIVE)) != 0);
        // Availability is true only for exactly ACTIVE_STRING_VALUE, so null or any other text
        // reads as not available.
        player.setAvailableToday(MySQLiteHelper.ACTIVE_STRING_VALUE.equals(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_PLAYER_AVAILABLE_TODAY))));
        player.setArchived(cursor.getInt(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_PLAYER_IS_ARCHIVED)) != 0);
        player.setImageLocalUri(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_PLAYER_IMAGE_LOCAL_URI)));
        player.setImagePublicUri(cursor.getString(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_PLAYER_IMAGE_PUBLIC_URI)));
        player.setImageId(cursor.getLong(cursor.getColumnIndexOrThrow(MySQLiteHelper.COLUMN_PLAYER_IMAGE_ID)));
        return player;
    }
}
