/*
 * Tests each job of issue 9 from the screen the app opens it from: settings, the court position
 * switches, the debug mail, backups, billing, licence keys, logout, about, sharing, following
 * links, and the rating and free trial prompts. Before each test, hintsSeenToday is set on the
 * application context. Most tests then open the main menu through Issue9Screens, click a button,
 * and take the started screen with next. The menu field keeps the main menu so that a test can
 * resume it after leaving a screen. SWITCHES and READ_BY_RECORDING are paired by index, so that
 * each settings switch is checked against the value the recording screen reads.
 */
package net.soltedex.gasi.statastic.basketball.jobs;

import static net.soltedex.gasi.statastic.basketball.jobs.Issue9Screens.click;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue9Screens.clickText;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue9Screens.idle;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue9Screens.next;
import static net.soltedex.gasi.statastic.basketball.jobs.Issue9Screens.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.soltedex.gasi.statastic.basketball.ActivityAbout;
import net.soltedex.gasi.statastic.basketball.ActivityBackupMgmt;
import net.soltedex.gasi.statastic.basketball.ActivityBilling;
import net.soltedex.gasi.statastic.basketball.ActivityMainMenuGameSelection;
import net.soltedex.gasi.statastic.basketball.ActivitySettings;
import net.soltedex.gasi.statastic.basketball.ActivityStatisticsColumnOrder;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.billing.BillingManager;
import net.soltedex.gasi.statastic.basketball.db.League;
import net.soltedex.gasi.statastic.basketball.db.LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.MySQLiteHelper;
import net.soltedex.gasi.statastic.basketball.tools.DtsHelper;
import net.soltedex.gasi.statastic.basketball.tools.HelperFS;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/** The jobs of issue 9, each from the screen the app opens it from. */
@RunWith(RobolectricTestRunner.class)
public class Issue9JobsTest {

    /**
     * Ids of the settings screen's switches; entry i pairs with entry i of READ_BY_RECORDING, so
     * the two lists must keep the same length and order.
     */
    private static final int[] SWITCHES = {
            R.id.sw_settings_auto_start_time_on_new_event, R.id.sw_settings_track_court_position_for_away,
            R.id.sw_settings_auto_pause_time_on_fouls, R.id.sw_settings_suggest_substitution_at_n_fouls,
            R.id.sw_settings_ask_for_foul_specification, R.id.sw_settings_ask_for_turnover_specification,
            R.id.sw_settings_ask_for_rebounder_after_attempt, R.id.sw_settings_ask_for_assister_after_score,
            R.id.sw_settings_ask_for_turnoverer_after_steal, R.id.sw_settings_ask_for_fouler_after_foul_received,
            R.id.sw_settings_hint_for_wrong_player_count};
    /** What the recording screen reads for each switch above, in the same order. */
    private static final List<Predicate<Context>> READ_BY_RECORDING = Arrays.asList(
            Settings::isAutoStartTimeOnNewEvent, Settings::getTrackCourtPositionForAwayTeam,
            Settings::isAutoPauseTimeOnFouls, Settings::isSubstitutionSuggestionAfterNfoulsEnabled,
            Settings::getAskForFoulSpecification, Settings::getAskForTurnOverSpecification,
            Settings::getAskForRebounderAfterAttempt, Settings::getAskForAssisterAfterScore,
            Settings::getAskForTurnovererAfterSteal, Settings::getAskForFoulerAfterFoulReceived,
            Settings::getShouldHintWrongPlayerCountEver);

    /**
     * The application context that the screens write their settings through; the asserts read
     * Settings from the same context.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by openSettings, openBilling or the test itself, so that a test can resume the menu
     * after leaving a screen.
     */
    private ActivityController<ActivityMainMenuGameSelection> menu;

    @Before
    public void startApp() {
        // Runs before every test, so every main menu opened below starts from the same hint state.
        Issue9Screens.hintsSeenToday(ctx);
    }

    /**
     * Keeps the menu in the field, and next returns the settings screen that the click started.
     */
    private ActivityController<ActivitySettings> openSettings() {
        menu = Issue9Screens.mainMenu();
        click(menu.get(), R.id.button_settings);
        return next(menu, ActivitySettings.class);
    }

    private ActivityController<ActivityBilling> openBilling() {
        menu = Issue9Screens.mainMenu();
        click(menu.get(), R.id.button_show_benefits);
        return next(menu, ActivityBilling.class);
    }

    /**
     * Looks the view up through the decor view, so that the same lookup works for an activity and,
     * below, for a single row.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsAreStoredAndReadBackByTheirScreens() {
        ActivityController<ActivitySettings> settings = openSettings();
        ActivitySettings screen = settings.get();
        ((EditText) screen.findViewById(R.id.et_settings_number_of_fouls)).setText("3");
        ((EditText) screen.findViewById(R.id.et_settings_statistics_per_duration_minutes)).setText("40");
        // Each switch's starting state is recorded before the click flips it, so the test holds
        // whatever the defaults are.
        boolean[] before = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            before[i] = ((CompoundButton) screen.findViewById(SWITCHES[i])).isChecked();
            click(screen, SWITCHES[i]);
        }
        // The settings screen is destroyed, so the values read below can only come from storage
        // and not from its live views.
        settings.pause().stop().destroy();

        // The menu was only paused and stopped by next, so it resumes and opens a fresh settings
        // screen.
        menu.resume();
        click(menu.get(), R.id.button_settings);
        ActivitySettings again = next(menu, ActivitySettings.class).get();
        for (int i = 0; i < SWITCHES.length; i++) {
            // Both the value the recording screen reads and the switch on the new settings screen
            // must be the opposite of the starting state.
            assertEquals(!before[i], READ_BY_RECORDING.get(i).test(ctx));
            assertEquals(!before[i], ((CompoundButton) again.findViewById(SWITCHES[i])).isChecked());
        }
        // The typed "3" is stored as the int 3, and the typed "40" as 40.0 minutes, compared with
        // a delta of zero.
        assertEquals(3, Settings.getNumberOfFoulsWhenToSuggestSubstitution(ctx));
        assertEquals(40.0, Settings.getStatisticsPerDurationMinutes(ctx), 0.0);
        assertEquals("3", text(again, R.id.et_settings_number_of_fouls));
        assertEquals("40", text(again, R.id.et_settings_statistics_per_duration_minutes));
    }

    @Test
    public void courtPositionSwitchPerEventTypeIsStoredAndFreeUsersGetThePremiumDialog() {
        ActivitySettings screen = openSettings().get();
        LinearLayout rows = screen.findViewById(R.id.ll_settings_show_court_for_events);
        // Each court position switch has its event type's ordinal as its view id, so the Block
        // switch is found through EventType.
        View blockSwitch = rows.findViewById(EventType.Block.ordinal());
        // The switch's parent is the row, which also holds the event name.
        View row = (View) blockSwitch.getParent();
        assertEquals(screen.getString(EventType.Block.getEventStrFullId()), text(row, R.id.li_tv_eventname));
        blockSwitch.performClick();
        idle();

        // The switch is stored even for a free user; the dialog that follows offers premium.
        assertTrue(Settings.getTrackCourtPositionForEventType(ctx, EventType.Block));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.add_court_position_define), shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button starts the billing screen; it is the first intent this screen
        // started.
        assertEquals(ActivityBilling.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void debugMailIsAShareIntentWithTheDatabaseCopyAttached() {
        ActivitySettings screen = openSettings().get();
        // The debug mail first asks for storage, and request code 2 is checked exactly.
        clickText(screen, R.string.lbl_settings_debug_mail);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        // The permission is granted in the application's shadow and the answer is delivered as the
        // system would, so the screen goes on to build the mail.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        screen.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // The screen started a chooser, which carries the mail intent under EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{screen.getString(R.string.debuginfos_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, attached.size());
        // The URI is the assert message, so a failure shows what was attached.
        assertTrue(attached.get(0).toString(), attached.get(0).toString().endsWith("/debug/debuginfo.sta"));
        File copy = new File(HelperFS.getStatisticExportDirectory(ctx, "debug"), "debuginfo.sta");
        // Only the sizes are compared: the copy in the export folder's debug directory has exactly
        // as many bytes as the database file.
        assertEquals(MySQLiteHelper.getDbFile(ctx).length(), copy.length());
    }

    @Test
    public void settingsButtonsOpenColumnOrderAndBackups() {
        // With a premium user, both settings buttons open their screens.
        Issue9Screens.makePremium(ctx);
        ActivityController<ActivitySettings> settings = openSettings();
        clickText(settings.get(), R.string.menu_column_order);
        next(settings, ActivityStatisticsColumnOrder.class);
        // Settings is resumed before the second click, as when the user comes back from the column
        // order screen.
        settings.resume();
        clickText(settings.get(), R.string.lbl_settings_manage_backups);
        next(settings, ActivityBackupMgmt.class);
    }

    @Test
    public void backupIsMadeListedAndRestored() {
        Issue9Screens.makePremium(ctx);
        LeagueDataSource leagues = new LeagueDataSource(ctx);
        leagues.open();
        // This league is in the database before the backup is made, so the restore must bring it
        // back.
        leagues.createLeague("Kept by the backup");
        leagues.close();
        ActivityController<ActivitySettings> settings = openSettings();
        clickText(settings.get(), R.string.lbl_settings_manage_backups);
        ActivityBackupMgmt backups = next(settings, ActivityBackupMgmt.class).get();

        clickText(backups, R.string.btn_create_backup);
        ListView list = backups.findViewById(R.id.lv_backups);
        assertEquals(1, list.getAdapter().getCount());
        // Backup names begin with "statastic_" followed by today's date in yyyy-MM-dd form.
        String today = DtsHelper.format(null, new Date(), "yyyy-MM-dd");
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("statastic_" + today));
        // The last-backup line puts the same date into the backup_last_date format.
        assertEquals(String.format(backups.getString(R.string.backup_last_date), today), text(backups, R.id.tv_last_backup));

        leagues.open();
        // This league is made after the backup, so the restore must remove it.
        leagues.createLeague("Made after the backup");
        leagues.close();
        // Tapping the backup asks for confirmation; the positive button restores it.
        shadowOf(list).performItemClick(0);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        leagues.open();
        List<String> names = new ArrayList<>();
        for (League league : leagues.getAllLeagues()) {
            names.add(league.getName());
        }
        leagues.close();
        assertTrue(names.contains("Kept by the backup"));
        // The restore replaced the database: the first league is back and the later one is gone.
        assertFalse(names.contains("Made after the backup"));
    }

    @Test
    public void mainMenuRemindsOfAnOldBackup() {
        Issue9Screens.makePremium(ctx);
        // 40L keeps the product in long arithmetic: 40 * 24 * 3600 * 1000 = 3,456,000,000, which
        // is more than an int can hold.
        Settings.setLastBackupDate(ctx, new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
        // The reminder was last shown 8 days ago; together with a backup 40 days old, opening the
        // menu shows the reminder.
        Settings.setLastBackupDialogShownDate(ctx, new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
        menu = Issue9Screens.mainMenu();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.backup_hint_title), shadowOf(dialog).getTitle().toString());
        // The message puts the day count 40 into backup_hint_text.
        assertEquals(String.format(ctx.getString(R.string.backup_hint_text), 40), shadowOf(dialog).getMessage().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button leads to settings.
        next(menu, ActivitySettings.class);
    }

    @Test
    public void billingAnswersUnpaidAndBuyingBringsNoPremium() throws Exception {
        // A Gmail address is stored but no purchase, so the screen goes straight to the billing
        // connection.
        Settings.setGmailAddress(ctx, Issue9Screens.GMAIL);
        ActivityBilling billing = openBilling().get();
        // Robolectric has no Play billing service, and BillingManager logs the BILLING_UNAVAILABLE
        // response code.
        assertTrue(Issue9Screens.logged(BillingManager.class, "Billing unavailable: " + BillingClient.BillingResponseCode.BILLING_UNAVAILABLE));
        assertEquals(View.VISIBLE, billing.findViewById(R.id.premium_subtitle).getVisibility());
        assertEquals(View.GONE, billing.findViewById(R.id.ll_bought_product).getVisibility());
        // No product details arrived, so no yearly product is known.
        assertNull(billing.getSkuYearly());

        click(billing, R.id.ll_pricebox_1);
        // Without product details, the price box only shows a toast.
        assertEquals("SkuDetails for yearly product not available", ShadowToast.getTextOfLatestToast());

        // The product as Play would describe it: buying it goes into the real purchase flow, which has no Play Store.
        ReflectionHelpers.setField(billing, "skuYearly", new SkuDetails("{\"productId\":\"info.statastic.premium_yearly\","
                + "\"type\":\"subs\",\"price\":\"9,99 €\",\"price_amount_micros\":9990000,\"price_currency_code\":\"EUR\","
                + "\"title\":\"Premium\",\"freeTrialPeriod\":\"P7D\",\"subscriptionPeriod\":\"P1Y\"}"));
        // With the product set by reflection, the click runs the purchase flow; it starts no
        // screen, logs SERVICE_DISCONNECTED and stores nothing.
        click(billing, R.id.ll_pricebox_1);
        assertNull(shadowOf(billing).getNextStartedActivity());
        assertTrue(Issue9Screens.logged(BillingManager.class, "Purchase flow: " + BillingClient.BillingResponseCode.SERVICE_DISCONNECTED));
        assertFalse(Settings.hasAllFeaturesEnabled(ctx));
        // The purchased product stays an empty string and premium stays off.
        assertEquals("", Settings.getPurchasedSku(ctx));
    }

    @Test
    public void accountPickStoresTheAddress() {
        ActivityBilling billing = openBilling().get();
        ShadowActivity.IntentForResult pick = shadowOf(billing).getNextStartedActivityForResult();
        // With no address stored, opening billing starts a pick for result, and its request code
        // is checked exactly.
        assertEquals(26717, pick.requestCode);
        // The result carries the account name under AccountManager's KEY_ACCOUNT_NAME, as the
        // account picker returns it.
        shadowOf(billing).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, Issue9Screens.GMAIL));
        idle();
        // The address is stored and shown on the screen, but it alone does not turn premium on.
        assertEquals(Issue9Screens.GMAIL, Settings.getGmailAddress(ctx));
        assertEquals(Issue9Screens.GMAIL, text(billing, R.id.gmailAddress));
        assertFalse(Settings.hasAllFeaturesEnabled(ctx));
    }

    @Test
    public void licenceKeyIsRefused() {
        Settings.setGmailAddress(ctx, Issue9Screens.GMAIL);
        ActivityBilling billing = openBilling().get();
        shadowOf(billing).clickMenuItem(R.id.action_enter_license_key);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("PREMIUM-2024-0001");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The key is refused with the dts_CPW toast, and no licence or premium is stored.
        assertEquals(ctx.getString(R.string.dts_CPW), ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.hasValidManualLicense(ctx));
        assertFalse(Settings.hasAllFeaturesEnabled(ctx));
        assertEquals(View.GONE, billing.findViewById(R.id.ll_bought_product).getVisibility());
    }

    @Test
    public void logoutClearsAddressAndPurchase() {
        Issue9Screens.makePremium(ctx);
        ActivityBilling billing = openBilling().get();
        // A premium user sees the bought product and the stored address.
        assertEquals(View.VISIBLE, billing.findViewById(R.id.ll_bought_product).getVisibility());
        assertEquals(Issue9Screens.GMAIL, text(billing, R.id.gmailAddress));

        shadowOf(billing).clickMenuItem(R.id.action_logout);
        // The logout is confirmed in its dialog before anything is cleared.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Address, product and token are all cleared to empty strings.
        assertEquals("", Settings.getGmailAddress(ctx));
        assertEquals("", Settings.getPurchasedSku(ctx));
        assertEquals("", Settings.getPurchasedToken(ctx));
        assertFalse(Settings.hasAllFeaturesEnabled(ctx));
        assertTrue(billing.isFinishing());
        // The screen finishes and starts a new billing screen.
        assertEquals(ActivityBilling.class.getName(), shadowOf(billing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsNameVersionAndContact() throws Exception {
        menu = Issue9Screens.mainMenu();
        click(menu.get(), R.id.button_show_about);
        ActivityAbout about = next(menu, ActivityAbout.class).get();
        // The version name comes from the package manager and is placed into the about_version
        // format.
        String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        assertEquals(ctx.getString(R.string.app_name), text(about, R.id.tv_about_app_name));
        assertEquals(String.format(ctx.getString(R.string.about_version), version), text(about, R.id.tv_about_version));
        assertEquals(ctx.getString(R.string.support_mail_address), text(about, R.id.tv_about_contact));
    }

    @Test
    public void tellAFriendSharesTheLink() {
        menu = Issue9Screens.mainMenu();
        click(menu.get(), R.id.button_tell_a_friend);
        // Tell a friend starts a chooser wrapping a plain text share, which has a subject and
        // contains the app's link.
        Intent chooser = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(ctx.getString(R.string.share_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(ctx.getString(R.string.share_link)));
    }

    @Test
    public void followLinksOpenFacebookAndInstagram() {
        // 100L keeps the product in long arithmetic; 100 days is 8,640,000,000 ms. Setting the
        // Instagram dialog's date that far back makes the menu show it when it opens.
        Settings.setFollowUsOnInstagramDialogShownDate(ctx, new Date(System.currentTimeMillis() - 100L * 24 * 3600 * 1000));
        menu = Issue9Screens.mainMenu();
        AlertDialog instagram = ShadowAlertDialog.getLatestAlertDialog();
        press(instagram, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the Instagram link as a view intent.
        Intent view = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ctx.getString(R.string.ig_follow_us_url), view.getDataString());

        // The Facebook button opens its page the same way.
        click(menu.get(), R.id.button_follow_u_facebook);
        view = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ctx.getString(R.string.statastic_game_facebook_page_url), view.getDataString());
    }

    @Test
    public void ratingDialogComesInTheTwentyFifthSession() {
        // Sessions 1 to count - 1 show no dialog; if the count is 25, as the test name says, 24
        // menus are created without one.
        for (int session = 1; session < Settings.getAppRatingDlgSessionCnt(ctx); session++) {
            // Only onCreate is run for each session, so each session is counted as the screen is
            // created.
            Robolectric.buildActivity(ActivityMainMenuGameSelection.class).create();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // The next creation reaches the count and shows the rating dialog.
        Robolectric.buildActivity(ActivityMainMenuGameSelection.class).create();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        // The dialog is known by its positive button text, review_title.
        assertEquals(ctx.getString(R.string.review_title), rating.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void freeTrialButtonIsHiddenWithoutPlayServicesAndLeadsToBilling() {
        menu = Issue9Screens.mainMenu();
        // Robolectric has no Play services, so the button is gone from view.
        View trial = menu.get().findViewById(R.id.main_menu_free_trail_only_info_button);
        assertEquals(View.GONE, trial.getVisibility());
        // performClick still runs the listener on a gone view, so the click checks where the
        // button leads: the billing screen.
        trial.performClick();
        next(menu, ActivityBilling.class);
    }
}
