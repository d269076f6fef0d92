/*
 * Tests the statistics host for a game recorded on the screens. The host keeps the paths of its
 * generated files in static maps keyed by period: -1 for the whole game, 0 and 1 for the two
 * periods. The tests look up files through these maps, compare each tab's WebView page with the
 * stored HTML, and check the share chooser's intents. Heatmaps, extra files and the online link
 * require premium; without it the premium dialog opens and no activity is started. Storage is
 * granted before the files are checked.
 */
package net.soltedex.gasi.statastic.basketball.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import net.soltedex.gasi.statastic.basketball.ActivityGameStatisticsHost;
import net.soltedex.gasi.statastic.basketball.ActivityLegend;
import net.soltedex.gasi.statastic.basketball.ActivityStatistics;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;

/**
 * Issue 8, jobs 1 to 3: the statistics of a game recorded on the screens, their tabs, and sharing them as files or as
 * a link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Issue8Screens.PhoneTabActivity.class)
public class Issue8GameStatisticsTest {

    /**
     * Reads the whole file as UTF-8 text.
     */
    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    private static String shownHtml(Activity tab, int webViewId) {
        // The WebView shadow records the last loadDataWithBaseURL call; data is the HTML that was
        // passed.
        return shadowOf((WebView) tab.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    /** The files that the share intent of the chooser carries, by name. */
    private static Set<String> sharedFiles(Intent chooser) {
        Set<String> names = new HashSet<>();
        // The chooser wraps the real share intent in EXTRA_INTENT, and that intent lists its files
        // as URIs in EXTRA_STREAM.
        List<Uri> streams = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        for (Uri uri : streams) {
            // Each shared file must come through the app's file provider, not as a raw path.
            assertEquals("net.soltedex.gasi.statastic.basketball.provider", uri.getAuthority());
            // Only the last segment is kept, so the URIs can be compared with local paths by file
            // name.
            names.add(uri.getLastPathSegment());
        }
        return names;
    }

    /**
     * Reduces paths to file names; as a set, order and repeats do not count in the comparisons.
     */
    private static Set<String> names(Iterable<String> paths) {
        Set<String> names = new HashSet<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        return names;
    }

    /** Opens the sharing dialog of the statistics tab, ticks the given boxes and confirms. */
    private static void shareFiles(ActivityStatistics tab, int... boxes) {
        tab.findViewById(R.id.fabMenuShareFiles).performClick();
        Issue8Screens.idle();
        // The share button has just opened this dialog, so it is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int box : boxes) {
            ((CheckBox) dialog.findViewById(box)).setChecked(true);
        }
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's results run: the chooser is started, or the premium dialog appears.
        Issue8Screens.idle();
    }

    @Test
    public void gameStatisticsOfARecordedGame() throws IOException {
        // a fresh start of the app: no badge shown yet
        ReflectionHelpers.setStaticField(ActivityGameStatisticsHost.class, "badgeShown", false);
        // The badge flag is reset just before this, so the host opens as on a fresh start.
        ActivityController<ActivityGameStatisticsHost> controller = Issue8Screens.recordedGame();
        ActivityGameStatisticsHost host = controller.get();
        // The host asks for exactly one permission, image media access.
        assertEquals(Arrays.asList(android.Manifest.permission.READ_MEDIA_IMAGES),
                Arrays.asList(shadowOf((Activity) host).getLastRequestedPermission().requestedPermissions));
        // Before storage is granted the legend tab has not been added.
        assertNull(shadowOf(host.getTabHost()).getSpecByTag("?"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.imageView_gameStatistic_badge).getVisibility());
        // a request the user broke off answers with empty arrays
        host.onRequestPermissionsResult(ActivityGameStatisticsHost.MY_PERMISSIONS_REQUEST_ALL_PERMISSIONS, new String[0], new int[0]);
        // An empty answer leaves the host open rather than finishing it.
        assertFalse(host.isFinishing());

        Issue8Screens.grantStorage(controller);
        // Runs over the three keys: -1 the whole game, 0 and 1 the periods.
        for (int period = -1; period <= 1; period++) {
            for (Map<Integer, String> files : Arrays.asList(ActivityGameStatisticsHost.createdStatsCsvFileUris,
                    ActivityGameStatisticsHost.createdStatsPngFileUris, ActivityGameStatisticsHost.createdHtmlLocalRefsFileUris,
                    ActivityGameStatisticsHost.createdEventListCsvUris)) {
                // Each of the four file maps holds an existing file for each period.
                assertTrue(new File(files.get(period)).isFile());
            }
            // Court images nest by period, then player id (here the all-players pseudo id), then
            // event type.
            assertTrue(new File(ActivityGameStatisticsHost.createdCourtPngFileUriMaps.get(period)
                    .get(ActivityGameStatisticsHost.ALL_PLAYERS_PSEUDO_ID).get(EventType.AllEvents)).isFile());
        }
        assertTrue(new File(ActivityGameStatisticsHost.createdCourtPngFileUriMaps.get(-1)
                .get(ActivityGameStatisticsHost.ALL_PLAYERS_PSEUDO_ID).get(EventType.Score3)).isFile());
        // The score trend is checked only for the whole game.
        assertTrue(new File(ActivityGameStatisticsHost.createdScoreTrendFileUri.get(-1)).isFile());
        // Key 1 is the second period's CSV, which must name the guest team.
        assertTrue(read(ActivityGameStatisticsHost.createdStatsCsvFileUris.get(1)).contains("Guest team"));

        // the whole game, its two periods and the legend, each tab showing its own page
        String[] tags = {"1 - 2", "1", "2"};
        // Tab i shows the file of key i - 1: "1 - 2" shows -1, "1" shows 0, "2" shows 1.
        for (int i = 0; i < tags.length; i++) {
            ActivityStatistics tab = Issue8Screens.<ActivityStatistics>tab(host, tags[i]).get();
            // Every tab carries the final score of the game in its title, not the score of its
            // period.
            assertEquals("HOM 5 : 2 GUE", tab.getTitle().toString());
            assertEquals(read(ActivityGameStatisticsHost.createdHtmlLocalRefsFileUris.get(i - 1)).trim(), shownHtml(tab, R.id.webview_content).trim());
        }
        ActivityLegend legend = Issue8Screens.<ActivityLegend>tab(host, "?").get();
        // The legend page must explain the 3PM column by its full name resource.
        assertTrue(shownHtml(legend, R.id.activity_legend_webview).contains(legend.getString(ColumnIdentifier.Score3Made.columnNameStringResId)));

        // coaches, location and organizer each under their own label
        String page = read(ActivityGameStatisticsHost.createdHtmlLocalRefsFileUris.get(-1));
        // Each label is followed by its value on the same line of the page.
        assertTrue(page.contains("<b>Home team coaches:</b> Carla Coach, Axel Assist<br>"));
        assertTrue(page.contains("<b>Location: </b>Town hall<br>"));
        assertTrue(page.contains("<b>Organizer: </b>Regional league"));
    }

    @Test
    public void shareFilesOfTheStatistics() {
        ActivityGameStatisticsHost host = Issue8Screens.statistics().get();
        ActivityStatistics tab = Issue8Screens.<ActivityStatistics>tab(host, "1 - 2").get();

        // Heatmaps need premium, so this opens the premium dialog and starts no chooser.
        shareFiles(tab, R.id.cb_shareHeatmaps);
        assertEquals(tab.getString(R.string.premiumDialog_message_downloadExportGallery),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Issue8Screens.started(tab));

        // With no box ticked only the whole game's statistics image is shared.
        shareFiles(tab);
        Intent chooser = Issue8Screens.started(tab);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(names(Arrays.asList(ActivityGameStatisticsHost.createdStatsPngFileUris.get(-1))), sharedFiles(chooser));

        Issue8Screens.premium();
        // With premium and all four boxes ticked, every period's image, CSV, event list and court
        // images go out.
        shareFiles(tab, R.id.cb_shareHeatmaps, R.id.cb_shareFullStatistics, R.id.cb_shareEventLists, R.id.cb_sharePeriodFiles);
        List<String> expected = new ArrayList<>();
        for (int period = -1; period <= 1; period++) {
            expected.add(ActivityGameStatisticsHost.createdStatsPngFileUris.get(period));
            expected.add(ActivityGameStatisticsHost.createdStatsCsvFileUris.get(period));
            expected.add(ActivityGameStatisticsHost.createdEventListCsvUris.get(period));
            // All players' court images of every event type in the period are expected, not only
            // the all-players set.
            for (Map<EventType, String> images : ActivityGameStatisticsHost.createdCourtPngFileUriMaps.get(period).values()) {
                expected.addAll(images.values());
            }
        }
        assertEquals(names(expected), sharedFiles(Issue8Screens.started(tab)));
    }

    @Test
    public void shareLinkForPremiumUsers() throws IOException {
        ActivityGameStatisticsHost host = Issue8Screens.statistics().get();
        ActivityStatistics tab = Issue8Screens.<ActivityStatistics>tab(host, "1 - 2").get();

        // Without premium the link is refused in the same way as the heatmaps.
        tab.findViewById(R.id.fabMenuShareLink).performClick();
        Issue8Screens.idle();
        assertEquals(tab.getString(R.string.premiumDialog_message_downloadExportGallery),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Issue8Screens.started(tab));

        Issue8Screens.premium();
        tab.findViewById(R.id.fabMenuShareLink).performClick();
        Issue8Screens.idle();
        // The chooser wraps the send intent, whose text carries the link.
        Intent shared = Issue8Screens.started(tab).getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // (?s) lets the dots span line breaks; the link must end in an eight-character
        // letter-and-digit code.
        assertTrue(text, text.matches("(?s).*Statistics online: https://links\\.example/[0-9A-Za-z]{8}.*"));

        // the uploaded page points at the uploaded court images, not at the phone's files
        File[] uploads = new File(tab.getFilesDir(), "firebase-storage").listFiles();
        // Exactly one upload folder appears under firebase-storage in the app's files folder.
        assertEquals(1, uploads.length);
        String html = read(new File(uploads[0], "index.html").getPath());
        String localCourt = ActivityGameStatisticsHost.createdCourtPngFileUriMaps.get(-1)
                .get(ActivityGameStatisticsHost.ALL_PLAYERS_PSEUDO_ID).get(EventType.Score3);
        assertFalse(html.contains(localCourt));
        // The court image is referenced by the uploaded file's URI with the media and token query,
        // not by its local path.
        assertTrue(html.contains(Uri.fromFile(new File(uploads[0], new File(localCourt).getName())) + "?alt=media&token="));
    }
}
