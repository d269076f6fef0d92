/*
 * Robolectric tests of stored data rules: flags are written as text, a closed game loads paused,
 * unknown ids give null, a team in a game can't be deleted, and the event list notifies its
 * listener on each change. The first test reads the raw columns through its own MySQLiteHelper
 * connection, next to the data sources that wrote them.
 */
package net.soltedex.gasi.statastic.basketball.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.soltedex.gasi.statastic.basketball.bbevents.BBEventList;
import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Returns the first column of the first row as text; the query must return at least one row.
     */
    private static String read(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void flagsAreStoredAsTheTextsTheSchemaUsesAndGamesLoadPaused() {
        GameDataSource gameDS = new GameDataSource(ctx);
        PlayerDataSource playerDS = new PlayerDataSource(ctx);
        gameDS.open();
        playerDS.open();
        Game game = gameDS.createGame(4, 600, "");
        gameDS.closeGame(game.getId());
        Player player = playerDS.getPlayerByID(3);
        player.setAvailableToday(false);
        playerDS.updatePlayer(player);

        SQLiteDatabase db = new MySQLiteHelper(ctx).getReadableDatabase();
        // A closed game stores is_open as the text "false" and reloads as not open and paused.
        assertEquals("false", read(db, "select is_open from game where _id = " + game.getId()));
        assertEquals(MySQLiteHelper.INACTIVE_STRING_VALUE, read(db, "select available_today from player where _id = 3"));
        assertFalse(gameDS.getGameByID(game.getId()).isOpen());
        assertTrue(gameDS.getGameByID(game.getId()).isPaused());
        assertFalse(playerDS.getPlayerByID(3).isAvailableToday());
        // Player 2 was left untouched and keeps its availability, so the update changed only
        // player 3.
        assertTrue(playerDS.getPlayerByID(2).isAvailableToday());
    }

    @Test
    public void unknownIdsGiveNullAndTeamsInGamesAreNotDeleted() {
        GameDataSource gameDS = new GameDataSource(ctx);
        TeamDataSource teamDS = new TeamDataSource(ctx);
        SeasonDataSource seasonDS = new SeasonDataSource(ctx);
        gameDS.open();
        teamDS.open();
        seasonDS.open();
        // No row has id 4711, and the test creates no season, so each lookup gives null.
        assertNull(gameDS.getGameByID(4711));
        assertNull(teamDS.getTeamByID(4711));
        assertNull(seasonDS.getSeason(4711));
        assertNull(seasonDS.getLatestSeason());

        gameDS.createGame(4, 600, "");
        Team unused = teamDS.createTeam("Unused");
        // Once a game exists, team 0 can no longer be deleted, while a team in no game can.
        assertFalse(teamDS.deleteTeam(0));
        assertTrue(teamDS.deleteTeam(unused.getId()));
        assertNull(teamDS.getTeamByID(unused.getId()));
    }

    @Test
    public void eventListTellsItsListenerAfterEveryChange() {
        int[] calls = new int[1];
        BBEventList events = new BBEventList();
        events.addBBEventChangeListener(() -> calls[0]++);
        Event event = new Event(1, 0, EventType.Steal, 0, 0, 0, null, null);
        events.add(event);
        events.addAll(java.util.Collections.singletonList(event));
        // add, addAll and remove each count as one change, which gives three calls.
        events.remove(1);
        assertEquals(3, calls[0]);
        assertEquals(EventType.Steal, events.get(0).getEventType());
    }
}
