/*
 * Runs three rules through the app's screens under Robolectric, each test starting from a main
 * menu or recording screen that Issue8Screens builds. The first test taps the move buttons at both
 * ends of the column order list and checks that the stored order is unchanged. It also checks that
 * the season statistics menu opens the same column order screen. The second answers the statistics
 * host's storage request as denied twice, first with the rationale flag set and then without it.
 * The third shows a free user getting the premium dialog both when adding a season and when
 * sharing season statistics.
 */
package net.soltedex.gasi.statastic.basketball.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.soltedex.gasi.statastic.basketball.ActivityGameRecording;
import net.soltedex.gasi.statastic.basketball.ActivityGameStatisticsHost;
import net.soltedex.gasi.statastic.basketball.ActivityMainMenuGameSelection;
import net.soltedex.gasi.statastic.basketball.ActivitySeasonSetup;
import net.soltedex.gasi.statastic.basketball.ActivitySeasonStatistics;
import net.soltedex.gasi.statastic.basketball.ActivitySettings;
import net.soltedex.gasi.statastic.basketball.ActivityStatisticsColumnOrder;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * Issue 8: the rules the jobs rest on: the ends of the column order, the storage permission refused, and the seasons
 * closed to a free user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Issue8Screens.PhoneTabActivity.class)
public class Issue8RulesTest {

    /**
     * Robolectric keeps the latest alert dialog across all screens of a test, so this reads the
     * message of whichever screen showed a dialog last.
     */
    private static String premiumDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void columnOrderFromSettingsAndSeasonStatisticsKeepsItsEnds() {
        // mainMenu first marks storage as mounted and the hint dialogs as seen today, so no hint
        // dialog covers the buttons clicked below.
        ActivityController<ActivityMainMenuGameSelection> menu = Issue8Screens.mainMenu();
        menu.get().findViewById(R.id.button_settings).performClick();
        // open builds the screen from the intent the click started, pausing the menu before the
        // build and stopping it after, as a phone does.
        ActivityController<ActivitySettings> settings = Issue8Screens.open(menu);
        settings.get().onClickChangeColumnOrder(null);
        ActivityController<ActivityStatisticsColumnOrder> order = Issue8Screens.open(settings);
        // Reads the stored order before any tap, as the baseline that the final check compares
        // against.
        List<ColumnIdentifier> before = Issue8ColumnOrderTest.storedOrder();
        ViewGroup rows = order.get().findViewById(R.id.ll_columnConfigurationContainer);
        // The screen shows one row per stored column, so row i stands for position i of the stored
        // order.
        assertEquals(before.size(), rows.getChildCount());
        ((LinearLayout) rows.getChildAt(0)).getChildAt(1).performClick();
        ((LinearLayout) rows.getChildAt(rows.getChildCount() - 1)).getChildAt(2).performClick();
        // The taps went to child 1 of the first row and child 2 of the last row, the two buttons
        // at the ends of the list; the first row still carries the first stored column as its tag.
        assertEquals(before.get(0), rows.getChildAt(0).getTag());
        // back resumes settings and destroys the order screen before the stored order is read, so
        // anything the screen saves on leaving is already in storage.
        Issue8Screens.back(order, settings);
        assertEquals(before, Issue8ColumnOrderTest.storedOrder());

        // Built straight from Robolectric with no intent extras; only the menu item is tested
        // here.
        ActivitySeasonStatistics season = Robolectric.buildActivity(ActivitySeasonStatistics.class).setup().get();
        season.onOptionsItemSelected(new RoboMenuItem(R.id.menu_shared_column_order));
        // Only the class of the started intent is checked; the order screen itself is not built.
        assertEquals(ActivityStatisticsColumnOrder.class.getName(), Issue8Screens.started(season).getComponent().getClassName());
    }

    @Test
    public void refusedStoragePermissionShowsNoStatistics() {
        // newGame goes through the menu, the new-game screen and the team setup, and ends on the
        // recording screen.
        ActivityController<ActivityGameRecording> rec = Issue8Screens.newGame();
        rec.get().onOptionsItemSelected(new RoboMenuItem(R.id.mi_game_statistics));
        ActivityController<ActivityGameStatisticsHost> host = Issue8Screens.open(rec);
        // These are the permissions the host asked for when it opened; they are handed back
        // unchanged in both answers below.
        String[] asked = shadowOf((Activity) host.get()).getLastRequestedPermission().requestedPermissions;

        // With the rationale flag set, a denial only shows a toast and the screen stays open.
        shadowOf(host.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, true);
        // Request code 2 is the same code that grantStorage answers with.
        host.get().onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(host.get().getString(R.string.msg_we_need_access_to_see_statstics), ShadowToast.getTextOfLatestToast());
        assertFalse(host.get().isFinishing());

        // With the rationale flag cleared, the system would no longer show its dialog, so the host
        // shows a different toast, finishes and sends the user to the app's details page.
        shadowOf(host.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES, false);
        host.get().onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(host.get().getString(R.string.msg_noWriteAllowed_instantClosing), ShadowToast.getTextOfLatestToast());
        assertTrue(host.get().isFinishing());
        Intent appSettings = Issue8Screens.started(host.get());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        // The data is a package URI naming the app's own package.
        assertEquals("package:net.soltedex.gasi.statastic.basketball", appSettings.getDataString());
        assertNull(shadowOf(host.get().getTabHost()).getSpecByTag("?"));
    }

    @Test
    public void seasonsStayClosedForAFreeUser() {
        ActivityController<ActivityMainMenuGameSelection> menu = Issue8Screens.mainMenu();
        // No purchase is stored in this test yet, so the user is free.
        menu.get().findViewById(R.id.fab_add_season).performClick();
        // The dialog is posted to the main looper, so it must run before the message is read.
        Issue8Screens.idle();
        assertEquals(menu.get().getString(R.string.statastic_not_available_in_free_version), premiumDialogMessage());
        // started returns null when nothing other than a permission request was started, so the
        // season setup screen never opened.
        assertNull(Issue8Screens.started(menu.get()));

        // a season made while premium, then the purchase is gone
        Issue8Screens.premium();
        menu.get().findViewById(R.id.fab_add_season).performClick();
        ActivityController<ActivitySeasonSetup> setup = Issue8Screens.open(menu);
        setup.get().onClickCreateOrUpdateSeason(null);
        // The team list intent carries the id of the season just created, which the statistics
        // intent below reuses.
        Intent teamList = Issue8Screens.started(setup.get());
        // Clearing the purchase after the season exists gives a user who made seasons while
        // premium and then lost the purchase.
        Settings.clearPurchase(Issue8Screens.app());
        Intent statistics = new Intent(Issue8Screens.app(), ActivitySeasonStatistics.class)
                .putExtra(ActivitySeasonStatistics.EXTRADATA_TEAMID, 0L)
                .putExtra(ActivitySeasonStatistics.EXTRADATA_SEASONID, teamList.getLongExtra(ActivitySeasonSetup.EXTRADATA_SEASONID, -1));
        ActivitySeasonStatistics season = Robolectric.buildActivity(ActivitySeasonStatistics.class, statistics).setup().get();
        // Runs what the screen posted while starting, which includes the premium dialog.
        Issue8Screens.idle();
        assertEquals(season.getString(R.string.msgNeedPremiumForSharingExport), premiumDialogMessage());
        // No storage permission is requested, because the premium check stops the screen first.
        assertNull(shadowOf(season).getLastRequestedPermission());
        // The share button shows the same dialog again and starts no other screen.
        season.onClickShare(null);
        assertEquals(season.getString(R.string.msgNeedPremiumForSharingExport), premiumDialogMessage());
        assertNull(Issue8Screens.started(season));
    }
}
