/*
 * Robolectric tests that drive the real activities through the Issue9Screens helpers: each test
 * seeds Settings through the application context, opens the main menu, clicks through to settings
 * or billing, and checks toasts, dialogs, started intents, log lines and stored values. Five of
 * the six tests first mark every hint as seen today so that no hint dialog covers the screen under
 * test. The last test sets only the Instagram date and resumes the menu again and again to check
 * the order of the hints. The helpers idle the main looper after each click, so each assertion
 * sees what that click produced.
 */
package net.soltedex.gasi.statastic.basketball.jobs;

import static net.soltedex.gasi.statastic.basketball.jobs.Issue9Screens.click;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue9Screens.clickText;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue9Screens.idle;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue9Screens.next;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue9Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.soltedex.gasi.statastic.basketball.ActivityBilling;
import net.soltedex.gasi.statastic.basketball.ActivityMainMenuGameSelection;
import net.soltedex.gasi.statastic.basketball.ActivitySettings;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/** The rules that the jobs of issue 9 rest on: wrong input, the premium gates and the order of the hint dialogs. */
@RunWith(RobolectricTestRunner.class)
public class Issue9RulesTest {

    /**
     * The Robolectric application, used both to seed Settings before a screen opens and to read
     * the stored values back afterwards.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Taps the settings button and builds the screen it started; next asserts that this is
     * ActivitySettings and pauses the menu first.
     */
    private ActivityController<ActivitySettings> openSettings(ActivityController<ActivityMainMenuGameSelection> menu) {
        click(menu.get(), R.id.button_settings);
        return next(menu, ActivitySettings.class);
    }

    @Test
    public void wrongNumbersInTheSettingsAreLoggedAndReplacedByTheDefaults() {
        // Without this, a hint dialog could open over the menu and the settings button would be
        // tapped beneath it.
        Issue9Screens.hintsSeenToday(ctx);
        ActivityController<ActivitySettings> settings = openSettings(Issue9Screens.mainMenu());
        ((EditText) settings.get().findViewById(R.id.et_settings_number_of_fouls)).setText("five");
        ((EditText) settings.get().findViewById(R.id.et_settings_statistics_per_duration_minutes)).setText("12.5");
        // The checks below run only after pause, the step this test expects to store the edited
        // fields through Settings.
        settings.pause();

        assertTrue(Issue9Screens.logged(Settings.class, "invalid number of fouls"));
        // logged compares with equals, so this is a second, separate message expected for "12.5",
        // not a prefix match of the fouls message.
        assertTrue(Issue9Screens.logged(Settings.class, "invalid number"));
        // "five" is no number and "12.5" is no whole number, so the test expects the defaults, 4
        // fouls and 36.0 minutes, to be stored instead.
        assertEquals(4, Settings.getNumberOfFoulsWhenToSuggestSubstitution(ctx));
        assertEquals(36.0, Settings.getStatisticsPerDurationMinutes(ctx), 0.0);
    }

    @Test
    public void debugMailWithoutStoragePermissionExplainsOrOpensTheAppSettings() {
        Issue9Screens.hintsSeenToday(ctx);
        ActivitySettings settings = openSettings(Issue9Screens.mainMenu()).get();
        clickText(settings, R.string.lbl_settings_debug_mail);
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        // Drains the intent that the tap may have started, so the assertNull below only sees
        // activities started by the permission result.
        shadowOf(settings).getNextStartedActivity();
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // First case: Android says a rationale should be shown, so only the toast is expected and
        // no screen is started.
        shadowOf(ctx.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[0], true);
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(ctx.getString(R.string.req_write_access_for_debug_file), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Second case: no rationale, meaning the user asked not to be asked again, so the screen
        // is expected to finish and open the app's details page in the system settings.
        shadowOf(ctx.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[0], false);
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(settings.isFinishing());
        Intent appPage = shadowOf(settings).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", appPage.getAction());
        assertEquals("package:" + ctx.getPackageName(), appPage.getDataString());
    }

    @Test
    public void premiumGatesStayClosedForAFreeUser() {
        Issue9Screens.hintsSeenToday(ctx);
        ActivityController<ActivityMainMenuGameSelection> menu = Issue9Screens.mainMenu();
        // A free user sees the plain app name in the title; the premium test below expects the
        // premium name instead.
        assertEquals(ctx.getString(R.string.app_basketball_name), menu.get().getTitle().toString());

        click(menu.get(), R.id.fab_add_season);
        assertEquals(ctx.getString(R.string.statastic_not_available_in_free_version), shadowOf(premiumDialog()).getMessage().toString());
        // The gate holds only if the add-season tap started no activity, and only the dialog
        // appeared.
        assertNull(shadowOf(menu.get()).getNextStartedActivity());

        ActivitySettings settings = openSettings(menu).get();
        clickText(settings, R.string.lbl_settings_manage_backups);
        AlertDialog dialog = premiumDialog();
        assertEquals(ctx.getString(R.string.statastic_not_available_in_free_version), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Only the dialog's positive button leads on to the billing screen.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ActivityBilling.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void premiumUserSwitchesCourtPositionsWithoutTheDialog() {
        Issue9Screens.hintsSeenToday(ctx);
        // A purchase plus a Gmail address; the purchase-only test further down shows that the
        // purchase alone is not enough.
        Issue9Screens.makePremium(ctx);
        ActivityController<ActivityMainMenuGameSelection> menu = Issue9Screens.mainMenu();
        assertEquals(ctx.getString(R.string.app_basketball_name_premium), menu.get().getTitle().toString());
        ActivitySettings settings = openSettings(menu).get();
        // The views in this layout are looked up by an id equal to the event type's ordinal, so
        // reordering EventType changes which view is tapped.
        settings.findViewById(R.id.ll_settings_show_court_for_events).findViewById(EventType.Steal.ordinal()).performClick();
        idle();
        assertTrue(Settings.getTrackCourtPositionForEventType(ctx, EventType.Steal));
        // For a premium user the tap stores the choice directly, and no dialog of any kind is
        // shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPurchaseWithoutTheAccountAddressIsNoPremiumAndSendsTheUserToBilling() {
        Issue9Screens.hintsSeenToday(ctx);
        // The purchase is stored, but no Gmail address, unlike makePremium; the SKU is written out
        // as a literal here.
        Settings.setPurchase(ctx, "info.statastic.premium_yearly", "token-1", "GPA.1");
        ActivityController<ActivityMainMenuGameSelection> menu = Issue9Screens.mainMenu();
        assertFalse(Settings.hasAllFeaturesEnabled(ctx));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.statastic_maindialog_i_premium_version_but_warn_no_gmail_address),
                shadowOf(warning).getMessage().toString());
        press(warning, DialogInterface.BUTTON_POSITIVE);
        next(menu, ActivityBilling.class);
    }

    @Test
    public void hintDialogsAtResumeShowAtMostOneInTheirOrder() {
        // No other hint date is set, so every hint except the Instagram one is due when the menu
        // opens.
        Settings.setFollowUsOnInstagramDialogShownDate(ctx, new Date());
        // Locale.setDefault changes the whole JVM, so the old default is kept and restored in
        // finally, or the German locale would leak into later tests.
        Locale locale = Locale.getDefault();
        try {
            ActivityController<ActivityMainMenuGameSelection> menu = Issue9Screens.mainMenu();
            // Setup runs the first resume, which must show only the premium hint; each later
            // resume is expected to show just the next hint: backup, translation, sponsoring.
            assertEquals(List.of(ctx.getString(R.string.menu_premiumversion)), hintsShown());
            resume(menu);
            assertEquals(List.of(ctx.getString(R.string.backup_hint_title)), hintsShown());
            // The translation hint is expected only once the default locale is German, so the
            // locale is switched just before this resume.
            Locale.setDefault(Locale.GERMAN);
            resume(menu);
            assertEquals(List.of(ctx.getString(R.string.translation_hint_title)), hintsShown());
            resume(menu);
            assertEquals(List.of(ctx.getString(R.string.sponsoring_hint_title)), hintsShown());
            // The neutral button of the sponsoring hint turns asking off for good, so the final
            // resume must show none of the four hints.
            press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
            assertFalse(Settings.getShouldAskForSponsoringAgain(ctx));
            resume(menu);
            assertEquals(List.of(), hintsShown());
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static void resume(ActivityController<ActivityMainMenuGameSelection> menu) {
        // Clears the record of shown dialogs, so hintsShown counts only the dialogs opened by this
        // resume.
        ShadowDialog.reset();
        // A pause followed by a resume runs the menu's onResume again, where the hints are
        // expected to appear.
        menu.pause().resume();
        idle();
    }

    private List<String> hintsShown() {
        List<String> hintTitles = List.of(ctx.getString(R.string.menu_premiumversion), ctx.getString(R.string.backup_hint_title),
                ctx.getString(R.string.translation_hint_title), ctx.getString(R.string.sponsoring_hint_title));
        List<String> shown = new ArrayList<>();
        // Every dialog that was shown is cast to AlertDialog; any other kind of dialog would fail
        // the test with a ClassCastException.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title into "null", which matches no hint title, so
            // such dialogs are skipped.
            String title = String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
            // Keeps only the four hint titles, in the order shown, so other dialogs do not count
            // against the at-most-one rule.
            if (hintTitles.contains(title)) {
                shown.add(title);
            }
        }
        return shown;
    }

    private AlertDialog premiumDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog must still be showing and carry the premium title, or the gate opened
        // some other dialog.
        assertTrue(dialog.isShowing());
        assertEquals(ctx.getString(R.string.menu_premiumversion), shadowOf(dialog).getTitle().toString());
        return dialog;
    }
}
