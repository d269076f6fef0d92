package net.soltedex.gasi.statastic.basketball.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import net.soltedex.gasi.statastic.basketball.ActivityGameRecording;
import net.soltedex.gasi.statastic.basketball.ActivityGameStatisticsHost;
import net.soltedex.gasi.statastic.basketball.ActivityMainMenuGameSelection;
import net.soltedex.gasi.statastic.basketball.ActivityNewGameChooseCompetitors;
import net.soltedex.gasi.statastic.basketball.ActivityPeriodHandling;
import net.soltedex.gasi.statastic.basketball.R;

/**
 * The screens of issue 8's jobs as a user reaches them: the main menu, a game made through the new-game screens and
 * recorded on the recording screen.
 */
class Issue8Screens {

    /**
     * Robolectric's shadow of TabActivity hands out a TabHost of its own, not the one in the layout that Android's
     * TabActivity sets up; this one lets Android's getTabHost run, as on a phone.
     */
    @Implements(TabActivity.class)
    public static class PhoneTabActivity extends ShadowActivity {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A phone in use: storage mounted, the hint dialogs of the main menu shown today. Each test has folders of its
     * own, so the FileProvider's roots, kept for the process, are read again as when the app starts.
     */
    static void phone() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Issue9Screens.hintsSeenToday(app());
    }

    /** A stored purchase plus a Gmail address: the premium user. */
    static void premium() {
        Issue9Screens.makePremium(app());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that {@code from} started last; the ones before it are dropped. */
    static Intent started(Activity from) {
        idle();
        Intent last = null;
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            // the system's permission dialog is not a screen of the app
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    /** Opens what {@code from} started last; {@code from} pauses and stops around it as on a phone. */
    static <T extends Activity> ActivityController<T> open(ActivityController<?> from) {
        Intent intent = started(from.get());
        from.pause();
        ActivityController<T> controller = build(intent);
        from.stop();
        return controller;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> build(Intent intent) {
        try {
            ActivityController<T> controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Back to {@code to} after {@code from} finished. */
    static void back(ActivityController<?> from, ActivityController<?> to) {
        from.pause();
        to.restart().resume();
        from.stop().destroy();
        idle();
    }

    /** The user leaves the screen with back. */
    static void leave(ActivityController<?> screen) {
        started(screen.get());
        screen.pause().stop().destroy();
    }

    static ActivityController<ActivityMainMenuGameSelection> mainMenu() {
        phone();
        ActivityController<ActivityMainMenuGameSelection> menu = Robolectric.buildActivity(ActivityMainMenuGameSelection.class).setup();
        idle();
        return menu;
    }

    /**
     * Main menu, new game (organizer "Regional league", location "Town hall"), the team setup of my team, the home
     * team (coaches "Carla Coach" and "Axel Assist"), recording.
     */
    static ActivityController<ActivityGameRecording> newGame() {
        ActivityController<ActivityMainMenuGameSelection> menu = mainMenu();
        menu.get().findViewById(R.id.fab_add_game).performClick();
        ActivityController<ActivityNewGameChooseCompetitors> newGame = open(menu);
        ((EditText) newGame.get().findViewById(R.id.edt_game_contractor)).setText("Regional league");
        ((EditText) newGame.get().findViewById(R.id.edt_game_location)).setText("Town hall");
        newGame.get().handleNextStepChooseHomePlayers(null);
        ActivityController<Activity> teamSetup = open(newGame);
        teamSetup.get().findViewById(R.id.tv_coaches).performClick();
        idle();
        AlertDialog coaches = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) coaches.findViewById(R.id.edt_coachname)).setText("Carla Coach");
        ((EditText) coaches.findViewById(R.id.edt_assistant_coachname)).setText("Axel Assist");
        coaches.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        teamSetup.get().findViewById(R.id.btn_next).performClick();
        return open(teamSetup);
    }

    /** The user allows the storage permission that the screen asked for. */
    static void grantStorage(ActivityController<? extends Activity> screen) {
        String[] asked = shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions;
        shadowOf(screen.get().getApplication()).grantPermissions(asked);
        screen.get().onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** The recorded game's statistics with the storage permission allowed. */
    static ActivityController<ActivityGameStatisticsHost> statistics() {
        ActivityController<ActivityGameStatisticsHost> host = recordedGame();
        grantStorage(host);
        return host;
    }

    /** The activity of the host's tab, built from the tab's intent as the host's tab content. */
    static <T extends Activity> ActivityController<T> tab(ActivityGameStatisticsHost host, String tag) {
        return build(shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
    }

    /** Taps a player and then an event button on the recording screen. */
    static void record(ActivityGameRecording rec, boolean home, int playerPosition, int eventButtonId) {
        GridView grid = rec.findViewById(home ? R.id.gv_homeplayers : R.id.gv_awayplayers);
        grid.performItemClick(null, playerPosition, 0);
        rec.findViewById(eventButtonId).performClick();
        idle();
    }

    /** Taps the court of the court position dialog at the given share of its width and height. */
    static void tapCourt(float x, float y) {
        View court = ShadowDialog.getLatestDialog().findViewById(R.id.point_on_view);
        long t = SystemClock.uptimeMillis();
        court.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * court.getWidth(), y * court.getHeight(), 0));
        court.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x * court.getWidth(), y * court.getHeight(), 0));
        idle();
    }

    /** From the recording screen's menu to the period handling screen, one period on, and back. */
    static void nextPeriod(ActivityController<ActivityGameRecording> rec) {
        rec.get().onOptionsItemSelected(new RoboMenuItem(R.id.mi_period_handling));
        ActivityController<ActivityPeriodHandling> periods = open(rec);
        periods.get().findViewById(R.id.btn_next_quarter).performClick();
        periods.get().onBackPressed();
        back(periods, rec);
    }

    /**
     * A game of two periods recorded on the screens: home scores 2 and 3 (the three with a court position) in the
     * first, the guests 2 in the second; the game is ended from the recording screen's menu. Returns the
     * statistics host it opens.
     */
    static ActivityController<ActivityGameStatisticsHost> recordedGame() {
        ActivityController<ActivityGameRecording> rec = newGame();
        record(rec.get(), true, 0, R.id.eventbutton_1);
        record(rec.get(), true, 1, R.id.eventbutton_0);
        tapCourt(0.25f, 0.5f);
        nextPeriod(rec);
        record(rec.get(), false, 0, R.id.eventbutton_1);
        rec.get().onOptionsItemSelected(new RoboMenuItem(R.id.mi_end_game));
        return open(rec);
    }
}
