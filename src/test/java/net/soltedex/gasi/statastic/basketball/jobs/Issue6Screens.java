package net.soltedex.gasi.statastic.basketball.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import net.soltedex.gasi.statastic.basketball.ActivityMainMenuGameSelection;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * Steps the issue 6 tests share. Screens are kept on a back stack and run through their lifecycle
 * as Android runs them: the screen below pauses and stops when the next one comes up, and resumes
 * (after receiving a result, if it asked for one) when the top one finishes.
 */
final class Issue6Screens {

    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private static final Set<Activity> askedForResult = new HashSet<>();

    private Issue6Screens() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** The hint dialogs were just shown, as on a phone that has been in use for a while. */
    static void hintsSeenToday() {
        Issue9Screens.hintsSeenToday(ctx());
        Settings.setLastBackupDialogShownDate(ctx(), new Date());
    }

    /** A stored purchase and a Gmail address: premium. */
    static void makePremium() {
        Issue9Screens.makePremium(ctx());
    }

    static ActivityMainMenuGameSelection mainMenu() {
        stack.clear();
        askedForResult.clear();
        hintsSeenToday();
        return launch(new Intent(ctx(), ActivityMainMenuGameSelection.class));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup().visible();
            stack.push(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Brings up the screen the top screen started last; the top screen pauses and stops, or goes if it finished. */
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
        boolean wantsResult = request != null && request.intent.filterEquals(intent);
        if (wantsResult) {
            shadowOf(from).getNextStartedActivityForResult();
        }
        leave(from);
        T screen = launch(intent);
        if (wantsResult) {
            askedForResult.add(screen);
        }
        return screen;
    }

    /** The top screen goes away (finished or backed out of); the one below gets its result, if it asked for one, and resumes. */
    static <T extends Activity> T back(Activity top) {
        stack.pop().pause().stop().destroy();
        return resumeBelow(askedForResult.remove(top) ? top.getIntent() : null, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
    }

    /** Another app (a picker) answers the request of the top screen. */
    static <T extends Activity> T answer(Activity top, int resultCode, Intent result) {
        Intent request = shadowOf(top).getNextStartedActivity();
        shadowOf(top).getNextStartedActivityForResult();
        leave(top);
        return resumeBelow(request, resultCode, result);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T resumeBelow(Intent request, int resultCode, Intent result) {
        ActivityController<? extends Activity> below = stack.peek();
        if (request != null) {
            shadowOf(below.get()).receiveResult(request, resultCode, result);
        }
        below.restart().resume().visible();
        idle();
        return (T) below.get();
    }

    private static void leave(Activity from) {
        ActivityController<? extends Activity> controller = stack.peek();
        controller.pause().stop();
        if (from.isFinishing()) {
            stack.pop();
            controller.destroy();
        }
        idle();
    }

    /** Runs what is queued and lets a frame pass, so lists lay out their rows. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of the alert dialog shown last. */
    static void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Types into the text field of the alert dialog shown last and taps a button. */
    static void typeAndTap(String text, int which) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        button(which);
    }

    /** Long-presses the row as a user would; returns the ids of the context menu Android shows. */
    static List<Integer> longPress(ListView list, int position) {
        hold(list, position);
        ListView menu = dialog().getListView();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            ids.add(((MenuItem) menu.getItemAtPosition(i)).getItemId());
        }
        return ids;
    }

    /** Long-presses the shown row. */
    static void hold(ListView list, int position) {
        list.setSelection(position);
        idle();
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        idle();
    }

    /** Picks an item of the context menu shown last. */
    static void choose(int itemId) {
        ListView menu = dialog().getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                click(menu, i);
                return;
            }
        }
        throw new AssertionError("not in the menu: " + itemId);
    }

    static void click(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Taps the shown view with this text. */
    static void tap(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("not shown: " + text);
        }
        view.performClick();
        idle();
    }

    static boolean shows(Activity screen, String text) {
        idle();
        return find(screen.getWindow().getDecorView(), text) != null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
