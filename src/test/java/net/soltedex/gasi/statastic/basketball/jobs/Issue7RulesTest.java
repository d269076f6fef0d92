/*
 * Drives the foul flow of the recording screen as a user would, with the Issue7Screens helpers
 * doing every tap and looper step. Each test records a fresh game, sets Settings values, taps the
 * foul button and a home player, then answers the dialogs that appear. Results are read back from
 * the event table and from Settings, not from the screen. The helpers idle or settle the main
 * looper after each step, so each dialog or stored event exists before the next line looks for it.
 */
package net.soltedex.gasi.statastic.basketball.jobs;

import static net.soltedex.gasi.statastic.basketball.jobs.Issue7Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.soltedex.gasi.statastic.basketball.ActivityGameRecording;
import net.soltedex.gasi.statastic.basketball.ActivityPlayerSubstitution;
import net.soltedex.gasi.statastic.basketball.PlayerListEntry;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/** Rules the recording jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class Issue7RulesTest {

    /** A foul by the home player at this grid position, specified in the foul dialog by this button. */
    private static void foul(ActivityGameRecording gr, int position, int specButton) {
        // Picks the event button and then the player; with asking on, this opens the foul dialog,
        // which dialog() finds as the latest dialog.
        choose(gr, R.id.eventbutton_12, R.id.gv_homeplayers, position);
        dialog().findViewById(specButton).performClick();
        // Runs the queued tasks, so whatever the choice leads to, the court dialog or the stored
        // event, is ready for the caller.
        idle();
    }

    /** The court position is asked for the type recorded, and its switch turns off exactly that type. */
    @Test
    public void courtPositionIsAskedAndSwitchedOffForTheRecordedType() {
        Context ctx = ctx();
        ActivityController<ActivityGameRecording> c = recordNewGame();
        ActivityGameRecording gr = c.get();
        // Both values must be set before the foul, or the dialog chain skips the specification or
        // the court step.
        Settings.setAskForFoulSpecification(ctx, true);
        Settings.setRecordCourtPositionForEvent(ctx, EventType.FoulTechnical, true);

        foul(gr, 0, R.id.btn_techn_foul);
        SwitchCompat dontAsk = dialog().findViewById(R.id.sw_dont_ask_this_again_courtposition);
        assertTrue(dontAsk.getText().toString().contains(gr.getString(R.string.eventtype_foultechnical_full)));
        // Checked before the court is touched, so the same touch stores the position and turns
        // asking off for this type.
        dontAsk.setChecked(true);
        View court = dialog().findViewById(R.id.point_on_view);
        // Touches half the width and a quarter of the height; on a 400 by 800 view that is (200,
        // 200), giving the relative Y of 0.25 checked below.
        touch(court, court.getWidth() / 2f, court.getHeight() / 4f);
        settle();
        // With the switch on, this second technical foul should not ask for the court and is
        // stored at once.
        foul(gr, 1, R.id.btn_techn_foul);
        settle();

        // Index 0 is taken as the foul with a touched position and index 1 as the one stored after
        // the switch was set.
        List<Event> technicals = events(gameId(gr), EventType.FoulTechnical);
        assertEquals(2, technicals.size());
        assertEquals(0.25, technicals.get(0).getRelativeCourtPositionY(), 0.01);
        assertNull(technicals.get(1).getRelativeCourtPositionX());
        assertFalse(Settings.getTrackCourtPositionForEventType(ctx, EventType.FoulTechnical));
        c.pause();
    }

    /** A free user's asks run out and the event is then recorded at once; a premium user is always asked. */
    @Test
    public void freeAsksRunOutButPremiumIsAlwaysAsked() {
        Context ctx = ctx();
        ActivityController<ActivityGameRecording> c = recordNewGame();
        ActivityGameRecording gr = c.get();
        Settings.setAskForFoulSpecification(ctx, true);
        // A single free ask is left: the next foul uses it (1 to 0), and the one after it is no
        // longer asked.
        Settings.setNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(ctx, 1);

        foul(gr, 0, R.id.btn_foul);
        settle();
        assertEquals(0, Settings.getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(ctx));
        // With no asks left, the choice records a plain foul without any dialog, which makes the
        // two fouls counted below.
        choose(gr, R.id.eventbutton_12, R.id.gv_homeplayers, 1);
        settle();
        // dialog() is still the first foul's dialog, so this shows that no new one is open.
        assertFalse(dialog().isShowing());
        assertEquals(2, events(gameId(gr), EventType.Foul).size());

        // Premium is asked again although the free count is 0, so the unsportsmanlike button can
        // be pressed.
        makePremium();
        foul(gr, 2, R.id.btn_unsportl_foul);
        settle();
        assertEquals(1, events(gameId(gr), EventType.FoulUnsportsmanlike).size());
        c.pause();
    }

    /** A disqualifying foul offers the substitution, which benches the player and opens the substitution for him. */
    @Test
    public void disqualifyingFoulOffersTheSubstitution() {
        ActivityController<ActivityGameRecording> c = recordNewGame();
        ActivityGameRecording gr = c.get();
        Settings.setAskForFoulSpecification(ctx(), true);
        // Read before the foul, so the name and id belong to the player who fouls.
        PlayerListEntry fouler = player(gr, R.id.gv_homeplayers, 0);

        choose(gr, R.id.eventbutton_12, R.id.gv_homeplayers, 0);
        dialog().findViewById(R.id.btn_foul_disq).performClick();
        // frames rather than settle, so the snackbar is still shown when its text is looked for.
        frames();
        assertTrue(shows(gr, String.format(gr.getString(R.string.snackbar_player_fouled_out), fouler.getPlayername())));
        // The snackbar's action button carries the Material library's id, not one of this app's.
        gr.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent substitution = shadowOf(gr).getNextStartedActivity();
        assertEquals(ActivityPlayerSubstitution.class.getName(), substitution.getComponent().getClassName());
        assertEquals(fouler.getPlayer_id(), substitution.getLongExtra(ActivityPlayerSubstitution.EXTRADATA_PLAYER_TO_SUBSTITUTE_PLAYER_ID, 0));
        // Read from the database: the foul itself has already benched the player, before the
        // substitution screen does anything.
        assertFalse(playerById(fouler.getPlayer_id()).isActive());
        c.pause();
    }
}
