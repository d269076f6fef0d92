/*
 * These tests cover the team setup and the jersey colour screen, each reached the way a user
 * reaches it: from manage teams, from the league setup, from a player substitution and from the
 * new-game screen. Issue6Screens carries every screen change, picker answer and return, so edits
 * are saved on the lifecycle steps Android would run. Afterwards the tests read the team, its
 * players and its league membership back through fresh data sources. picture() and pickColour()
 * are shared helpers, and the player setup tests reuse picture() as well.
 */
package net.soltedex.gasi.statastic.basketball.jobs;

import static net.soltedex.gasi.statastic.basketball.jobs.Issue6Screens.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import net.soltedex.gasi.statastic.basketball.ActivityGameRecording.DisplayedStatus;
import net.soltedex.gasi.statastic.basketball.ActivityJerseyColor;
import net.soltedex.gasi.statastic.basketball.ActivityLeagueSetup;
import net.soltedex.gasi.statastic.basketball.ActivityMainMenuGameSelection;
import net.soltedex.gasi.statastic.basketball.ActivityManageTeamsAndLeagues;
import net.soltedex.gasi.statastic.basketball.ActivityNewGameChooseCompetitors;
import net.soltedex.gasi.statastic.basketball.ActivityPlayerSubstitution;
import net.soltedex.gasi.statastic.basketball.ActivityPlayersetup;
import net.soltedex.gasi.statastic.basketball.ActivityTeamsetup;
import net.soltedex.gasi.statastic.basketball.ColorListEntry;
import net.soltedex.gasi.statastic.basketball.PlayerListEntry;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.League;
import net.soltedex.gasi.statastic.basketball.db.LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.MySQLiteHelper;
import net.soltedex.gasi.statastic.basketball.db.Player;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.Team2LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.tools.Helper;

/** Issue 6, jobs 3 and 5: the team setup and the jersey colours. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Issue6TeamSetupTest {

    @Test
    public void teamSetupRenamesSetsCoachesCaptainLogoColoursAndPlayers() throws Exception {
        ActivityMainMenuGameSelection menu = Issue6Screens.mainMenu();
        shadowOf(menu).clickMenuItem(R.id.action_manage_teams_and_leagues);
        ActivityManageTeamsAndLeagues manage = Issue6Screens.next(menu);
        manage.findViewById(R.id.fab_create_team).performClick();
        ActivityTeamsetup setup = Issue6Screens.next(manage);
        // The team was created by the create-team button; its id is kept so it can be reloaded
        // after the screens are gone.
        long teamId = setup.getIntent().getLongExtra("team_id", -1);

        ((EditText) setup.findViewById(R.id.edt_teamname)).setText("Eagles");
        setup.findViewById(R.id.tv_coaches).performClick();
        // The coaches dialog is the alert dialog shown last; its fields are filled before the
        // positive button saves them.
        AlertDialog coaches = Issue6Screens.dialog();
        ((EditText) coaches.findViewById(R.id.edt_coachname)).setText("Ann Coach");
        ((EditText) coaches.findViewById(R.id.edt_assistant_coachname)).setText("Bo Helper");
        Issue6Screens.button(DialogInterface.BUTTON_POSITIVE);
        Spinner captain = setup.findViewById(R.id.sp_captain);
        // The label at position 2 is kept so the stored captain can be checked against it,
        // formatted as "#" + jersey + two spaces + name.
        captain.setSelection(2);
        String captainText = captain.getItemAtPosition(2).toString();
        ListView players = setup.findViewById(R.id.lv_players);
        // The checks at the end expect this click to leave exactly one player, jersey "1", in the
        // list read with All and Inactive.
        Issue6Screens.click(players, 0);

        setup.findViewById(R.id.iv_teamLogo).performClick();
        // The picked PNG is handed back to the setup as if a picker app had answered the logo
        // request.
        setup = Issue6Screens.answer(setup, Activity.RESULT_OK, new Intent().setData(picture()));
        // The picked logo makes the setup start one more screen; it is opened and left at once,
        // passing its result back if one was asked for.
        setup = Issue6Screens.back(Issue6Screens.next(setup));

        ((View) setup.findViewById(R.id.iv_jerseyMain).getParent()).performClick();
        // Clicking the parent of the main jersey image is what opens the jersey colour screen.
        ActivityJerseyColor jersey = Issue6Screens.next(setup);
        pickColour(jersey, R.id.spinner_main_color, "red");
        // Leaving the colour screen resumes the team setup; the colour is checked on the stored
        // team at the end.
        setup = Issue6Screens.back(jersey);

        shadowOf(setup).clickMenuItem(R.id.action_add_player);
        ActivityPlayersetup playerSetup = Issue6Screens.next(setup);
        ((EditText) playerSetup.findViewById(R.id.et_playername)).setText("New Kid");
        // Returning from the new player's setup is expected to have saved him to this team.
        setup = Issue6Screens.back(playerSetup);
        // finish() marks the screen as finishing before back() pops and destroys it, so the team
        // is saved on the way out, as when the user leaves.
        setup.finish();
        Issue6Screens.back(setup);

        TeamDataSource teams = new TeamDataSource(ctx());
        teams.open();
        Team team = teams.getTeamByID(teamId);
        assertEquals("Eagles", team.getName());
        assertEquals("Ann Coach", team.getCoachName());
        assertEquals("Bo Helper", team.getAssistantCoachName());
        assertEquals("red", team.getPrimaryColor());
        // The logo id must have moved off the undefined-image id, and the stored local URI must
        // point to an existing file.
        assertNotEquals(MySQLiteHelper.META_TEAM_UNDEFINED_IMAGE_ID, team.getLogoId());
        assertTrue(new File(new URI(team.getLogoLocalUri())).exists());
        PlayerDataSource playerData = new PlayerDataSource(ctx());
        playerData.open();
        Player captainPlayer = playerData.getPlayerByID(team.getCaptainPlayerId());
        assertEquals(captainText, "#" + captainPlayer.getJersey_nr() + "  " + captainPlayer.getName());
        // 0 is passed as the game id, and the list is read with DisplayedStatus.All and Inactive.
        List<PlayerListEntry> away = playerData.getPlayerListEntries(0, teamId, DisplayedStatus.All, DisplayedStatus.Inactive);
        assertEquals(1, away.size());
        assertEquals("1", away.get(0).getJerseyNr());
        Player newKid = playerData.getPlayerByID(playerSetup.getIntent().getLongExtra("player_id", -1));
        assertEquals("New Kid", newKid.getName());
        assertEquals(teamId, newKid.getTeam_id());
    }

    @Test
    public void teamSetupOpensAlikeFromLeagueSetupAndPlayerSubstitution() {
        // The team, a league and the membership are written directly to the database, so both
        // lists have exactly one row to click.
        TeamDataSource teams = new TeamDataSource(ctx());
        teams.open();
        PlayerDataSource playerData = new PlayerDataSource(ctx());
        playerData.open();
        Team owls = Helper.createTeam(ctx().getResources(), teams, playerData, "Owls");
        LeagueDataSource leagues = new LeagueDataSource(ctx());
        leagues.open();
        League league = leagues.createLeague("Night League");
        Team2LeagueDataSource members = new Team2LeagueDataSource(ctx());
        members.open();
        members.addTeam2League(owls.getId(), league.getId());

        ActivityMainMenuGameSelection menu = Issue6Screens.mainMenu();
        shadowOf(menu).clickMenuItem(R.id.action_manage_teams_and_leagues);
        ActivityManageTeamsAndLeagues manage = Issue6Screens.next(menu);
        // Row 0 of the league list is the only league, which opens its setup; row 0 of its team
        // list then opens the team setup for Owls.
        Issue6Screens.click(manage.findViewById(R.id.lv_leagues), 0);
        ActivityLeagueSetup leagueSetup = Issue6Screens.next(manage);
        Issue6Screens.click(leagueSetup.findViewById(R.id.team_list), 0);
        ActivityTeamsetup setup = Issue6Screens.next(leagueSetup);
        assertEquals("Owls", setup.getTitle().toString());
        // Outside a new-game setup, the next button is hidden.
        assertEquals(View.GONE, setup.findViewById(R.id.btn_next).getVisibility());
        // Clicking row 1 makes one player inactive; the same click from the substitution route
        // below brings the count back to 0, so the click toggles the row.
        Issue6Screens.click(setup.findViewById(R.id.lv_players), 1);
        Issue6Screens.back(setup);
        assertEquals(1, playerData.getPlayerListEntries(0, owls.getId(), DisplayedStatus.All, DisplayedStatus.Inactive).size());

        GameDataSource games = new GameDataSource(ctx());
        games.open();
        // A stored game with Owls as home and my team gives the substitution screen a game and a
        // team to open with.
        Game game = games.createGame(4, 600, "");
        game.setHomeTeamId(owls.getId());
        game.setMyTeamId(owls.getId());
        games.updateGame(game);
        // launch() pushes the substitution screen on top of the stack without pausing the league
        // setup left below it.
        ActivityPlayerSubstitution substitution = Issue6Screens.launch(new Intent(ctx(), ActivityPlayerSubstitution.class)
                .putExtra("game_id", game.getId()).putExtra("team_id", game.getMyTeamId()));
        shadowOf(substitution).clickMenuItem(R.id.edit_team);
        setup = Issue6Screens.next(substitution);
        // The team setup gets the game id passed on from the substitution screen.
        assertEquals(game.getId(), setup.getIntent().getLongExtra("game_id", -1));
        assertEquals("Owls", setup.getTitle().toString());
        Issue6Screens.click(setup.findViewById(R.id.lv_players), 1);
        Issue6Screens.back(setup);
        assertEquals(0, playerData.getPlayerListEntries(0, owls.getId(), DisplayedStatus.All, DisplayedStatus.Inactive).size());
    }

    @Test
    public void jerseyColoursFromTheNewGameArePreviewedAndStoredOnTheTeam() {
        ActivityMainMenuGameSelection menu = Issue6Screens.mainMenu();
        menu.findViewById(R.id.fab_add_game).performClick();
        ActivityNewGameChooseCompetitors newGame = Issue6Screens.next(menu);
        // The second jersey link belongs to the away team, so the colour screen's title is
        // formatted with that team's name.
        Team away = (Team) ((Spinner) newGame.findViewById(R.id.spinner_away_team)).getSelectedItem();
        newGame.findViewById(R.id.link_jersey_edit_2).performClick();
        ActivityJerseyColor jersey = Issue6Screens.next(newGame);
        assertEquals(ctx().getString(R.string.activity_jerseycolor_title, away.getName()), jersey.getTitle().toString());

        pickColour(jersey, R.id.spinner_main_color, "green");
        pickColour(jersey, R.id.spinner_overlay_color, "white");
        // The preview images must have been created from the drawables that Helper maps the chosen
        // colour names to.
        assertEquals(Helper.getJerseyMainDrawableID("green"), shownResource(jersey.findViewById(R.id.imageview_jersey_main)));
        assertEquals(Helper.getJerseyOverlayDrawableID("white"), shownResource(jersey.findViewById(R.id.imageview_jersey_overlay)));
        // Leaving the colour screen resumes the new-game screen, and the jersey block on it must
        // show the new main colour.
        newGame = Issue6Screens.back(jersey);

        TeamDataSource teams = new TeamDataSource(ctx());
        teams.open();
        assertEquals("green", teams.getTeamByID(away.getId()).getPrimaryColor());
        assertEquals("white", teams.getTeamByID(away.getId()).getSecondaryColor());
        View shown = newGame.findViewById(R.id.include_jersey_colors_2);
        assertEquals(Helper.getJerseyMainDrawableID("green"), shownResource(shown.findViewById(R.id.color_main)));
    }

    /**
     * Reads which resource the shadow drawable was created from, so the shown colour can be
     * compared with Helper's ids.
     */
    private static int shownResource(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Writes a 300 × 200 PNG filled with one colour to the cache directory and returns a file URI,
     * so picker results point to a real, decodable image; PNG is lossless, so the quality of 100
     * has no effect.
     */
    static Uri picture() throws IOException {
        File file = new File(ctx().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Selects the entry whose name equals the colour; the loop does not stop at a match, so with
     * duplicate names the last one wins, and with no match the selection stays as it was.
     */
    static void pickColour(ActivityJerseyColor jersey, int spinnerId, String colour) {
        Spinner spinner = jersey.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((ColorListEntry) spinner.getItemAtPosition(i)).getName().equals(colour)) {
                spinner.setSelection(i);
            }
        }
        // Lets the spinner's selection listener run so that the preview and the stored colour
        // follow the new selection.
        Issue6Screens.idle();
    }
}
