/*
 * These tests drive the new-game flow with Robolectric, from the main menu's add-game button
 * through the competitor screen and the team setup to the recording screen. Every screen change
 * goes through Issue6Screens, which keeps a back stack of activity controllers, so the screen
 * underneath is paused and stopped as a phone would do it. Each test starts with mainMenu(), which
 * clears that shared stack and the set of screens waiting for a result. After the taps, the tests
 * open fresh data sources on the application context and check the stored rows.
 */
package net.soltedex.gasi.statastic.basketball.jobs;

import static net.soltedex.gasi.statastic.basketball.jobs.Issue6Screens.ctx;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue6Screens.shows;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue6Screens.tap;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue6Screens.typeAndTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.soltedex.gasi.statastic.basketball.ActivityGameRecording;
import net.soltedex.gasi.statastic.basketball.ActivityMainMenuGameSelection;
import net.soltedex.gasi.statastic.basketball.ActivityNewGameChooseCompetitors;
import net.soltedex.gasi.statastic.basketball.ActivityTeamsetup;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.League;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.Team2LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.tools.Helper;

/** Issue 6, job 2: a new game from the main menu's add-game button on to the recording. */
@RunWith(RobolectricTestRunner.class)
public class Issue6NewGameTest {

    @Test
    public void newGameWithNewTeamsAndLeagueGoesThroughTeamSetupToTheRecording() {
        // mainMenu() clears the static stack first, so screens left over from an earlier test
        // cannot be resumed by back() here.
        ActivityMainMenuGameSelection menu = Issue6Screens.mainMenu();
        menu.findViewById(R.id.fab_add_game).performClick();
        // next() takes the intent the menu started last, pauses and stops the menu, then builds
        // the new screen and makes it visible.
        ActivityNewGameChooseCompetitors newGame = Issue6Screens.next(menu);
        // The game row is looked up by this id after the team setup opens, so the add-game intent
        // must carry it; -1 only shows up when the extra is absent.
        long gameId = newGame.getIntent().getLongExtra("game_id", -1);

        // typed before the dialogs for new teams and a league, and kept through them
        ((EditText) newGame.findViewById(R.id.edt_numberof_periods)).setText("2");
        ((EditText) newGame.findViewById(R.id.edt_period_duration_value)).setText("20");
        // addTeam picks the spinner's last entry and names the team in the dialog it opens; the
        // away team is added the same way on the next line.
        Team lions = addTeam(newGame, R.id.spinner_home_team, "Lions");
        Team tigers = addTeam(newGame, R.id.spinner_away_team, "Tigers");
        Spinner leagues = newGame.findViewById(R.id.sp_league);
        // As with the teams, the league spinner's last entry is expected to open a name dialog
        // rather than select an existing league.
        leagues.setSelection(leagues.getCount() - 1);
        // typeAndTap acts on the alert dialog shown last, so the looper must run the selection
        // callback first, or the text would go into the earlier team dialog.
        Issue6Screens.idle();
        typeAndTap("City League", DialogInterface.BUTTON_POSITIVE);
        League league = (League) leagues.getSelectedItem();
        assertEquals("City League", league.getName());
        TextView homeHint = newGame.findViewById(R.id.lbl_hometeam_x_will_be_added_to_league);
        assertEquals(View.VISIBLE, homeHint.getVisibility());
        // The hint is formatted with the home team's name first and then the league's name, in
        // that order.
        assertEquals(ctx().getString(R.string.hometeam_will_be_added_to_league, "Lions", "City League"), homeHint.getText().toString());

        ((EditText) newGame.findViewById(R.id.edt_game_contractor)).setText("City");
        ((EditText) newGame.findViewById(R.id.edt_game_location)).setText("Hall 3");
        ((SwitchCompat) newGame.findViewById(R.id.sw_includeGameInSaison)).setChecked(false);
        // tap() walks the visible view tree for a TextView with exactly this text and throws
        // AssertionError if none is shown.
        tap(newGame, ctx().getString(R.string.lbl_next));

        // The team setup opens for the home team, Lions, and is flagged as part of a new-game
        // setup, which is what gives it the next button used below.
        ActivityTeamsetup teamSetup = Issue6Screens.next(newGame);
        assertEquals(lions.getId(), teamSetup.getIntent().getLongExtra("team_id", -1));
        assertTrue(teamSetup.getIntent().getBooleanExtra("processingNewGameSetup", false));
        GameDataSource games = new GameDataSource(ctx());
        games.open();
        Game game = games.getGameByID(gameId);
        assertEquals(lions.getId(), game.getHomeTeamId());
        assertEquals(tigers.getId(), game.getAwayTeamId());
        assertEquals(lions.getId(), game.getMyTeamId());
        assertEquals(2, game.getPeriodCount());
        // The 20 typed as the period duration is stored as 1200 seconds, that is 20 × 60.
        assertEquals(1200, game.getPeriodDurationSeconds());
        assertEquals("City", game.getContractor());
        assertEquals("Hall 3", game.getLocation());
        assertFalse(game.getIncludeInSaisonStats());
        // The number of players on the court is copied from the chosen league into the game.
        assertEquals(league.getDefaultNrOfPlayersOnField(), game.getDefaultNrOfPlayersOnField());
        // a new team gets its 5 starting, 7 reserve players and 2 coaches
        PlayerDataSource players = new PlayerDataSource(ctx());
        players.open();
        assertEquals(14, players.getPlayerListEntries(gameId, lions.getId(), ActivityGameRecording.DisplayedStatus.All).size());
        Team2LeagueDataSource members = new Team2LeagueDataSource(ctx());
        members.open();
        // The hint above names only the home team, but both teams are expected to be members of
        // the new league after the step.
        assertTrue(members.isTeamInLeague(lions.getId(), league.getId()));
        assertTrue(members.isTeamInLeague(tigers.getId(), league.getId()));

        // next() is not used here because the test ends at the recording screen; the started
        // intent is read straight from the shadow.
        teamSetup.findViewById(R.id.btn_next).performClick();
        Intent recording = shadowOf(teamSetup).getNextStartedActivity();
        assertEquals(ActivityGameRecording.class.getName(), recording.getComponent().getClassName());
        assertEquals(gameId, recording.getLongExtra("game_id", -1));
        // The team setup finishes itself once the recording starts, so going back does not return
        // to it.
        assertTrue(teamSetup.isFinishing());
    }

    @Test
    public void wrongInputGivesItsMessageAndStays() {
        ActivityMainMenuGameSelection menu = Issue6Screens.mainMenu();
        menu.findViewById(R.id.fab_add_game).performClick();
        ActivityNewGameChooseCompetitors newGame = Issue6Screens.next(menu);
        EditText periods = newGame.findViewById(R.id.edt_numberof_periods);

        // An empty field and a word both give the number-expected message; 0 gives the separate
        // message for a count that is not positive.
        periods.setText("");
        assertRefused(newGame, R.string.number_expected);
        periods.setText("four");
        assertRefused(newGame, R.string.number_expected);
        periods.setText("0");
        assertRefused(newGame, R.string.nonnegative_nr_games);
        // 4 is a valid count, so the only check left to fail on the next tap is the one on the
        // teams.
        periods.setText("4");
        Spinner away = newGame.findViewById(R.id.spinner_away_team);
        // Setting the away spinner to the home spinner's position makes both sides the same team.
        away.setSelection(((Spinner) newGame.findViewById(R.id.spinner_home_team)).getSelectedItemPosition());
        // The spinner's selection listener runs on the looper, so it has to run before the tap for
        // the screen to see the change.
        Issue6Screens.idle();
        assertRefused(newGame, R.string.home_team_must_not_equal_to_away_team);
    }

    @Test
    public void teamSetupWarnsWhenFewerPlayersAreAvailableThanTheGamePutsOnCourt() {
        ActivityMainMenuGameSelection menu = Issue6Screens.mainMenu();
        menu.findViewById(R.id.fab_add_game).performClick();
        ActivityNewGameChooseCompetitors newGame = Issue6Screens.next(menu);
        // No input is changed here, so the default home and away teams and the default period
        // values are used.
        tap(newGame, ctx().getString(R.string.lbl_next));
        ActivityTeamsetup teamSetup = Issue6Screens.next(newGame);
        ListView players = teamSetup.findViewById(R.id.lv_players);
        // The warning below expects the row count minus 2, so each of these two clicks is expected
        // to take one player off those available.
        Issue6Screens.click(players, 0);
        Issue6Screens.click(players, 1);

        teamSetup.findViewById(R.id.btn_next).performClick();
        // 5 is the number of players the game puts on the court, compared with the players still
        // available after the two clicks.
        assertEquals(Helper.getWrongPlayerCountWarnMessage(5, players.getCount() - 2, ctx()),
                shadowOf(Issue6Screens.dialog()).getMessage().toString());
        // The negative button keeps the user on the team setup, so no screen may have been
        // started.
        Issue6Screens.button(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(teamSetup).getNextStartedActivity());
        teamSetup.findViewById(R.id.btn_next).performClick();
        // The positive button goes on despite the warning, and the recording screen is started.
        Issue6Screens.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ActivityGameRecording.class.getName(), shadowOf(teamSetup).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Asserts that tapping next shows the message as a view on the screen, starts nothing and
     * keeps the screen open; after 5 seconds of looper time the message must be gone again, so it
     * has to be a timed notice.
     */
    private static void assertRefused(ActivityNewGameChooseCompetitors newGame, int message) {
        tap(newGame, ctx().getString(R.string.lbl_next));
        assertTrue(shows(newGame, ctx().getString(message)));
        assertNull(shadowOf(newGame).getNextStartedActivity());
        assertFalse(newGame.isFinishing());
        // idleFor moves the main looper's clock on by 5 seconds and runs everything due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(shows(newGame, ctx().getString(message)));
    }

    /**
     * Selects the spinner's last entry, types the name into the dialog it opens and confirms it;
     * the new team is then expected to be the selected item.
     */
    private static Team addTeam(ActivityNewGameChooseCompetitors newGame, int spinnerId, String name) {
        Spinner spinner = newGame.findViewById(spinnerId);
        spinner.setSelection(spinner.getCount() - 1);
        Issue6Screens.idle();
        typeAndTap(name, DialogInterface.BUTTON_POSITIVE);
        // The spinner is looked up again by id after the dialog closes, and its selection is read
        // from there.
        Team team = (Team) ((Spinner) newGame.findViewById(spinnerId)).getSelectedItem();
        assertEquals(name, team.getName());
        return team;
    }
}
