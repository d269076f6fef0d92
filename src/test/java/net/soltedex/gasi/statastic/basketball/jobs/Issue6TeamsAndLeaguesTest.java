/*
 * Robolectric tests drive the teams-and-leagues management screen, which is opened from a
 * main-menu option, through the life of a team (create, archive, unarchive, delete) and of a
 * league (create, rename, add and remove teams, delete). Each test moves between screens with the
 * Issue6Screens helpers: next returns the activity that a click started, and back returns to the
 * previous one. hold long-presses a row, and button answers whichever dialog that opened. Results
 * are then checked in the database through freshly opened data sources, alongside what the lists
 * show. position() finds a team row by name and gives -1 when the visible list lacks it, which is
 * how a team's leaving the current view is proven.
 */
package net.soltedex.gasi.statastic.basketball.jobs;

import static net.soltedex.gasi.statastic.basketball.jobs.Issue6Screens.button;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue6Screens.ctx;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue6Screens.hold;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.soltedex.gasi.statastic.basketball.ActivityLeagueSetup;
import net.soltedex.gasi.statastic.basketball.ActivityMainMenuGameSelection;
import net.soltedex.gasi.statastic.basketball.ActivityManageTeamsAndLeagues;
import net.soltedex.gasi.statastic.basketball.ActivityTeamsetup;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.League;
import net.soltedex.gasi.statastic.basketball.db.LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.Team2LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.tools.Helper;

/** Issue 6, job 6: teams and leagues, managed from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class Issue6TeamsAndLeaguesTest {

    @Test
    public void teamsAreCreatedArchivedUnarchivedByPremiumUsersAndDeletedUnlessAGameUsesThem() {
        ActivityManageTeamsAndLeagues manage = manage();
        ListView list = manage.findViewById(R.id.listView);
        // Both create actions must be on screen, shown by their dialog titles, before any team
        // exists.
        assertTrue(Issue6Screens.shows(manage, ctx().getString(R.string.dialog_newteam_title))
                && Issue6Screens.shows(manage, ctx().getString(R.string.dialog_newleague_title)));
        manage.findViewById(R.id.fab_create_team).performClick();
        ActivityTeamsetup setup = Issue6Screens.next(manage);
        ((EditText) setup.findViewById(R.id.edt_teamname)).setText("Bears");
        manage = Issue6Screens.back(setup);
        TeamDataSource teams = new TeamDataSource(ctx());
        teams.open();
        // The id comes from the intent the setup screen was started with, so the team row already
        // exists before a name is typed; -1 would mean no id was passed.
        long bears = setup.getIntent().getLongExtra("team_id", -1);
        // The name appears in the list only after the setup screen has been left, so the name is
        // stored on the way back.
        assertEquals("Bears", ((Team) list.getItemAtPosition(position(list, "Bears"))).getName());

        // Long-press plus the positive button on an active team archives it, and the default list
        // then hides it, giving -1.
        hold(list, position(list, "Bears"));
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(teams.getTeamByID(bears).isArchived());
        assertEquals(-1, position(list, "Bears"));

        // In the archive view the same positive answer is meant to unarchive, but without premium
        // the team stays archived and the dialog shows the feature_unarchive_teams message
        // instead.
        shadowOf(manage).clickMenuItem(R.id.show_archive);
        hold(list, position(list, "Bears"));
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(teams.getTeamByID(bears).isArchived());
        assertEquals(ctx().getString(R.string.feature_unarchive_teams), shadowOf(Issue6Screens.dialog()).getMessage().toString());
        // After makePremium the identical gesture succeeds, so the premium check is the only thing
        // that blocked the unarchive above.
        Issue6Screens.makePremium();
        hold(list, position(list, "Bears"));
        button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(teams.getTeamByID(bears).isArchived());

        hold(list, position(list, "Bears"));
        button(DialogInterface.BUTTON_POSITIVE);
        shadowOf(manage).clickMenuItem(R.id.show_archive);
        // The negative button on an archived team deletes it outright, so getTeamByID returns null
        // rather than an archived row.
        hold(list, position(list, "Bears"));
        button(DialogInterface.BUTTON_NEGATIVE);
        assertNull(teams.getTeamByID(bears));
        assertEquals(-1, position(list, "Bears"));
    }

    @Test
    public void aTeamThatAGameUsesIsNotDeleted() {
        GameDataSource games = new GameDataSource(ctx());
        games.open();
        // Creating a game creates its teams as well; the home team id links that team to a game.
        long home = games.createGame(4, 600, "").getHomeTeamId();
        TeamDataSource teams = new TeamDataSource(ctx());
        teams.open();
        // Archiving the team first puts it into the archive view, which is where the delete choice
        // is offered.
        teams.archiveTeam(home);
        String name = teams.getTeamByID(home).getName();
        ActivityManageTeamsAndLeagues manage = manage();
        ListView list = manage.findViewById(R.id.listView);
        shadowOf(manage).clickMenuItem(R.id.show_archive);

        hold(list, position(list, name));
        // The delete is refused because a game uses the team: the row stays archived and
        // msg_failed_to_delete_referenced_resource is shown.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(teams.getTeamByID(home).isArchived());
        assertTrue(Issue6Screens.shows(manage, ctx().getString(R.string.msg_failed_to_delete_referenced_resource)));
    }

    @Test
    public void leaguesAreCreatedRenamedGivenPlayersOnCourtAndTeamsAndDeleted() {
        TeamDataSource teams = new TeamDataSource(ctx());
        teams.open();
        PlayerDataSource players = new PlayerDataSource(ctx());
        players.open();
        // Wolves exists before the league does, so it is one of the teams the add-team spinner can
        // offer.
        Team wolves = Helper.createTeam(ctx().getResources(), teams, players, "Wolves");
        ActivityManageTeamsAndLeagues manage = manage();
        manage.findViewById(R.id.fab_create_league).performClick();
        ActivityLeagueSetup setup = Issue6Screens.next(manage);
        // As with teams, the league row exists as soon as its setup screen opens, and its id
        // arrives in the starting intent.
        long leagueId = setup.getIntent().getLongExtra("league_id", -1);
        EditText name = setup.findViewById(R.id.edt_leaguename);
        assertEquals(ctx().getString(R.string.new_league_placeholder_name), name.getText().toString());
        name.setText("Spring Cup");

        Issue6Screens.tap(setup, ctx().getString(R.string.lbl_add_team));
        Spinner choice = Issue6Screens.dialog().findViewById(R.id.spinner_select_team_to_add_to_league);
        // The spinner's order is not fixed, so the loop matches by id and selects whichever row
        // holds Wolves.
        for (int i = 0; i < choice.getCount(); i++) {
            if (((Team) choice.getItemAtPosition(i)).getId() == wolves.getId()) {
                choice.setSelection(i);
            }
        }
        button(DialogInterface.BUTTON_POSITIVE);
        Issue6Screens.tap(setup, ctx().getString(R.string.lbl_add_team));
        // The neutral button of the add-team dialog creates a new team instead of picking one,
        // opening team setup; after returning, the league lists two teams.
        button(DialogInterface.BUTTON_NEUTRAL);
        ActivityTeamsetup newTeam = Issue6Screens.next(setup);
        setup = Issue6Screens.back(newTeam);
        ListView list = setup.findViewById(R.id.team_list);
        assertEquals(2, list.getCount());
        Team2LeagueDataSource members = new Team2LeagueDataSource(ctx());
        members.open();
        // The team made from inside the league screen is joined to that league without a separate
        // add.
        assertTrue(members.isTeamInLeague(newTeam.getIntent().getLongExtra("team_id", -1), leagueId));

        ((EditText) setup.findViewById(R.id.edt_defaultNumberOfActivePlayers)).setText("4");
        hold(list, position(list, "Wolves"));
        // Positive on a long-pressed team removes it from the league, which leaves 1 row, but the
        // team itself is kept.
        button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(members.isTeamInLeague(wolves.getId(), leagueId));
        assertEquals(1, list.getCount());

        manage = Issue6Screens.back(setup);
        LeagueDataSource leagues = new LeagueDataSource(ctx());
        leagues.open();
        League league = leagues.getLeagueByID(leagueId);
        assertEquals("Spring Cup", league.getName());
        assertEquals(4, league.getDefaultNrOfPlayersOnField());
        ListView leagueList = manage.findViewById(R.id.lv_leagues);
        assertEquals("Spring Cup", ((League) leagueList.getItemAtPosition(0)).getName());
        // The new league is the only one, so it sits at row 0; long-press plus positive deletes
        // it.
        hold(leagueList, 0);
        button(DialogInterface.BUTTON_POSITIVE);
        assertNull(leagues.getLeagueByID(leagueId));

        manage.findViewById(R.id.fab_create_league).performClick();
        setup = Issue6Screens.next(manage);
        leagueId = setup.getIntent().getLongExtra("league_id", -1);
        // a count too large for an int is not saved, and leaving the screen does not crash
        ((EditText) setup.findViewById(R.id.edt_defaultNumberOfActivePlayers)).setText("99999999999");
        // Deleting from the setup screen's own menu finishes the screen and toasts league_deleted;
        // back is still called to prove that leaving with the oversized count does not throw.
        shadowOf(setup).clickMenuItem(R.id.action_bar_leaguesetup_delete_league);
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(setup.isFinishing());
        assertEquals(ctx().getString(R.string.league_deleted), ShadowToast.getTextOfLatestToast());
        Issue6Screens.back(setup);
        assertNull(leagues.getLeagueByID(leagueId));
    }

    /**
     * Opens the management screen the way a user does, through the main menu's option, and returns
     * the activity that the option started.
     */
    private static ActivityManageTeamsAndLeagues manage() {
        ActivityMainMenuGameSelection menu = Issue6Screens.mainMenu();
        shadowOf(menu).clickMenuItem(R.id.action_manage_teams_and_leagues);
        return Issue6Screens.next(menu);
    }

    /**
     * Scans rows in order and returns the first whose name matches exactly; it casts every item to
     * Team, so it only suits lists of teams.
     */
    private static int position(ListView list, String teamName) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((Team) list.getItemAtPosition(i)).getName().equals(teamName)) {
                return i;
            }
        }
        return -1;
    }
}
