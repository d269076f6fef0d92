package net.soltedex.gasi.statastic.basketball.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import net.soltedex.gasi.statastic.basketball.ActivityGameRecording;
import net.soltedex.gasi.statastic.basketball.ActivityMainMenuGameSelection;
import net.soltedex.gasi.statastic.basketball.ActivityNewGameChooseCompetitors;
import net.soltedex.gasi.statastic.basketball.ActivityTeamsetup;
import net.soltedex.gasi.statastic.basketball.GameOrSeasonOrBtnWrapper;
import net.soltedex.gasi.statastic.basketball.GameSelectionItemdata;
import net.soltedex.gasi.statastic.basketball.PlayerListEntry;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.db.EventDataSource;
import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.Player;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * The way to the recording screen as a user takes it: the game list's add button, the competitors
 * screen, the team setup, then the game list opens the game.
 */
final class Issue7Screens {

    private Issue7Screens() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone that has seen the main menu's hints lately; the clock is left to the user. */
    static void quietPhone() {
        Issue9Screens.hintsSeenToday(ctx());
        Settings.setAutoStartTimeOnNewEvent(ctx(), false);
    }

    static void makePremium() {
        Issue9Screens.makePremium(ctx());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the event's slide into the undo button and any snackbar run to their end. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup().visible();
        idle();
        return controller;
    }

    /** Makes a new game through the screens and returns its id. */
    static long newGame(int periods, int minutes) {
        quietPhone();
        ActivityController<ActivityMainMenuGameSelection> menu = Robolectric.buildActivity(ActivityMainMenuGameSelection.class).setup();
        menu.get().findViewById(R.id.fab_add_game).performClick();
        ActivityController<ActivityNewGameChooseCompetitors> competitors = leaveFor(menu, ActivityNewGameChooseCompetitors.class);
        ((EditText) competitors.get().findViewById(R.id.edt_numberof_periods)).setText(String.valueOf(periods));
        ((EditText) competitors.get().findViewById(R.id.edt_period_duration_value)).setText(String.valueOf(minutes));
        competitors.get().handleNextStepChooseHomePlayers(null);
        ActivityController<ActivityTeamsetup> teamsetup = leaveFor(competitors, ActivityTeamsetup.class);
        teamsetup.get().findViewById(R.id.btn_next).performClick();
        teamsetup.pause();
        Intent recording = shadowOf(teamsetup.get()).getNextStartedActivity();
        return recording.getLongExtra(ActivityGameRecording.EXTRADATA_GAMEID, 0);
    }

    /** Opens the game from the game list, as a tap on its row does. */
    static ActivityController<ActivityGameRecording> open(long gameId) {
        ActivityController<ActivityMainMenuGameSelection> menu = Robolectric.buildActivity(ActivityMainMenuGameSelection.class).setup();
        AdapterView<?> list = menu.get().findViewById(R.id.game_and_season_list);
        for (int i = 0; i < list.getCount(); i++) {
            GameSelectionItemdata row = ((GameOrSeasonOrBtnWrapper) list.getItemAtPosition(i)).getGameSelectionItemdata();
            if (row != null && row.getGameID() == gameId) {
                list.performItemClick(null, i, i);
            }
        }
        return leaveFor(menu, ActivityGameRecording.class);
    }

    static ActivityController<ActivityGameRecording> recordNewGame() {
        return recordNewGame(4, 10);
    }

    /** A new game, opened from the list, with the live-tracking hint that a fresh game shows closed. */
    static ActivityController<ActivityGameRecording> recordNewGame(int periods, int minutes) {
        ActivityController<ActivityGameRecording> controller = open(newGame(periods, minutes));
        Dialog hint = ShadowDialog.getLatestDialog();
        if (hint != null && hint.isShowing()) {
            hint.cancel();
            idle();
        }
        return controller;
    }

    static void tapGrid(Activity activity, int gridId, int position) {
        GridView grid = activity.findViewById(gridId);
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
        idle();
    }

    static void tapGrid(Dialog dialog, int gridId, int position) {
        GridView grid = dialog.findViewById(gridId);
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
        idle();
    }

    /** The time that the recording screen's clock shows. */
    static String clock(Activity recording) {
        return ((TextView) recording.findViewById(R.id.txt_timeinfo)).getText().toString();
    }

    /**
     * Waits, 5 s at most, for the tick that the clock's timer thread posts: until the clock shows
     * another time than {@code before}, or the period has ended and the clock has stopped. Then
     * lets the screen follow it for some frames.
     */
    static void tick(Activity recording, String before) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        View running = recording.findViewById(R.id.imv_timerunning_indicator);
        long end = System.currentTimeMillis() + 5000;
        try {
            while (clock(recording).equals(before) && running.getAnimation() != null) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the clock did not tick within 5 s");
                }
                if (looper.isIdle()) {
                    Thread.sleep(10);
                } else {
                    looper.runOneTask();
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        frames();
    }

    /** Taps the clock of the recording screen and waits for its first tick. */
    static void startClock(Activity recording) {
        String before = clock(recording);
        recording.findViewById(R.id.ppv_periodTimePie).performClick();
        tick(recording, before);
    }

    /**
     * Runs the next tasks one by one, so a snackbar that appears is laid out and shown; idling
     * for a span at once can let it run out before it is looked at.
     */
    static void frames() {
        for (int task = 0; task < 20; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Leaves the screen for the one it has just started, as the phone does. */
    static <T extends Activity> ActivityController<T> leaveFor(ActivityController<? extends Activity> from, Class<T> cls) {
        from.pause();
        return next(from.get(), cls);
    }

    /** Goes back from a screen to the one below it. */
    static void back(ActivityController<? extends Activity> from, ActivityController<? extends Activity> to) {
        from.pause().stop();
        to.resume();
        idle();
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    static void longPress(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static int position(GridView grid, long playerId) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((PlayerListEntry) grid.getItemAtPosition(i)).getPlayer_id() == playerId) {
                return i;
            }
        }
        throw new AssertionError("player " + playerId + " not on this grid");
    }

    /** Picks an event button, then a player. */
    static void choose(Activity recording, int button, int gridId, int position) {
        tap(recording, button);
        tapGrid(recording, gridId, position);
    }

    /** Picks an event button, then a player, and lets the event settle. */
    static void record(Activity recording, int button, int gridId, int position) {
        choose(recording, button, gridId, position);
        settle();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    static PlayerListEntry player(Activity activity, int gridId, int position) {
        return (PlayerListEntry) ((GridView) activity.findViewById(gridId)).getAdapter().getItem(position);
    }

    static long gameId(Activity activity) {
        return activity.getIntent().getLongExtra(ActivityGameRecording.EXTRADATA_GAMEID, 0);
    }

    static void tap(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        view.performClick();
        idle();
    }

    static Game game(long gameId) {
        GameDataSource ds = new GameDataSource(ctx());
        ds.open();
        Game game = ds.getGameByID(gameId);
        ds.close();
        return game;
    }

    static Player playerById(long playerId) {
        PlayerDataSource ds = new PlayerDataSource(ctx());
        ds.open();
        Player player = ds.getPlayerByID(playerId);
        ds.close();
        return player;
    }

    static List<Event> events(long gameId) {
        return events(gameId, null);
    }

    static List<Event> events(long gameId, EventType type) {
        EventDataSource ds = new EventDataSource(ctx());
        ds.open();
        List<Event> events = ds.getEvents(gameId, -1, type);
        ds.close();
        return events;
    }
}
