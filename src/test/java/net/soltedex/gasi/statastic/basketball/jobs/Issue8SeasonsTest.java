/*
 * Walks one season through its whole life on the screens with a premium user and a single recorded
 * game. The season is created on the setup screen after a refused start date, and shown on its
 * team list. Its statistics are exported and shared, then it is renamed and given a league from
 * the list's menu, and finally deleted from the main menu's list. The season helper reads the
 * database directly, so each screen step is checked against what was stored, and snackbar reads
 * the setup screen's error text.
 */
package net.soltedex.gasi.statastic.basketball.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import net.soltedex.gasi.statastic.basketball.ActivityMainMenuGameSelection;
import net.soltedex.gasi.statastic.basketball.ActivitySeasonSetup;
import net.soltedex.gasi.statastic.basketball.ActivitySeasonStatistics;
import net.soltedex.gasi.statastic.basketball.ActivitySeasonStatsTeamlist;
import net.soltedex.gasi.statastic.basketball.GameOrSeasonOrBtnWrapper;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.db.League;
import net.soltedex.gasi.statastic.basketball.db.LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.Season;
import net.soltedex.gasi.statastic.basketball.db.SeasonDataSource;
import net.soltedex.gasi.statastic.basketball.tools.HelperFS;

/**
 * Issue 8, job 5: a season made, shown with its team list and statistics, shared, edited and deleted on the screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Issue8Screens.PhoneTabActivity.class)
public class Issue8SeasonsTest {

    /**
     * The data source is opened only for this read and closed again; an id below zero asks for the
     * latest season instead, and the test expects season(-1) to be null while no season exists.
     */
    static Season season(long id) {
        SeasonDataSource seasons = new SeasonDataSource(Issue8Screens.app());
        seasons.open();
        Season season = id < 0 ? seasons.getLatestSeason() : seasons.getSeason(id);
        seasons.close();
        return season;
    }

    /**
     * Idles first so that a snackbar posted on the main looper is in the window, then reads the
     * Material snackbar's text view from the decor view.
     */
    static String snackbar(Activity screen) {
        Issue8Screens.idle();
        return ((TextView) screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** Picks the start date in the date dialog, {@code days} from today. */
    private static void pickDateFrom(ActivitySeasonSetup setup, int days) {
        // The click opens the date dialog, which is then the latest dialog.
        setup.findViewById(R.id.edtDateFrom).performClick();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month ends, for example 3 days from the 30th of January gives
        // the 2nd of February.
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH counts from 0, as updateDate expects, so it is passed as it is.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button writes the picked date into the field, as a user's OK does.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Issue8Screens.idle();
    }

    @Test
    public void seasonMadeShownSharedEditedAndDeleted() {
        // Premium comes first, because a free user gets the premium dialog instead of the setup
        // screen.
        Issue8Screens.premium();
        // A game is recorded so that the season has a team and a result; leave drops the intents
        // the statistics host started and destroys it.
        Issue8Screens.leave(Issue8Screens.recordedGame());
        ActivityController<ActivityMainMenuGameSelection> menu = Issue8Screens.mainMenu();
        menu.get().findViewById(R.id.fab_add_season).performClick();
        ActivityController<ActivitySeasonSetup> setup = Issue8Screens.open(menu);

        // A start date three days ahead is refused as not before the end date, and no season is
        // stored.
        pickDateFrom(setup.get(), 3);
        setup.get().onClickCreateOrUpdateSeason(null);
        assertEquals(setup.get().getString(R.string.ERROR_DATE_FROM_MUST_BE_BEFORE_DATE_TO), snackbar(setup.get()));
        assertNull(season(-1));

        // A start date of yesterday is accepted, and the season gets a name.
        pickDateFrom(setup.get(), -1);
        ((EditText) setup.get().findViewById(R.id.edtSeasonname)).setText("Spring");
        setup.get().onClickCreateOrUpdateSeason(null);
        // The new season opens on its team list, titled with the season's name.
        ActivityController<ActivitySeasonStatsTeamlist> list = Issue8Screens.open(setup);
        assertEquals("Spring", list.get().getTitle().toString());
        ListView teams = list.get().findViewById(R.id.lvTeamSeasonList);
        // There is one row: the team from the recorded game.
        assertEquals(1, teams.getCount());
        TextView row = (TextView) teams.getAdapter().getView(0, null, teams).findViewById(android.R.id.text2);
        // The recorded game was home 2 + 3 = 5 against the guests' 2, so it counts as one win.
        assertEquals("1 won   0 drawn   0 lost", row.getText().toString());

        // the season statistics of the team: files, page and sharing
        teams.performItemClick(null, 0, 0);
        // Tapping the team row starts the statistics screen for that team in this season.
        ActivityController<ActivitySeasonStatistics> statistics = Issue8Screens.open(list);
        // An empty answer, as Android gives when a permission request is interrupted, comes first;
        // the test carries on as long as it throws nothing, and only then is the permission
        // granted.
        statistics.get().onRequestPermissionsResult(2, new String[0], new int[0]);
        Issue8Screens.grantStorage(statistics);
        assertEquals("Spring: Home team", statistics.get().getTitle().toString());
        // The export folder is named from "Season", the season name and the team name.
        File dir = HelperFS.getStatisticExportDirectory(Issue8Screens.app(), "Season Spring Home team");
        List<String> files = Arrays.asList(dir.list());
        Set<String> shareable = new HashSet<>();
        // Each of the three views is exported as a csv and a png; these six files are exactly what
        // sharing must attach.
        for (String view : new String[]{"perGame", "perXminutes", "totals"}) {
            // In the file names, spaces become hyphens between the name parts joined by
            // underscores, so "Home team" becomes "Home-team".
            shareable.add("season_Spring_Home-team_" + view + ".csv");
            shareable.add("season_Spring_Home-team_" + view + ".png");
        }
        assertTrue(files.containsAll(shareable));
        // One html page combines all three views; it is shown on the screen but not shared.
        assertTrue(files.contains("season_Spring_Home-team_perGame_perXmins_totals.html"));
        // The page is loaded through the app's FileProvider content URI, whose path mirrors the
        // export folder with hyphens for spaces.
        assertEquals("content://net.soltedex.gasi.statastic.basketball.provider/export/Statastic-Basketball/Season-Spring-Home-team/season_Spring_Home-team_perGame_perXmins_totals.html",
                shadowOf((WebView) statistics.get().findViewById(R.id.webView)).getLastLoadedUrl());
        // Nothing was started before the menu opens; started also drains the earlier intents, so
        // the next check sees only the share.
        assertNull(Issue8Screens.started(statistics.get()));
        ((FloatingActionMenu) statistics.get().findViewById(R.id.fabMenu)).toggle(true);
        // Opening the FAB menu starts a chooser, which carries the share intent under
        // EXTRA_INTENT.
        Intent shared = Issue8Screens.started(statistics.get()).getParcelableExtra(Intent.EXTRA_INTENT);
        Set<String> sharedNames = new HashSet<>();
        for (Uri uri : shared.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            sharedNames.add(uri.getLastPathSegment());
        }
        // The html page is left out, so the set is exactly the six csv and png files.
        assertEquals(shareable, sharedNames);
        // back from sharing, the screen does not share again
        statistics.pause().resume();
        assertNull(Issue8Screens.started(statistics.get()));
        Issue8Screens.back(statistics, list);

        // edit: another name and a league
        LeagueDataSource leagues = new LeagueDataSource(Issue8Screens.app());
        leagues.open();
        // The league is written straight into the database, so the edit screen's spinner holds it
        // at position 1, which is selected below.
        League league = leagues.createLeague("City league");
        leagues.close();
        // The latest season is the one just made; its id is kept because the name changes below.
        long seasonId = season(-1).getId();
        list.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_season));
        ActivityController<ActivitySeasonSetup> edit = Issue8Screens.open(list);
        assertEquals("Spring", ((EditText) edit.get().findViewById(R.id.edtSeasonname)).getText().toString());
        ((EditText) edit.get().findViewById(R.id.edtSeasonname)).setText("Spring cup");
        ((Spinner) edit.get().findViewById(R.id.sp_league)).setSelection(1);
        // Idles so that the spinner's selection reaches the screen before it saves.
        Issue8Screens.idle();
        // The Up button saves the season and finishes the screen; both results are checked below.
        edit.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(edit.get().isFinishing());
        assertEquals("Spring cup", season(seasonId).getName());
        assertEquals(league.getId(), season(seasonId).getLeagueId());
        Issue8Screens.leave(edit);

        // delete, from the season's row in the game list
        menu.restart().resume();
        ListView rows = menu.get().findViewById(R.id.game_and_season_list);
        int position = 0;
        // Skips past the game rows and button rows until the first row that carries season data.
        while (((GameOrSeasonOrBtnWrapper) rows.getItemAtPosition(position)).getSeasonSelectionItemdata() == null) {
            position++;
        }
        rows.performItemClick(null, position, 0);
        ActivityController<ActivitySeasonStatsTeamlist> deleting = Issue8Screens.open(menu);
        // Deleting from the team list's menu removes the season, finishes the screen and starts
        // nothing.
        deleting.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_season));
        assertNull(season(seasonId));
        assertTrue(deleting.get().isFinishing());
        assertNull(Issue8Screens.started(deleting.get()));
    }
}
