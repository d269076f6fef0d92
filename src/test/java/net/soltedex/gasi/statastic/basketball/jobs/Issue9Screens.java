package net.soltedex.gasi.statastic.basketball.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import net.soltedex.gasi.statastic.basketball.ActivityMainMenuGameSelection;
import net.soltedex.gasi.statastic.basketball.billing.BillingManager;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/** Ways through the screens shared by the issue 9 tests. */
final class Issue9Screens {

    static final String GMAIL = "coach@gmail.com";

    private Issue9Screens() {
    }

    /** A phone whose user saw every hint of the main menu today and made a backup today. */
    static void hintsSeenToday(Context ctx) {
        Date now = new Date();
        Settings.setPremiumHintDialogLastShownDate(ctx, now);
        Settings.setLastBackupDate(ctx, now);
        Settings.setLastAskedForTranslationDialogShownDate(ctx, now);
        Settings.setLastAskedForSponsoringDialogShownDate(ctx, now);
        Settings.setFollowUsOnInstagramDialogShownDate(ctx, now);
    }

    /** Premium as a purchase stored by billing plus the account's address. */
    static void makePremium(Context ctx) {
        Settings.setPurchase(ctx, BillingManager.SKU_YEARLY, "token-1", "GPA.1");
        Settings.setGmailAddress(ctx, GMAIL);
    }

    static ActivityController<ActivityMainMenuGameSelection> mainMenu() {
        ActivityController<ActivityMainMenuGameSelection> menu = Robolectric.buildActivity(ActivityMainMenuGameSelection.class).setup();
        idle();
        return menu;
    }

    /**
     * Builds the screen that {@code from} has just started, which must be of the given class; {@code from} goes to the
     * background as on a phone.
     */
    static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> from, Class<T> cls) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        from.pause();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /** Taps the view that shows the given text, as for the buttons that have no id. */
    static void clickText(Activity activity, int stringId) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(stringId));
        assertNotNull(activity.getString(stringId), view);
        view.performClick();
        idle();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static boolean logged(Class<?> tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag.getName())) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
