/*
 * Drives the main menu's list of games and seasons through shared screen helpers. game() stores a
 * game with a chosen age and open and archived flags, the menu is then launched, and rows() reads
 * each list entry as "g" plus the game id, a season name, or "more". The tests check newest-first
 * order with seasons placed by date, loading older games on "more" taps, showing and hiding
 * archived games, the long-press actions with their premium rule, and where a tap leads, including
 * the close prompt for a game whose time is over.
 */
package net.soltedex.gasi.statastic.basketball.jobs;

import static net.soltedex.gasi.statastic.basketball.jobs.Issue6Screens.button;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue6Screens.choose;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue6Screens.click;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue6Screens.ctx;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue6Screens.longPress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import net.soltedex.gasi.statastic.basketball.ActivityGameRecording;
import net.soltedex.gasi.statastic.basketball.ActivityGameStatisticsHost;
import net.soltedex.gasi.statastic.basketball.ActivityMainMenuGameSelection;
import net.soltedex.gasi.statastic.basketball.GameOrSeasonOrBtnWrapper;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.Season;
import net.soltedex.gasi.statastic.basketball.db.SeasonDataSource;

/** Issue 6, job 1: the main menu's list of games and seasons and its long-press actions. */
@RunWith(RobolectricTestRunner.class)
public class Issue6GameListTest {

    /**
     * Milliseconds per day, as a long so that products with day counts do not overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private GameDataSource games;

    @Before
    public void openData() {
        games = new GameDataSource(ctx());
        games.open();
    }

    @Test
    public void listShowsGamesAndSeasonsNewestFirstAndLoadsOlderGamesYearByYear() {
        // The games are 800, 60, 1 and 0 days old; the season spans 90 to 30 days ago, which
        // places it between today's game and the 60-day game.
        long old = game(800, false, false);
        long spring = game(60, false, false);
        long archived = game(1, false, true);
        long today = game(0, true, false);
        SeasonDataSource seasons = new SeasonDataSource(ctx());
        seasons.open();
        Season season = new Season();
        season.setName("Spring");
        season.setDateFrom(daysAgo(90));
        season.setDateTo(daysAgo(30));
        seasons.createSeason(season);

        ActivityMainMenuGameSelection menu = Issue6Screens.mainMenu();
        ListView list = menu.findViewById(R.id.game_and_season_list);
        // The archived game and the 800-day game are not listed at first; a "more" row ends the
        // list.
        assertEquals(Arrays.asList("g" + today, "Spring", "g" + spring, "more"), rows(list));
        assertTrue(Issue6Screens.shows(menu, ctx().getString(R.string.text_home_team_default) + " - " + ctx().getString(R.string.text_away_team_default)));
        assertTrue("long-tap hint shown", ctx().getSharedPreferences("BubbleShowCasePrefs", 0)
                .getBoolean(ctx().getString(R.string.game_selection_hint_long_tap_game_title), false));

        // The first "more" tap is expected to add nothing; the second brings in the 800-day game
        // in place of the "more" row.
        click(list, 3);
        assertEquals(Arrays.asList("g" + today, "Spring", "g" + spring, "more"), rows(list));
        click(list, 3);
        assertEquals(Arrays.asList("g" + today, "Spring", "g" + spring, "g" + old), rows(list));

        shadowOf(menu).clickMenuItem(R.id.action_show_archived_games);
        // Archived games take their date position: the 1-day game lands right after today's game.
        assertEquals(Arrays.asList("g" + today, "g" + archived, "Spring", "g" + spring, "g" + old), rows(list));
        shadowOf(menu).clickMenuItem(R.id.action_hide_archived_games);
        assertEquals(Arrays.asList("g" + today, "Spring", "g" + spring, "g" + old), rows(list));
    }

    @Test
    public void longPressActionsOpenCloseReopenArchiveAndDelete() {
        // The open game is newer, so it is row 0 and the closed game row 1.
        long closed = game(2, false, false);
        long open = game(1, true, false);
        ActivityMainMenuGameSelection menu = Issue6Screens.mainMenu();
        ListView list = menu.findViewById(R.id.game_and_season_list);

        // longPress returns the menu item ids offered for the row, in order; choose then picks one
        // of them.
        assertEquals(Arrays.asList(R.id.gamelist_item_open, R.id.gamelist_item_match_score, R.id.gamelist_item_close, R.id.gamelist_item_archive),
                longPress(list, 0));
        choose(R.id.gamelist_item_open);
        assertStarted(menu, ActivityGameRecording.class, open);
        longPress(list, 0);
        choose(R.id.gamelist_item_match_score);
        assertStarted(menu, ActivityGameStatisticsHost.class, open);
        longPress(list, 0);
        choose(R.id.gamelist_item_close);
        assertFalse(games.getGameByID(open).isOpen());

        // A closed game offers reopen, and choosing it sets the game open again.
        assertTrue(longPress(list, 1).contains(R.id.gamelist_item_reopen));
        choose(R.id.gamelist_item_reopen);
        assertTrue(games.getGameByID(closed).isOpen());

        longPress(list, 1);
        choose(R.id.gamelist_item_archive);
        assertTrue(games.getGameByID(closed).isArchived());
        // Archiving removes the game from the list while archived games are hidden.
        assertEquals(Arrays.asList("g" + open), rows(list));

        shadowOf(menu).clickMenuItem(R.id.action_show_archived_games);
        List<Integer> archivedMenu = longPress(list, 1);
        assertTrue(archivedMenu.containsAll(Arrays.asList(R.id.gamelist_item_delete, R.id.gamelist_item_unarchive)));
        assertFalse(archivedMenu.contains(R.id.gamelist_item_archive));
        choose(R.id.gamelist_item_delete);
        // The positive button is labelled Cancel, so pressing it keeps the game and only the
        // negative button deletes it.
        assertEquals("Cancel", Issue6Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(games.getGameByID(closed).isArchived());
        longPress(list, 1);
        choose(R.id.gamelist_item_delete);
        button(DialogInterface.BUTTON_NEGATIVE);
        // After deletion the lookup returns null.
        assertNull(games.getGameByID(closed));
        assertEquals(Arrays.asList("g" + open), rows(list));
    }

    @Test
    public void unarchivingIsForPremiumUsersOnly() {
        long archived = game(1, false, true);
        ActivityMainMenuGameSelection menu = Issue6Screens.mainMenu();
        ListView list = menu.findViewById(R.id.game_and_season_list);
        shadowOf(menu).clickMenuItem(R.id.action_show_archived_games);

        // A free user's unarchive leaves the flag set and shows the not-available-in-free-version
        // dialog instead.
        longPress(list, 0);
        choose(R.id.gamelist_item_unarchive);
        assertTrue(games.getGameByID(archived).isArchived());
        assertEquals(ctx().getString(R.string.statastic_not_available_in_free_version),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Issue6Screens.makePremium();
        longPress(list, 0);
        choose(R.id.gamelist_item_unarchive);
        assertFalse(games.getGameByID(archived).isArchived());
    }

    @Test
    public void tapOpensTheGameItsStatisticsOrTheSeasonAndAsksToCloseAGameWhoseTimeIsOver() {
        long closed = game(3, false, false);
        long over = game(2, true, false);
        Game game = games.getGameByID(over);
        // The last period with its full duration passed is what makes this game's time over.
        game.setCurrentPeriodIndex(game.getPeriodCount() - 1);
        game.setPeriodTimePassedSeconds(game.getPeriodDurationSeconds());
        games.updateGame(game);
        long running = game(1, true, false);
        ActivityMainMenuGameSelection menu = Issue6Screens.mainMenu();
        ListView list = menu.findViewById(R.id.game_and_season_list);

        click(list, 0);
        assertStarted(menu, ActivityGameRecording.class, running);
        click(list, 2);
        assertStarted(menu, ActivityGameStatisticsHost.class, closed);

        // Row 1 is the game whose time is over. The negative answer keeps it open and opens
        // recording; the positive answer closes it and opens statistics.
        click(list, 1);
        button(DialogInterface.BUTTON_NEGATIVE);
        assertStarted(menu, ActivityGameRecording.class, over);
        assertTrue(games.getGameByID(over).isOpen());
        click(list, 1);
        button(DialogInterface.BUTTON_POSITIVE);
        assertStarted(menu, ActivityGameStatisticsHost.class, over);
        assertFalse(games.getGameByID(over).isOpen());
    }

    private long game(int daysAgo, boolean open, boolean archived) {
        Game game = games.createGame(4, 600, "");
        game.setCreationDate(daysAgo(daysAgo));
        game.setOpen(open);
        game.setArchived(archived);
        games.updateGame(game);
        return game.getId();
    }

    private static Date daysAgo(int days) {
        // days * DAY is long arithmetic: 800 days is about 6.9 × 10^10 ms, beyond int range.
        return new Date(System.currentTimeMillis() - days * DAY);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            GameOrSeasonOrBtnWrapper row = (GameOrSeasonOrBtnWrapper) list.getItemAtPosition(i);
            // A game entry becomes "g" + id and a season entry its name; any other row is the
            // load-more button.
            rows.add(row.getGameSelectionItemdata() != null ? "g" + row.getGameSelectionItemdata().getGameID()
                    : row.getSeasonSelectionItemdata() != null ? row.getSeasonSelectionItemdata().getSeasonName() : "more");
        }
        return rows;
    }

    /**
     * Consumes the next started activity and checks its target class and its "game_id" extra; -1
     * is the default when the extra is missing.
     */
    private static void assertStarted(ActivityMainMenuGameSelection menu, Class<?> screen, long gameId) {
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(gameId, intent.getLongExtra("game_id", -1));
    }
}
