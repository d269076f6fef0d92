/*
 * Robolectric tests of the game recording screen and the screens it opens, each starting from a
 * game built through the Issue7Screens helpers. ActivityController lets a test pause and resume
 * the recording screen and hop to a child screen with leaveFor and back, with pausing placed
 * before reads of the stored game. Taps go through tap, tapGrid, record (event then player) and
 * choose (event and player, followed by a dialog), press answers the current dialog, and settle or
 * idle let queued work run. Outcomes are read back from the database through events and game, or
 * from Firestore collections for live tracking. Settings flags and makePremium change behaviour
 * partway through a test, so their position among the taps matters.
 */
package net.soltedex.gasi.statastic.basketball.jobs;

import static net.soltedex.gasi.statastic.basketball.jobs.Issue7Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import net.soltedex.gasi.statastic.basketball.ActivityBilling;
import net.soltedex.gasi.statastic.basketball.ActivityEventList;
import net.soltedex.gasi.statastic.basketball.ActivityGameRecording;
import net.soltedex.gasi.statastic.basketball.ActivityGameStatisticsHost;
import net.soltedex.gasi.statastic.basketball.ActivityPeriodHandling;
import net.soltedex.gasi.statastic.basketball.ActivityPlayerSubstitution;
import net.soltedex.gasi.statastic.basketball.ActivityPlayersetup;
import net.soltedex.gasi.statastic.basketball.ActivityTeamsetup;
import net.soltedex.gasi.statastic.basketball.EventListEntry;
import net.soltedex.gasi.statastic.basketball.PlayerListEntry;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.db.EventbuttonAssignment;
import net.soltedex.gasi.statastic.basketball.db.EventbuttonAssignmentDataSource;
import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.League;
import net.soltedex.gasi.statastic.basketball.db.LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.MySQLiteHelper;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.Team2LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.tools.HelperFirestore;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/** The jobs of recording a game, each driven from the game list on a game made through the screens. */
@RunWith(RobolectricTestRunner.class)
public class Issue7RecordingTest {

    /** Job 1: event then player, player then event; score, title and undo button follow; a second tap deselects. */
    @Test
    public void recordEvents() {
        ActivityController<ActivityGameRecording> c = recordNewGame();
        ActivityGameRecording gr = c.get();
        long gameId = gameId(gr);

        // A home score is recorded event-first, then an away score player-first; both orders must
        // give an event.
        record(gr, R.id.eventbutton_1, R.id.gv_homeplayers, 0);
        tapGrid(gr, R.id.gv_awayplayers, 1);
        tap(gr, R.id.eventbutton_0);
        settle();

        List<Event> events = events(gameId);
        // The events come back oldest first: the home Score2 from eventbutton_1, then the away
        // Score3 from eventbutton_0, so the title reads home 2, guest 3.
        assertEquals(EventType.Score2, events.get(0).getEventType());
        assertEquals(EventType.Score3, events.get(1).getEventType());
        assertEquals("HOM 2 : 3 GUE", gr.getTitle().toString());
        String undo = ((Button) gr.findViewById(R.id.btn_undo)).getText().toString();
        // The undo button names the newest event, here the away Score3.
        assertTrue(undo, undo.contains(gr.getString(R.string.eventtype_score3_sized)));

        tap(gr, R.id.eventbutton_12);
        assertTrue(gr.findViewById(R.id.eventbutton_12).isSelected());
        // A second tap on a selected event button deselects it, so the later player tap records
        // nothing and the count stays at 2.
        tap(gr, R.id.eventbutton_12);
        assertFalse(gr.findViewById(R.id.eventbutton_12).isSelected());
        tapGrid(gr, R.id.gv_homeplayers, 2);
        settle();
        assertEquals(2, events(gameId).size());
        c.pause();
    }

    /** Job 2: the follow-up dialogs that the settings ask for; each auto-ask uses one free ask. */
    @Test
    public void followUpDialogs() {
        Context ctx = ctx();
        ActivityController<ActivityGameRecording> c = recordNewGame();
        ActivityGameRecording gr = c.get();
        // The six ask flags are turned on after the screen is open, and the free-ask counter is
        // read only once they are set.
        Settings.setAskForFoulSpecification(ctx, true);
        Settings.setAskForTurnOverSpecification(ctx, true);
        Settings.setAskForAssisterAfterScore(ctx, true);
        Settings.setAskForRebounderAfterAttempt(ctx, true);
        Settings.setAskForTurnovererAfterSteal(ctx, true);
        Settings.setAskForFoulerAfterFoulReceived(ctx, true);
        int freeAsks = Settings.getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(ctx);

        choose(gr, R.id.eventbutton_12, R.id.gv_homeplayers, 0);
        // The foul dialog's technical button turns the plain foul into FoulTechnical.
        dialog().findViewById(R.id.btn_techn_foul).performClick();
        settle();
        choose(gr, R.id.eventbutton_11, R.id.gv_homeplayers, 1);
        dialog().findViewById(R.id.btn_TO_forced).performClick();
        settle();
        choose(gr, R.id.eventbutton_0, R.id.gv_homeplayers, 2);
        View court = dialog().findViewById(R.id.point_on_view);
        // Touching at a quarter of the court's width and half its height is stored as relative
        // position 0.25, 0.5 on the Score3 event, checked below.
        touch(court, court.getWidth() / 4f, court.getHeight() / 2f);
        // The player picked after the court touch is recorded as the assister, adding an Assist
        // right after the Score3.
        tapGrid(dialog(), R.id.gv_player_grid, 0);
        settle();
        choose(gr, R.id.eventbutton_4, R.id.gv_homeplayers, 3);
        // A missed Attempt2 asks for the rebounder; grid row 0 here is a player of the other team,
        // hence DefensiveRebound-away.
        tapGrid(dialog(), R.id.gv_defensive_rebound, 0);
        settle();
        choose(gr, R.id.eventbutton_10, R.id.gv_homeplayers, 4);
        tapGrid(dialog(), R.id.gv_player_grid, 1);
        settle();
        // A long press opens the button-assignment dialog without selecting the button;
        // eventbutton_13 is turned into FoulReceived.
        longPress(gr.findViewById(R.id.eventbutton_13));
        assertFalse(gr.findViewById(R.id.eventbutton_13).isSelected());
        ((Spinner) dialog().findViewById(R.id.spinner_eventbutton_assignment)).setSelection(EventType.getRecordables().indexOf(EventType.FoulReceived));
        press(DialogInterface.BUTTON_POSITIVE);
        choose(gr, R.id.eventbutton_13, R.id.gv_homeplayers, 0);
        // After FoulReceived the fouler is asked for and comes from the other team, giving
        // Foul-away.
        tapGrid(dialog(), R.id.gv_player_grid, 2);
        settle();

        List<Event> events = events(gameId(gr));
        StringBuilder types = new StringBuilder();
        for (Event e : events) {
            // A negative player id marks the other team's player in the expected string.
            types.append(e.getType()).append(e.getPlayer_id() < 0 ? "-away " : " ");
        }
        // Ten events: each of the six asks adds one event beside the tapped one, except the foul
        // and turnover types, which replace the tapped event's type.
        assertEquals("FoulTechnical TurnOverForced Score3 Assist Attempt2 DefensiveRebound-away Steal TurnOver-away FoulReceived Foul-away ", types.toString());
        assertEquals(0.25, events.get(2).getRelativeCourtPositionX(), 0.01);
        assertEquals(0.5, events.get(2).getRelativeCourtPositionY(), 0.01);
        // Six auto-asks happened (foul type, turnover type, assister, rebounder, turnover player,
        // fouler), so exactly six free asks are used.
        assertEquals(freeAsks - 6, Settings.getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(ctx));
        c.pause();
    }

    /** Sets the clock of the open game through the period screen, as the user corrects it. */
    private static void clockTo59(ActivityController<ActivityGameRecording> c) {
        // Opens the period screen from the options menu and changes the clock there, as the user
        // would.
        c.get().onOptionsItemSelected(new RoboMenuItem(R.id.mi_period_handling));
        ActivityController<ActivityPeriodHandling> ph = leaveFor(c, ActivityPeriodHandling.class);
        // Six +10 taps and one −1 tap move the clock by 6 × 10 − 1 = 59 seconds.
        for (int i = 0; i < 6; i++) {
            tap(ph.get(), R.id.plus10);
        }
        tap(ph.get(), R.id.minus1);
        // Backing out of the period screen is what hands the change to the recording screen.
        ph.get().onBackPressed();
        back(ph, c);
    }

    /** Job 3: the clock by hand and by the auto settings, a period's end, overtime on a tie, the game's end. */
    @Test
    public void clockAndPeriods() {
        ActivityController<ActivityGameRecording> c = recordNewGame(2, 1);
        ActivityGameRecording gr = c.get();
        long gameId = gameId(gr);
        // With auto start on, recording an event also starts the clock.
        Settings.setAutoStartTimeOnNewEvent(ctx(), true);

        String before = clock(gr);
        tap(gr, R.id.eventbutton_1);
        // tick waits until the clock text differs from the value read before the tap, proving the
        // clock runs.
        tick(gr, before);
        assertNotNull(gr.findViewById(R.id.imv_timerunning_indicator).getAnimation());
        tap(gr, R.id.eventbutton_12);
        // A foul pauses the running clock and says so in a toast.
        assertTrue(shows(gr, gr.getString(R.string.toast_paused_timer_on_foul)));
        assertEquals(10, events(gameId, EventType.TimeEvent).size());
        settle();
        startClock(gr);
        tap(gr, R.id.ppv_periodTimePie);
        // Each start and stop writes TimeEvent rows; the count goes from 10 to 20 across one more
        // start and stop.
        assertEquals(20, events(gameId, EventType.TimeEvent).size());

        clockTo59(c);
        startClock(gr);
        // From 59 seconds on, starting the clock reaches the period's end and shows the
        // quarter-ended notice.
        assertTrue(shows(gr, gr.getString(R.string.notif_quarter_ended)));
        tap(gr, R.id.ppv_periodTimePie);
        // The game row is read only after pausing; it then holds period index 1.
        c.pause();
        assertEquals(1, game(gameId).getCurrentPeriodIndex());
        c.resume();

        clockTo59(c);
        startClock(gr);
        // Nobody has scored, so the last regular period ends tied and an overtime proposal is
        // shown.
        assertEquals(gr.getString(R.string.overtime_proposal_title), shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        startClock(gr);
        tap(gr, R.id.ppv_periodTimePie);
        c.pause();
        Game overtime = game(gameId);
        assertEquals(3, overtime.getPeriodCount());
        // Accepting adds a third period, and overtime periods last 60 seconds.
        assertEquals(60, overtime.getOvertimePeriodDurationSeconds());
        c.resume();
        float passedWeight = ((LinearLayout.LayoutParams) gr.findViewById(R.id.imv_time_indicator).getLayoutParams()).weight;
        // The time bar's weight is the passed share of the 60-second overtime in percent; for
        // example 30 s passed gives 100 × 30 / 60 = 50.
        assertEquals(100f * overtime.getPeriodTimePassedSeconds() / 60, passedWeight, 0.01);

        tapGrid(gr, R.id.gv_homeplayers, 0);
        // A home scoring event breaks the tie, so the end of overtime ends the game instead of
        // proposing more.
        tap(gr, R.id.eventbutton_2);
        settle();
        clockTo59(c);
        startClock(gr);
        tap(gr, R.id.ppv_periodTimePie);
        Intent stats = shadowOf(gr).getNextStartedActivity();
        assertEquals(ActivityGameStatisticsHost.class.getName(), stats.getComponent().getClassName());
        // The game's end starts the statistics screen for this game, and the stored game is no
        // longer open.
        assertEquals(gameId, stats.getLongExtra(ActivityGameRecording.EXTRADATA_GAMEID, 0));
        c.pause();
        assertFalse(game(gameId).isOpen());
    }

    /** Job 3: the period screen's changes are kept, and a wrong period jump asks first. */
    @Test
    public void periodHandling() {
        LeagueDataSource leagues = new LeagueDataSource(ctx());
        leagues.open();
        // The league is made before the game, so the period screen's league spinner has an entry
        // for selection 1.
        League league = leagues.createLeague("City League");
        leagues.close();
        ActivityController<ActivityGameRecording> c = recordNewGame();
        long gameId = gameId(c.get());
        // A long press on the period head indicator is a second way into the period screen.
        c.get().findViewById(R.id.imv_periodhead_indicator).performLongClick();
        ActivityController<ActivityPeriodHandling> ph = leaveFor(c, ActivityPeriodHandling.class);
        ActivityPeriodHandling p = ph.get();

        tap(p, R.id.btn_game_creation_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, Calendar.MARCH, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the date picker opens a time picker, and both values end up in the game's
        // formatted creation date.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After moving to the next period, +10 and +1 give 11 seconds passed in period index 1.
        tap(p, R.id.btn_next_quarter);
        tap(p, R.id.plus10);
        tap(p, R.id.plus1);
        type(p, R.id.edt_number_of_periods, "5");
        // Duration is typed in minutes and stored in seconds: 8 × 60 = 480.
        type(p, R.id.edt_period_duration_minutes, "8");
        ((SwitchCompat) p.findViewById(R.id.sw_include_game_in_saison_stats)).setChecked(false);
        type(p, R.id.edt_contractor, "Cup");
        type(p, R.id.edt_location, "Main Hall");
        // Choosing the second team as my team makes my team id equal the away team id.
        tap(p, R.id.rb_my_team_2);
        ((Spinner) p.findViewById(R.id.sp_league_name)).setSelection(1);
        idle();
        // Picking a league shows the hint that the home team will join it; both teams end up as
        // members.
        assertEquals(View.VISIBLE, p.findViewById(R.id.lbl_hometeam_x_will_be_added_to_league).getVisibility());
        p.onBackPressed();
        assertTrue(p.isFinishing());
        back(ph, c);

        Game g = game(gameId);
        assertEquals(1, g.getCurrentPeriodIndex());
        assertEquals(11, g.getPeriodTimePassedSeconds());
        assertEquals(5, g.getPeriodCount());
        assertEquals(480, g.getPeriodDurationSeconds());
        assertFalse(g.getIncludeInSaisonStats());
        assertEquals("Cup", g.getContractor());
        assertEquals("Main Hall", g.getLocation());
        assertEquals(g.getAwayTeamId(), g.getMyTeamId());
        assertEquals("2024-03-15 18:30", g.getCreationDateFormatted());
        Team2LeagueDataSource t2l = new Team2LeagueDataSource(ctx());
        t2l.open();
        assertTrue(t2l.isTeamInLeague(g.getHomeTeamId(), league.getId()) && t2l.isTeamInLeague(g.getAwayTeamId(), league.getId()));
        t2l.close();

        c.get().onOptionsItemSelected(new RoboMenuItem(R.id.mi_period_handling));
        ph = leaveFor(c, ActivityPeriodHandling.class);
        p = ph.get();
        tap(p, R.id.btn_next_quarter);
        tap(p, R.id.btn_next_quarter);
        p.onBackPressed();
        idle();
        // Skipping two periods and pressing back asks first with a warning dialog; the negative
        // answer keeps the screen open.
        assertEquals(p.getString(R.string.warning), shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(p.isFinishing());
        for (int i = 0; i < 3; i++) {
            p.handlePeriod(new View(p));
        }
        p.onBackPressed();
        idle();
        // Once confirmed, the screen closes and the stored period index is 0.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(p.isFinishing());
        back(ph, c);
        assertEquals(0, game(gameId).getCurrentPeriodIndex());
    }

    /** Job 4: undo takes back the newest event, recomputes the score and takes back a substitution. */
    @Test
    public void undoLastEvent() {
        ActivityController<ActivityGameRecording> c = recordNewGame();
        ActivityGameRecording gr = c.get();
        long gameId = gameId(gr);
        record(gr, R.id.eventbutton_1, R.id.gv_homeplayers, 0);
        tapGrid(gr, R.id.gv_awayplayers, 0);
        tap(gr, R.id.eventbutton_0);
        settle();
        tap(gr, R.id.btn_undo);
        // Undo removes the newest event, the away Score3, and the score is recomputed from what
        // remains: home 2, guest 0.
        assertEquals("HOM 2 : 0 GUE", gr.getTitle().toString());
        assertEquals(1, events(gameId).size());

        GridView home = gr.findViewById(R.id.gv_homeplayers);
        PlayerListEntry out = player(gr, R.id.gv_homeplayers, 0);
        home.getOnItemLongClickListener().onItemLongClick(home, null, 0, 0);
        ActivityController<ActivityPlayerSubstitution> ps = leaveFor(c, ActivityPlayerSubstitution.class);
        GridView bench = ps.get().findViewById(R.id.inactiveplayergrid);
        // The substitute must differ from the player going out, so bench row 1 is used when that
        // player sits at row 0.
        int substitute = position(bench, out.getPlayer_id()) == 0 ? 1 : 0;
        PlayerListEntry in = (PlayerListEntry) bench.getItemAtPosition(substitute);
        tapGrid(ps.get(), R.id.inactiveplayergrid, substitute);
        back(ps, c);
        assertTrue(onGrid(home, in) && !onGrid(home, out));

        tap(gr, R.id.btn_undo);
        assertFalse(onGrid(home, in));
        // A substitution takes two undo taps: the first takes the incoming player off the court,
        // the second brings the outgoing one back; the event count stays at 1.
        tap(gr, R.id.btn_undo);
        assertTrue(onGrid(home, out));
        assertEquals(1, events(gameId).size());
        c.pause();
    }

    /**
     * Scans the grid's items with equals on the entry, so a match depends on how PlayerListEntry
     * defines equality.
     */
    private static boolean onGrid(GridView grid, PlayerListEntry player) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (player.equals(grid.getItemAtPosition(i))) {
                return true;
            }
        }
        return false;
    }

    /** Job 4: the event list deletes one event, adds one at a row's time and deletes all. */
    @Test
    public void eventList() {
        ActivityController<ActivityGameRecording> c = recordNewGame();
        ActivityGameRecording gr = c.get();
        long gameId = gameId(gr);
        record(gr, R.id.eventbutton_1, R.id.gv_homeplayers, 0);
        tapGrid(gr, R.id.gv_awayplayers, 0);
        tap(gr, R.id.eventbutton_2);
        settle();
        gr.findViewById(R.id.btn_undo).performLongClick();
        ActivityController<ActivityEventList> el = leaveFor(c, ActivityEventList.class);
        ListView list = el.get().findViewById(R.id.eventlist);
        // Two events plus one trailing row for the period's end make three rows.
        assertEquals(3, list.getCount());

        list.performItemClick(null, 0, 0);
        // Clicking the first row deletes its event, the home Score2, which drops the home score to
        // 0.
        assertEquals(0, game(gameId).getScoreHome());
        int periodEnd = list.getCount() - 1;
        assertEquals(EventType.NoEvent, ((EventListEntry) list.getItemAtPosition(periodEnd)).getEventtype());
        // Clicking the period-end row offers to add an event at that row's time; the added Score3
        // gets time 600.
        list.performItemClick(null, periodEnd, periodEnd);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        Event added = events(gameId, EventType.Score3).get(0);
        assertEquals(600, added.getTime());
        // Score after the add: home 0 + 3 = 3, guest 1 from the remaining eventbutton_2 event.
        assertEquals("3 : 1", game(gameId).getScoreHome() + " : " + game(gameId).getScoreAway());

        el.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_all_events));
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, events(gameId).size());
        back(el, c);
        // After delete-all and returning, the title shows 0 : 0 again.
        assertEquals("HOM 0 : 0 GUE", gr.getTitle().toString());
        c.pause();
    }

    /** Job 5: court and bench, the substitution events written once, add player, edit team, the other team, the count hint. */
    @Test
    public void substitution() {
        ActivityController<ActivityGameRecording> c = recordNewGame();
        ActivityGameRecording gr = c.get();
        long gameId = gameId(gr);
        Game g = game(gameId);
        GridView home = gr.findViewById(R.id.gv_homeplayers);
        long out = player(gr, R.id.gv_homeplayers, 0).getPlayer_id();
        long second = player(gr, R.id.gv_homeplayers, 1).getPlayer_id();
        home.getOnItemLongClickListener().onItemLongClick(home, null, 0, 0);
        ActivityController<ActivityPlayerSubstitution> ps = leaveFor(c, ActivityPlayerSubstitution.class);
        ActivityPlayerSubstitution s = ps.get();
        GridView court = s.findViewById(R.id.activeplayergrid);
        GridView bench = s.findViewById(R.id.inactiveplayergrid);
        // Swapping in a bench player who is not the one leaving keeps five players on court.
        tapGrid(s, R.id.inactiveplayergrid, position(bench, out) == 0 ? 1 : 0);
        assertEquals(5, court.getCount());

        s.onOptionsItemSelected(new RoboMenuItem(R.id.add_player));
        ps.pause();
        Intent playersetup = shadowOf(s).getNextStartedActivity();
        // The add_player option stores the new player under the home team before player setup
        // opens, so the id in the intent already resolves.
        assertEquals(g.getHomeTeamId(), playerById(playersetup.getLongExtra(ActivityPlayersetup.EXTRADATA_PLAYERID, 0)).getTeam_id());
        ps.resume();
        s.onOptionsItemSelected(new RoboMenuItem(R.id.edit_team));
        ps.pause();
        Intent teamsetup = shadowOf(s).getNextStartedActivity();
        assertEquals(ActivityTeamsetup.class.getName(), teamsetup.getComponent().getClassName());
        assertEquals(g.getHomeTeamId(), teamsetup.getLongExtra(ActivityTeamsetup.EXTRADATA_TEAMID, 0));
        ps.resume();
        tapGrid(s, R.id.activeplayergrid, position(court, second));
        // Removing a second court player without a replacement leaves 4 of 5, shown at the end of
        // the team name.
        assertTrue(((TextView) s.findViewById(R.id.tv_teamname)).getText().toString().endsWith("4/5"));
        assertEquals("Guest team", ((TextView) s.findViewById(R.id.btn_substituteOtherTeam)).getText().toString());
        tap(s, R.id.btn_substituteOtherTeam);
        Intent other = shadowOf(s).getNextStartedActivity();
        // The other-team button starts the same substitution screen for the away team.
        assertEquals(g.getAwayTeamId(), other.getLongExtra(ActivityPlayerSubstitution.EXTRADATA_TEAMID, 0));
        back(ps, c);

        List<Event> outs = events(gameId, EventType.SubstituteOut);
        // The substitution rows are written once, when the screen is left: two outs in tap order
        // and the one in.
        assertEquals(2, outs.size());
        assertEquals(out, outs.get(0).getPlayer_id());
        assertEquals(second, outs.get(1).getPlayer_id());
        assertEquals(1, events(gameId, EventType.SubstituteIn).size());
        // Returning with fewer than the full number on court shows the adwpc dialog; positive
        // reopens substitution for my team.
        assertEquals(gr.getString(R.string.adwpc_title), shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent again = shadowOf(gr).getNextStartedActivity();
        assertEquals(ActivityPlayerSubstitution.class.getName(), again.getComponent().getClassName());
        assertEquals(g.getMyTeamId(), again.getLongExtra(ActivityPlayerSubstitution.EXTRADATA_TEAMID, 0));
        c.pause();
    }

    /**
     * Reads every stored assignment and keeps the type of the last row whose button id matches;
     * null when none matches.
     */
    private static EventType stored(String button) {
        EventbuttonAssignmentDataSource ds = new EventbuttonAssignmentDataSource(ctx());
        ds.open();
        EventType type = null;
        for (EventbuttonAssignment a : ds.getAllAssignments()) {
            if (a.getButtonId().equals(button)) {
                type = a.getEventtype();
            }
        }
        ds.close();
        return type;
    }

    /** Picks a type in the open assignment dialog and confirms it. */
    private static void assign(ActivityGameRecording gr, int button, EventType type) {
        tap(gr, button);
        ((Spinner) dialog().findViewById(R.id.spinner_eventbutton_assignment)).setSelection(EventType.getRecordables().indexOf(type));
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Job 6: edit mode, a reassigned button (kept only for premium users) and a cleared one. */
    @Test
    public void eventButtons() {
        ActivityController<ActivityGameRecording> c = recordNewGame();
        ActivityGameRecording gr = c.get();
        Button spare = gr.findViewById(R.id.eventbutton_14);
        // A spare button with no type is hidden outside edit mode and shown inside it, while the
        // player grids give way.
        assertEquals(View.GONE, spare.getVisibility());
        gr.onOptionsItemSelected(new RoboMenuItem(R.id.mi_customize_actionbuttons));
        assertEquals(View.VISIBLE, gr.findViewById(R.id.btn_saveButtonConfig).getVisibility());
        assertEquals(View.INVISIBLE, gr.findViewById(R.id.gv_homeplayers).getVisibility());
        assertEquals(View.VISIBLE, spare.getVisibility());

        assign(gr, R.id.eventbutton_14, EventType.Block);
        assertEquals(gr.getString(R.string.eventtype_block_button), spare.getText().toString());
        assertTrue(shows(gr, gr.getString(R.string.err_premiumfunction)));
        // Without premium the new label appears on screen, but an error is shown and the stored
        // type stays NoEvent.
        assertEquals(EventType.NoEvent, stored("eventbutton_14"));
        tap(gr, R.id.btn_saveButtonConfig);
        assertEquals(View.GONE, spare.getVisibility());

        makePremium();
        gr.onOptionsItemSelected(new RoboMenuItem(R.id.mi_customize_actionbuttons));
        assign(gr, R.id.eventbutton_14, EventType.Block);
        tap(gr, R.id.eventbutton_0);
        // The neutral button of the assignment dialog clears the button; once saved it is stored
        // as NoEvent and hidden.
        press(DialogInterface.BUTTON_NEUTRAL);
        tap(gr, R.id.btn_saveButtonConfig);
        assertEquals(EventType.Block, stored("eventbutton_14"));
        assertEquals(View.VISIBLE, spare.getVisibility());
        assertEquals(EventType.NoEvent, stored("eventbutton_0"));
        assertEquals(View.GONE, gr.findViewById(R.id.eventbutton_0).getVisibility());
        c.pause();

        // a stored button that the screen lacks leaves the buttons after it working
        SQLiteDatabase db = new MySQLiteHelper(ctx()).getWritableDatabase();
        // The stored row for eventbutton_0 is renamed to an id the layout does not have, and
        // reopening must still bind eventbutton_1.
        db.execSQL("update eventbutton_assignment set buttonid = ? where buttonid = ?", new Object[]{"eventbutton_gone", "eventbutton_0"});
        db.close();
        ActivityGameRecording again = open(gameId(gr)).get();
        tap(again, R.id.eventbutton_1);
        assertTrue(again.findViewById(R.id.eventbutton_1).isSelected());
    }

    /**
     * getResult is read at once, so the query task must already be complete when this runs.
     */
    private static List<QueryDocumentSnapshot> documents(CollectionReference collection) {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (QueryDocumentSnapshot document : collection.get().getResult()) {
            documents.add(document);
        }
        return documents;
    }

    /**
     * Scans all game documents for the id and fails the test with an AssertionError naming the id
     * when it is missing.
     */
    private static Map<String, Object> gameDocument(String docId) {
        for (QueryDocumentSnapshot document : documents(FirebaseFirestore.getInstance().collection("game"))) {
            if (document.getId().equals(docId)) {
                return document.getData();
            }
        }
        throw new AssertionError("no game document " + docId);
    }

    /** Job 7: the share dialog and link, the live document, the free shares, the paused-game notification, the court plot. */
    @Test
    public void liveTracking() {
        Context ctx = ctx();
        ActivityController<ActivityGameRecording> c = open(newGame(4, 10));
        ActivityGameRecording gr = c.get();
        long gameId = gameId(gr);
        int freeShares = Settings.getNumberOfLeftFreeTrackingShares(ctx);
        // Opening a new game shows the live-tracking hint, whose message ends with the fee note
        // filled in with the free shares left.
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith(String.format(gr.getString(R.string.alrd_message_live_tracking_app_fee_info), freeShares)));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent share = shadowOf(gr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the share intent; its text ends in a share link with an 8-character
        // code, and one free share is used.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).matches(".*https://sharelinks.example/\\w{8}"));
        assertEquals(freeShares - 1, Settings.getNumberOfLeftFreeTrackingShares(ctx));
        // The document id is read from the screen's static field, which holds the document the
        // hint was shown for.
        String docId = ActivityGameRecording.liveTrackingSharingHintDialogShownForDocId;

        record(gr, R.id.eventbutton_1, R.id.gv_homeplayers, 0);
        startClock(gr);
        tap(gr, R.id.ppv_periodTimePie);
        Map<String, Object> live = gameDocument(docId);
        assertEquals(2, live.get("scoreHome"));
        assertEquals("1/4", live.get("period"));
        // Pausing the clock through the pie pushes the live state: score, period as "1/4", time
        // passed and the paused flag.
        assertTrue((Integer) live.get("periodTimePassedSeconds") > 0);
        assertEquals(true, live.get("isGamePaused"));
        DocumentReference doc = FirebaseFirestore.getInstance().collection("game").document(docId);
        assertEquals("Score2", documents(doc.collection("event")).get(0).getData().get("type"));
        // The document's event subcollection holds the Score2, and its player subcollection holds
        // 10 player documents.
        assertEquals(10, documents(doc.collection("player")).size());

        Notification paused = shadowOf((NotificationManager) gr.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification for the paused game carries an intent that reopens recording for this
        // game.
        Intent reopen = shadowOf(paused.contentIntent).getSavedIntent();
        assertEquals(ActivityGameRecording.class.getName(), reopen.getComponent().getClassName());
        assertEquals(gameId, reopen.getLongExtra(ActivityGameRecording.EXTRADATA_GAMEID, 0));

        // The loop uses the remaining free shares; with 3 free, the first share above and loop
        // passes 1 and 2 use them all, and the next share opens billing.
        for (int shared = 1; shared < freeShares; shared++) {
            gr.onOptionsItemSelected(new RoboMenuItem(R.id.mi_sending_url));
            press(DialogInterface.BUTTON_POSITIVE);
            shadowOf(gr).getNextStartedActivity();
        }
        gr.onOptionsItemSelected(new RoboMenuItem(R.id.mi_sending_url));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ActivityBilling.class.getName(), shadowOf(gr).getNextStartedActivity().getComponent().getClassName());

        gr.onOptionsItemSelected(new RoboMenuItem(R.id.mi_courtplot));
        idle();
        // Without premium the court plot shows a hint; with premium it shows its dialog, titled
        // with an empty argument.
        assertEquals(gr.getString(R.string.caci_premium_hint), shadowOf(dialog()).getMessage().toString());
        makePremium();
        gr.onOptionsItemSelected(new RoboMenuItem(R.id.mi_courtplot));
        idle();
        assertEquals(String.format(gr.getString(R.string.caci_title), ""), shadowOf(dialog()).getTitle().toString());
        c.pause();

        // a game without a document, updated twice before the first write answers, gets one
        Game fresh = game(gameId);
        // With the document id cleared, two updates sent before idle runs must still add exactly
        // one game document.
        fresh.setFirestoreGameDocId("");
        TeamDataSource teams = new TeamDataSource(ctx);
        teams.open();
        Team home = teams.getTeamByID(fresh.getHomeTeamId());
        Team away = teams.getTeamByID(fresh.getAwayTeamId());
        teams.close();
        int games = documents(FirebaseFirestore.getInstance().collection("game")).size();
        HelperFirestore.updateGame(FirebaseFirestore.getInstance(), fresh, home, away);
        HelperFirestore.updateGame(FirebaseFirestore.getInstance(), fresh, home, away);
        idle();
        assertEquals(games + 1, documents(FirebaseFirestore.getInstance().collection("game")).size());
    }
}
