/*
 * These tests cover the player setup, reached from a new team's setup through the manage-teams
 * screen. The screen changes, picker answers and returns all go through Issue6Screens, so each
 * screen is paused, resumed and destroyed in the order Android uses, and edits are saved as the
 * screens are left. Each test then reloads the player, and through his team the captain, from
 * fresh data sources.
 */
package net.soltedex.gasi.statastic.basketball.jobs;

import static net.soltedex.gasi.statastic.basketball.jobs.Issue6Screens.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import net.soltedex.gasi.statastic.basketball.ActivityMainMenuGameSelection;
import net.soltedex.gasi.statastic.basketball.ActivityManageTeamsAndLeagues;
import net.soltedex.gasi.statastic.basketball.ActivityPlayersetup;
import net.soltedex.gasi.statastic.basketball.ActivityTeamsetup;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.db.Player;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;

/** Issue 6, job 4: the player setup, opened from the team setup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Issue6PlayerSetupTest {

    @Test
    public void playerSetupEditsThePlayerKeepsUploadsAndRemovesHisImageAndArchivesHim() throws Exception {
        // openFirstPlayer creates a new team and long-presses its first player row, which opens
        // that player's setup.
        ActivityPlayersetup setup = openFirstPlayer();
        long playerId = setup.getIntent().getLongExtra("player_id", -1);
        ((EditText) setup.findViewById(R.id.et_playername)).setText("Max <Power>");
        ((EditText) setup.findViewById(R.id.et_jerseynr)).setText("23");
        ((SwitchCompat) setup.findViewById(R.id.sw_isCaptain)).setChecked(true);

        // answer() takes the picker intent this click started, pauses and stops the player setup,
        // and hands the result straight back to it, acting as the other app.
        setup.findViewById(R.id.rl_iconPlayer).performClick();
        setup = Issue6Screens.answer(setup, Activity.RESULT_OK, new Intent().setData(Issue6TeamSetupTest.picture()));
        // The picked image makes the player setup start one more screen; it is opened and backed
        // out of at once, and its result goes back if it was started for one.
        setup = Issue6Screens.back(Issue6Screens.next(setup));
        // Leaving the player setup destroys it and resumes the team setup; the checks below expect
        // the edits to be saved by then.
        ActivityTeamsetup team = Issue6Screens.back(setup);
        Player player = stored(playerId);
        // "Max <Power>" is expected back with the angle brackets taken out: two spaces between the
        // words and none at the end.
        assertEquals("Max  Power", player.getName());
        assertEquals("23", player.getJersey_nr());
        // The captain switch is stored on the team, as its captain player id, not on the player.
        assertEquals(playerId, captainOf(player));
        assertNotEquals(-1, player.getImageId());
        assertTrue(new File(new URI(player.getImageLocalUri())).exists());
        assertTrue(new File(Uri.parse(player.getImagePublicUri()).getPath()).exists());

        ListView players = team.findViewById(R.id.lv_players);
        // The edited player is expected in the last row of the team's list now.
        Issue6Screens.hold(players, players.getCount() - 1);
        setup = Issue6Screens.next(team);
        // The image is removed first, so that the check after the deletion covers both the image
        // reset and the archiving.
        setup.findViewById(R.id.iv_removePlayerimage).performClick();
        shadowOf(setup).clickMenuItem(R.id.menuitem_deletePlayer);
        Issue6Screens.button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(setup.isFinishing());
        Issue6Screens.back(setup);
        player = stored(playerId);
        // Deletion archives the player rather than removing him, and his image fields are reset to
        // "" and -1.
        assertTrue(player.isArchived());
        assertEquals("", player.getImageLocalUri());
        assertEquals(-1, player.getImageId());
    }

    @Test
    public void activeAndAvailableTodayKeepEachOtherConsistent() {
        ActivityPlayersetup setup = openFirstPlayer();
        SwitchCompat active = setup.findViewById(R.id.sw_isPlayerActive);
        SwitchCompat available = setup.findViewById(R.id.sw_isPlayerAvailableToday);
        // Switching available off must switch active off too, and switching active on again must
        // switch available back on.
        active.setChecked(true);
        available.setChecked(false);
        assertFalse(active.isChecked());
        active.setChecked(true);
        assertTrue(available.isChecked());
        // Switching available off again turns active off as well, which is why both are stored as
        // false.
        available.setChecked(false);
        Issue6Screens.back(setup);
        Player player = stored(setup.getIntent().getLongExtra("player_id", -1));
        assertFalse(player.isActive());
        assertFalse(player.isAvailableToday());
    }

    /**
     * Goes from the main menu through the manage-teams screen to a newly created team and
     * long-presses its row 0; the player setup for that row is returned.
     */
    private static ActivityPlayersetup openFirstPlayer() {
        ActivityMainMenuGameSelection menu = Issue6Screens.mainMenu();
        shadowOf(menu).clickMenuItem(R.id.action_manage_teams_and_leagues);
        ActivityManageTeamsAndLeagues manage = Issue6Screens.next(menu);
        manage.findViewById(R.id.fab_create_team).performClick();
        ActivityTeamsetup team = Issue6Screens.next(manage);
        Issue6Screens.hold((ListView) team.findViewById(R.id.lv_players), 0);
        return Issue6Screens.next(team);
    }

    /**
     * A new data source is opened on each call, so the player is read from the database rather
     * than from any screen's state.
     */
    private static Player stored(long playerId) {
        PlayerDataSource players = new PlayerDataSource(ctx());
        players.open();
        return players.getPlayerByID(playerId);
    }

    /**
     * The captain is read from the player's team, since it is stored there and not on the player.
     */
    private static long captainOf(Player player) {
        TeamDataSource teams = new TeamDataSource(ctx());
        teams.open();
        return teams.getTeamByID(player.getTeam_id()).getCaptainPlayerId();
    }
}
