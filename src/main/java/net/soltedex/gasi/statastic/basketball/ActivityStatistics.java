/*
 * Shows one game's statistics page in a WebView and offers sharing either as exported files or as
 * an uploaded web page behind a short link. On resume it reopens the team, game and event data
 * sources, reads the game ID and period from the launching Intent, and loads the pre-generated
 * local HTML for that period. All exported file paths come from static maps on
 * ActivityGameStatisticsHost, keyed by period index, where -1 is the whole-game entry. The link
 * path uploads the whole-game PNGs first, rewrites the remote HTML to point at their download
 * URLs, uploads that HTML, and then shortens its URL with Firebase Dynamic Links.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.db.EventDataSource;
import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.export.firebaseupload.UriUploadManager;
import net.soltedex.gasi.statastic.basketball.export.firebaseupload.UriUploadTask;
import net.soltedex.gasi.statastic.basketball.tools.Helper;
import net.soltedex.gasi.statastic.basketball.tools.HelperFS;
import net.soltedex.gasi.statastic.basketball.tools.Settings;
import net.soltedex.gasi.statastic.basketball.tools.TaskFinishedListener;

public class ActivityStatistics extends StatasticBaseActivity {

	public static final String EXTRADATA_GAMEID = "game_id";
	public static final String EXTRADATA_PERIOD_INDEX = "period_index";
	private static final String TAG = ActivityStatistics.class.getCanonicalName();
	/**
	 * Static, so the WebView zoom factor saved in onPause outlives this instance and is reapplied
	 * by the next onResume.
	 */
	private static Float scale;
	private TeamDataSource teamDS = null;
	private GameDataSource gameDS = null;
	private EventDataSource eventDS = null;
	/**
	 * Period key into the host's file maps; stays -1, the whole-game key, when the Intent carries
	 * no extras.
	 */
	private int period_index = -1;
	private WebView wv;
	private Team homeTeam;
	private Team awayTeam;
	private Game game;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabMenuShareLink;
    private FloatingActionButton fabMenuShareFiles;
    private FloatingActionButton fabMenuShowPremium;

    FirebaseStorage storage;
    StorageReference storageReference;

    /**
     * Builds the file-sharing dialog; all work happens when OK is pressed. Plain statistics PNGs
     * are free, while heatmaps, full CSV statistics and event lists need all features enabled. If
     * any of those three is ticked without that, the premium dialog is shown and nothing is
     * shared, not even the free files. Otherwise the collected paths, possibly none, go to the
     * share sheet with a subject and text built from the team names and score.
     */
    private Dialog createSharingOptionsDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.dialog_selectSharingOptions));
        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_selectsharingoption, null);
        builder.setView(dialogLayout);

        builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
            CheckBox cb_shareStats = dialogLayout.findViewById(R.id.cb_shareStatistics);
            CheckBox cb_shareHeatmaps = dialogLayout.findViewById(R.id.cb_shareHeatmaps);
            CheckBox cb_shareFullStats = dialogLayout.findViewById(R.id.cb_shareFullStatistics);
            CheckBox cb_shareEventLists = dialogLayout.findViewById(R.id.cb_shareEventLists);
            CheckBox cb_shareOverall = dialogLayout.findViewById(R.id.cb_shareAllFiles);
            CheckBox cb_sharePeriods = dialogLayout.findViewById(R.id.cb_sharePeriodFiles);
            // Refreshes the file-system entries for this game's creation date before the paths are
            // collected.
            HelperFS.updateFilesystemEntries(this, game.getCreationDateFormatted());

            List<CharSequence> filesToShare = new ArrayList<>();

            if (cb_shareStats.isChecked()) {
                filesToShare.addAll(getFilesToShare(ActivityGameStatisticsHost.createdStatsPngFileUris, cb_shareOverall.isChecked(), cb_sharePeriods.isChecked()));
            }
            if (cb_shareHeatmaps.isChecked() && Settings.hasAllFeaturesEnabled(ctx)) {
                filesToShare.addAll(getFilesToShareHeatmaps(ActivityGameStatisticsHost.createdCourtPngFileUriMaps, cb_shareOverall.isChecked(), cb_sharePeriods.isChecked()));
            }
            if (cb_shareFullStats.isChecked() && Settings.hasAllFeaturesEnabled(ctx)) {
                filesToShare.addAll(getFilesToShare(ActivityGameStatisticsHost.createdStatsCsvFileUris, cb_shareOverall.isChecked(), cb_sharePeriods.isChecked()));
            }
            if (cb_shareEventLists.isChecked() && Settings.hasAllFeaturesEnabled(ctx)) {
                filesToShare.addAll(getFilesToShare(ActivityGameStatisticsHost.createdEventListCsvUris, cb_shareOverall.isChecked(), cb_sharePeriods.isChecked()));
            }
            if ((cb_shareHeatmaps.isChecked()
                    || cb_shareFullStats.isChecked()
                    || cb_shareEventLists.isChecked())
                    && !Settings.hasAllFeaturesEnabled(ctx)) {
                Helper.showPremiumVersionDialog(this, getString(R.string.premiumDialog_message_downloadExportGallery));
            } else {
                String mailSubject = Helper.getStatisticMailSubject(this, homeTeam.getName(), awayTeam.getName(), game.getScoreHome(), game.getScoreAway());
                String mailText = Helper.getSharedText(this, homeTeam.getName(), awayTeam.getName(), "", getString(R.string.signature));
                Helper.shareContents(this, getString(R.string.title_share), null, mailSubject, mailText, filesToShare.toArray(new String[0]), "text/plain");
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
        });
        return builder.create();
    }

	/**
	 * Reads the local-reference HTML for the current period line by line into one string,
	 * appending '\n' after each line, and hands it to the WebView. If the map has no entry for the
	 * period, a snackbar is shown and the previous page stays. If reading fails, the error is only
	 * logged and whatever was read, possibly nothing, is still displayed.
	 */
	private void displayStatistics() {
		String locIndependentStatsFileUri = ActivityGameStatisticsHost.createdHtmlLocalRefsFileUris.get(period_index);
		if (locIndependentStatsFileUri == null) {
			snackBar("Html pathname is empty");
			return;
		}

		File locIndependentStatsFile = new File(locIndependentStatsFileUri);

		StringBuilder text = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(locIndependentStatsFile));

			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			br.close();
		} catch (IOException e) {
			Log.d(TAG, "IOException: " + e.getLocalizedMessage());
		}
		// The content is passed as a string rather than loaded by file path, with a non-empty base
		// URL as the first argument.
		wv.loadDataWithBaseURL("fake://must-not-be-emp.ty", text.toString(), "text/html", "utf-8", "");
	}

	/**
	 * Picks paths by period key: -1 is kept when addOverall is set, and every other key is kept
	 * when addPeriods is set. Because && binds tighter than ||, keys {-1, 0, 1} with addOverall
	 * true and addPeriods false yield only the -1 file.
	 */
	private Collection<CharSequence> getFilesToShare(Map<Integer, String> fileMap, boolean addOverall, boolean addPeriods) {
        List<CharSequence> files = new ArrayList<>();

		for (int period : fileMap.keySet()) {
			if (addOverall && period == -1 || addPeriods && period != -1) {
				files.add(fileMap.get(period));
			}
		}
		return files;
	}

	/**
	 * Same period filter as getFilesToShare, over a nested period to team to event-type map. Every
	 * file under a selected period is flattened into one list, and null inner maps are skipped.
	 */
	private Collection<CharSequence> getFilesToShareHeatmaps(Map<Integer, Map<String, Map<EventType, String>>> fileMap, boolean addOverall, boolean addPeriods) {
        List<CharSequence> files = new ArrayList<>();

		for (int period : fileMap.keySet()) {
			if (addOverall && period == -1 || addPeriods && period != -1) {
				Map<String, Map<EventType, String>> teamEventMap = fileMap.get(period);

				if (teamEventMap != null) {
					for (String team : teamEventMap.keySet()) {
						Map<EventType, String> events = teamEventMap.get(team);

						if (events != null) {
                            files.addAll(events.values());
						}
					}
				}
			}
		}
		return files;
	}

	/**
	 * Relies on onResume having opened the data sources first. A missing period extra reads as 0
	 * by Bundle rules, not -1.
	 */
	private void loadGameFromDB() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}

		period_index = extras.getInt(EXTRADATA_PERIOD_INDEX);

		long gameID = extras.getLong(EXTRADATA_GAMEID);
		game = gameDS.getGameByID(gameID);

		homeTeam = teamDS.getTeamByID(game.getHomeTeamId());
		awayTeam = teamDS.getTeamByID(game.getAwayTeamId());
	}

    /**
     * Hides the premium button once all features are enabled, and closes the menu with animation.
     */
    private void updateFabMenu() {
        if (Settings.hasAllFeaturesEnabled(this)) {
            fabMenuShowPremium.setVisibility(View.GONE);
        }
        fabMenu.close(true);
    }

	/**
	 * The format arguments go in the order home name, home score, away score, away name.
	 */
	private void updateTitle() {
		String homeTeamName = Helper.getTeamnameShort(homeTeam.getName());
		String awayTeamName = Helper.getTeamnameShort(awayTeam.getName());
		setTitle(String.format(getString(R.string.title_activity_statistics), homeTeamName, game.getScoreHome(), game.getScoreAway(), awayTeamName));
	}

    /**
     * Runs two upload rounds in one UriUploadManager tagged with a fresh random UUID. Round one
     * sends the whole-game score-trend PNG and all whole-game court diagrams. Its callback
     * rewrites the whole-game remote HTML so each uploaded local URI becomes its remote URI. Team
     * logos are added only when both the local and public URIs are non-empty. Round two clears the
     * tasks and uploads only that HTML. The listener gets success only if the HTML upload
     * succeeded and every PNG did too, plus the remote URI of the single HTML task.
     */
    private void uploadHtmlContentToFirebase(TaskFinishedListener listener) {
        final String GROUP_TAG = UUID.randomUUID().toString();
        UriUploadManager uriUploadManager = new UriUploadManager(GROUP_TAG);

        // First, add the local file path to the UriUploadManager and start the upload.
        // If those first pictures are uploaded, the corresponding Uris will be replaced with Download-Links.
        uriUploadManager.addUri(ActivityGameStatisticsHost.createdScoreTrendFileUri.get(-1), "image/png");
        Map<String, Map<EventType, String>> courtDiagramFiles = ActivityGameStatisticsHost.createdCourtPngFileUriMaps.get(-1);
        if (courtDiagramFiles != null) {
            for (String team : courtDiagramFiles.keySet()) {
                Map<EventType, String> typeToFile = courtDiagramFiles.get(team);
                if (typeToFile != null) {
                    uriUploadManager.addUris(typeToFile.values(), "image/png");
                }
            }
        }

        // Stays open across both rounds and is dismissed only in the HTML upload's callback.
        final ProgressDialog pg = new ProgressDialog(this);
        pg.setTitle(getString(R.string.dialog_uploadHtmlFiles));
        pg.show();

        uriUploadManager.startUploads((pngUploadsSucceeded, pngUri) -> {
            // The png uploads are finished...

            // Prepare replacements in the _remote.html file.
            boolean hrefsReplacedSuccessfully = true;
            Map<String, String> replacements = new HashMap<>();
            for (UriUploadTask task : uriUploadManager.getUriUploadTasks()) {
                if (task.isUploaded()) {
                    replacements.put(task.getLocalUri(), task.getRemoteUri());
                } else {
                    // A failed PNG does not stop the HTML upload; its local path simply stays
                    // unreplaced in the page and the final result is reported as failed.
                    hrefsReplacedSuccessfully = false;
                }
            }
            if (!TextUtils.isEmpty(homeTeam.getLogoLocalUri())
                    && !TextUtils.isEmpty(homeTeam.getLogoPublicUri())) {
                replacements.put(homeTeam.getLogoLocalUri(), homeTeam.getLogoPublicUri());
            }
            if (!TextUtils.isEmpty(awayTeam.getLogoLocalUri())
                    && !TextUtils.isEmpty(awayTeam.getLogoPublicUri())) {
                replacements.put(awayTeam.getLogoLocalUri(), awayTeam.getLogoPublicUri());
            }

            // Replace local URIs to web path inside of _remote.html html files.
            Map<Integer, String> allRemoteHtmlUris = ActivityGameStatisticsHost.createdHtmlRemoteRefsFileUris;
            HelperFS.replaceInFile(allRemoteHtmlUris.get(-1), replacements);

            uriUploadManager.clearUriUploadTasks();
            uriUploadManager.addUri(allRemoteHtmlUris.get(-1), "text/html");
            // Copied into a variable that is never reassigned so the inner lambda can capture it,
            // since the original is reassigned in the loop.
            boolean finalHrefsReplacementSuccess = hrefsReplacedSuccessfully;
            uriUploadManager.startUploads((htmlUploadSucceeded, htmlUri) -> {
                pg.dismiss();
                // After the clear, the HTML is the only task, so index 0 is its entry.
                String remotePath = uriUploadManager.getUriUploadTasks().get(0).getRemoteUri();
                if (listener != null) {
                    listener.onFinished(htmlUploadSucceeded && finalHrefsReplacementSuccess, Uri.parse(remotePath));
                }
            });
        });
    }

    public void onClickShareFiles(View v) {
        fabMenu.close(true);
        createSharingOptionsDialog().show();
    }

    /**
     * Needs all features enabled, otherwise it shows the premium dialog. After a successful
     * upload, everything from "&token=" onward is cut from the download URL, so "x&token=y"
     * becomes "x", and the rest is wrapped in a short dynamic link. The short link is formatted
     * into the share text and shared with no attachments; upload or shortening failures each show
     * their own snackbar.
     */
    public void onClickShareLink(View v) {
        fabMenu.close(true);
        if (Settings.hasAllFeaturesEnabled(ctx)) {
            uploadHtmlContentToFirebase((success, remoteHtmlUri) -> {
                if (success) {
                    // Firebase Dynamic Links
                    String urlWithToken = remoteHtmlUri.toString();
                    String urlWithoutToken = urlWithToken.substring(0, urlWithToken.indexOf("&token="));
                    com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink()
                            .setLink(Uri.parse(urlWithoutToken))
                            .setDomainUriPrefix("https://links.example")
                            .buildShortDynamicLink()
                            .addOnCompleteListener(this, shortDynamicLinkTask -> {
                                if (shortDynamicLinkTask.isSuccessful()) {
                                    String mailSubject = Helper.getStatisticMailSubject(this, homeTeam.getName(), awayTeam.getName(), game.getScoreHome(), game.getScoreAway());
                                    String urlHook = String.format(getString(R.string.sharehook_shortenedURLExchange), shortDynamicLinkTask.getResult().getShortLink());
                                    String mailText = Helper.getSharedText(this, homeTeam.getName(), awayTeam.getName(), urlHook, getString(R.string.signature));
                                    Helper.shareContents(this, getString(R.string.title_share), null, mailSubject, mailText, null, "text/plain");
                                } else {
                                    snackBar("Short link could not be created!");
                                }
                            });
                } else {
                    snackBar(getString(R.string.errorMessage_couldNotUploadStats));
                }
            });
        } else {
            Helper.showPremiumVersionDialog(this, getString(R.string.premiumDialog_message_downloadExportGallery));
        }
    }

    public void onClickShowBilling(View v) {
        startActivity(new Intent(this, ActivityBilling.class));
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_statistics);

		teamDS = new TeamDataSource(this);
		gameDS = new GameDataSource(this);
		eventDS = new EventDataSource(this);

        fabMenu = findViewById(R.id.fabMenu);

        fabMenuShareLink = findViewById(R.id.fabMenuShareLink);
        Drawable drawableShareLink = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_link_white_24dp, getTheme());
        fabMenuShareLink.setImageDrawable(drawableShareLink);

        fabMenuShareFiles = findViewById(R.id.fabMenuShareFiles);
        Drawable drawableShareFiles = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_save_white_24dp, getTheme());
        fabMenuShareFiles.setImageDrawable(drawableShareFiles);

        fabMenuShowPremium = findViewById(R.id.fabMenuShowBilling);
        Drawable drawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_premium_24dp, getTheme());
        // The premium icon is tinted and set only if the drawable resolved.
        if (drawable != null) {
            androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, androidx.core.content.ContextCompat.getColor(this, R.color.colorAccentDark));
            fabMenuShowPremium.setImageDrawable(drawable);
        }

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_statistics, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up closes the screen and returns false, unlike the other branches.
			case android.R.id.home:
				finish();
				return false;
			case R.id.action_statisticsToggleColumns:
				// Reloads the page, then opens the column-order screen; returning from it runs
				// onResume again, which reloads the period's HTML.
				wv.reload();
				startActivity(new Intent(this, ActivityStatisticsColumnOrder.class));
				break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Closes the data sources that onResume reopens, and saves the current zoom for the next
		// resume.
		teamDS.close();
		gameDS.close();
		eventDS.close();
		scale = wv.getScale();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
        updateFabMenu();
		teamDS.open();
		gameDS.open();
		eventDS.open();
		// The WebView and its settings are set up again on each resume, with caching turned off so
		// the HTML file is read fresh.
		wv = findViewById(R.id.webview_content);
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setDisplayZoomControls(false);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.clearCache(true);
		if (scale != null) {
			wv.getSettings().setUseWideViewPort(true);
			// WebView scale is a factor while the initial scale is a percentage, so a saved 1.5
			// becomes 150.
			wv.setInitialScale((int) (scale * 100));
		}

		// Load order matters: the sources opened above feed loadGameFromDB, whose period index and
		// teams are then used by displayStatistics and updateTitle.
		loadGameFromDB();
		displayStatistics();
		updateTitle();
	}
}
