/*
 * Shows one team's statistics for one season in a WebView and writes them to external storage as
 * CSV, PNG and HTML exports. Each resume opens the data sources, sets up the share menu and
 * WebView, and, when all features are enabled, calls displayStatistics. That method first asks for
 * any ungranted storage permissions; once they are granted it reads the team and season ids from
 * the intent extras and calls saveStatisticsToFS. It then loads the saved HTML file into the
 * WebView. The three file maps record the written paths, which displayStatistics reads back.
 * Pausing closes the data sources and stores the WebView zoom level for the next resume.
 */
package net.soltedex.gasi.statastic.basketball;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.db.EventDataSource;
import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.Season;
import net.soltedex.gasi.statastic.basketball.db.SeasonDataSource;
import net.soltedex.gasi.statastic.basketball.db.StatisticsColumnDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;
import net.soltedex.gasi.statastic.basketball.export.CsvGenerator;
import net.soltedex.gasi.statastic.basketball.export.HtmlCssGenerator;
import net.soltedex.gasi.statastic.basketball.export.ImageGenerator;
import net.soltedex.gasi.statastic.basketball.export.StatisticsRow;
import net.soltedex.gasi.statastic.basketball.tools.DtsHelper;
import net.soltedex.gasi.statastic.basketball.tools.Helper;
import net.soltedex.gasi.statastic.basketball.tools.HelperFS;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

public class ActivitySeasonStatistics extends StatasticBaseActivity {
    public static final String EXTRADATA_TEAMID = "team_id";
    public static final String EXTRADATA_SEASONID = "season_id";
    private static final String TAG = ActivitySeasonStatistics.class.getCanonicalName();
    /**
     * Zoom level saved in onPause and static, so it outlives this instance; null until the first
     * pause. onResume turns it into a percentage for setInitialScale, e.g. 1.5 becomes 150.
     */
    private static Float scale;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton fabMenuShowPremium;

    private WebView wv;
    private TeamDataSource teamDS = null;
    private SeasonDataSource seasonDS = null;
    private EventDataSource eventDS = null;
    private GameDataSource gameDS = null;
    private StatisticsColumnDataSource statisticsColumnDS = null;

    /**
     * Written paths keyed -1 for per-game, 0 for per-X-minutes and 1 for season totals; the HTML
     * map only ever uses -1. The maps are fields, so entries from an earlier run remain when a
     * later run returns before writing.
     */
    private final Map<Integer, String> createdHTMLFileURIs = new HashMap<>();
    private final Map<Integer, String> createdCSVFileURIs = new HashMap<>();
    private final Map<Integer, String> createdIMGFileURIs = new HashMap<>();


    /**
     * Runs on every resume, so the exports are rebuilt each time. If a permission is missing it
     * only sends the request and returns; a grant calls onResume, which comes back here. Without
     * intent extras it returns without showing anything.
     */
    private void displayStatistics() {
        String[] permissions = Helper.getUngrantedPermissions(getApplicationContext(), HelperFS.getListOfPermissionsForWritingImages());
        if (permissions.length > 0) {
            // This request code must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, Helper.getUngrantedPermissions(getApplicationContext(), HelperFS.getListOfPermissionsForWritingImages()), ActivityGameStatisticsHost.MY_PERMISSIONS_REQUEST_ALL_PERMISSIONS);
        } else {

            final Bundle extras = getIntent().getExtras();
            if (extras == null) return;
            long teamID = extras.getLong(EXTRADATA_TEAMID);
            long seasonID = extras.getLong(EXTRADATA_SEASONID);
            Team team = teamDS.getTeamByID(teamID);
            Season season = seasonDS.getSeason(seasonID);

            this.saveStatisticsToFS(true, true, true, team, season);
            // Null when no HTML file has been recorded, for example because storage was not
            // writeable; the WebView then stays empty.
            final String localHTMLfileURI = this.createdHTMLFileURIs.get(-1);
            if (localHTMLfileURI != null) {
                File f = new File(localHTMLfileURI);
                // The authority is the package name plus ".provider", so a FileProvider with that
                // authority has to cover the export directory. The content URI it returns is what
                // the WebView loads, which needs the file access enabled in onResume.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", f);
                wv.loadUrl(uri.toString());
            }
            this.setTitle(String.format("%s: %s", season.getName(), team.getName()));
        }
    }

    /**
     * onClickShare looks for files through this same method, so exports and sharing always use the
     * directory named "Season <season> <team>".
     */
    private File getExportDirectory(Team team, Season season){
        return HelperFS.getStatisticExportDirectory(this, String.format("Season %s %s", season.getName(), team.getName()));
    }

    /**
     * Adds up the passed game time of every game; an empty list gives 0. The sum becomes the time
     * played of both team rows.
     */
    private int getGametimePassedSeconds(List<Game> games) {
        int gameSeconds = 0;
        for (Game g: games) {
            gameSeconds += g.getGametimePassedSeconds();
        }
        return gameSeconds;
    }

    /**
     *
     * @param team for which the statistics has to be exported
     * @param season period in which the statistics has to be exported
     */
    private void saveStatisticsToFS(boolean generateCsv, boolean generateImages, boolean generateHTML, Team team, Season season) {
        // Only the HTML branch uses this buffer.
        StringBuilder result = new StringBuilder();
        // Returns with a toast before any query or file write, leaving the file maps unchanged.
        if (!HelperFS.isExternalStorageWriteable()) {
            this.toast(this.getString(R.string.externalStorageNotAvailable));
            return;
        }
        final File exportDir = this.getExportDirectory(team, season);

        // Each count is limited by team, season dates and league; the three calls differ only in
        // the result tag.
        final Long gamesWon = gameDS.getWonDrawLostStats(team.getId(), season.getDateFrom(), season.getDateTo(), season.getLeagueId(), "WON");
        final Long gamesDraw = gameDS.getWonDrawLostStats(team.getId(), season.getDateFrom(), season.getDateTo(), season.getLeagueId(), "DRAW");
        final Long gamesLost = gameDS.getWonDrawLostStats(team.getId(), season.getDateFrom(), season.getDateTo(), season.getLeagueId(), "LOST");
        // The draw part appears only when there was at least one draw. For example, 5 won, 0 draw
        // and 3 lost give just the won text and the lost text. With 1 draw, the draw text and ", "
        // are placed between them.
        final String seasonGamesSummary = String.format("%s, %s%s",
                this.getString(R.string.gamesWon, gamesWon),
                (gamesDraw > 0) ? this.getString(R.string.gamesDraw, gamesDraw) + ", " : "",
                this.getString(R.string.gamesLost, gamesLost));

        // Rows are sorted by time played before the deep copies below are made, so all three
        // tables share this order.
        final List<StatisticsRow> playersstatsSeasonal = this.eventDS.getPlayerStatisticsSeasonal(team.getId(), season.getDateFrom(), season.getDateTo(), true);
        playersstatsSeasonal.sort(new StatisticsRowComparator(ColumnIdentifier.TimePlayed));
        final List<Game> games = this.gameDS.getSeasonGames(team.getId(), season.getDateFrom(), season.getDateTo());
        // The flags differ between the own-team row and the opponent row, which is labelled with
        // the "opponent" string.
        final StatisticsRow ownteamTotalsSeason = this.eventDS.getTeamStatisticsSeasonal(team.getId(), team.getName(), true, season.getDateFrom(), season.getDateTo(), true);
        final StatisticsRow opponentStatsSeason = this.eventDS.getTeamStatisticsSeasonal(team.getId(), this.getString(R.string.opponent), false, season.getDateFrom(), season.getDateTo(), false);

        final int gametimePassedSeconds = getGametimePassedSeconds(games);
        // Both team rows get the same total game time, so the per-X-minutes factor below is the
        // same for both.
        ownteamTotalsSeason.addTimePlayed(gametimePassedSeconds);
        opponentStatsSeason.addTimePlayed(gametimePassedSeconds);

        // Create PerGame statistics
        List<StatisticsRow> playersstatsPerGame = Helper.getDeepCopy(playersstatsSeasonal);
        // This empty list is passed as the games argument to every generator call, so no
        // single-game columns are produced.
        List<StatisticsRow> playersstatsGames = new ArrayList<>(0);  // don't produce 1 game column here
        // Works on deep copies, so the seasonal rows stay as totals for the third table. Each
        // player is divided by their own games played, e.g. 40 points in 8 games becomes 5.
        for (StatisticsRow s : playersstatsPerGame) {
            s.divide(s.getGamesPlayed());
        }

        // Copies of the season team rows, divided by the number of season games, e.g. 800 points
        // over 10 games becomes 80.
        final StatisticsRow ownteamRowPerGame = new StatisticsRow(ownteamTotalsSeason);
        final StatisticsRow opponentRowPerGame = new StatisticsRow(opponentStatsSeason);
        ownteamRowPerGame.divide(games.size());
        opponentRowPerGame.divide(games.size());

        // Create PerXMinutes statistics
        final List<StatisticsRow> playersStatsPerXMinutes = Helper.getDeepCopy(playersstatsSeasonal);
        final double durationMinutes = Settings.getStatisticsPerDurationMinutes(ctx);
        for (StatisticsRow s : playersStatsPerXMinutes) {
            // Scales each row to the configured duration. For example, 3600 seconds played with a
            // 20-minute setting gives 3600 / 60 / 20 = 3, so every value is divided by 3.
            final double factor = ((double)s.getTimePlayed() / 60 / durationMinutes);
            s.divide(factor);
        }
        final StatisticsRow ownteamRowPerXMins = new StatisticsRow(ownteamTotalsSeason);
        // The factor comes from the own-team row's time; the opponent row reuses it because both
        // received the same time played above.
        final double factor = ((double)ownteamRowPerXMins.getTimePlayed() / 60 / durationMinutes);
        ownteamRowPerXMins.divide(factor);
        final StatisticsRow opponentRowPerXMins = new StatisticsRow(opponentStatsSeason);
        opponentRowPerXMins.divide(factor);

        // The event types that occurred for the own team set the columns of every generated table,
        // the opponent row included.
        final List<EventType> eventtypes = ownteamTotalsSeason.getOccuredEventtypes();
        final String perGameTitleText = this.getString(R.string.perGameTitle), perXminsTitleText = String.format(this.getString(R.string.perGameTitleDescription), durationMinutes), totalsTitleText = this.getString(R.string.totalStatsTitle);
        // Every export shares this prefix and gets a suffix for per-game, per-X-minutes or totals;
        // onClickShare later finds them by extension.
        final String baseFilename = "season_"+season.getName()+
                "_"+team.getName()+
                "_";

        // CSV
        if (generateCsv) {
            // Write the statistics into CSV files
            CsvGenerator genCsv = new CsvGenerator(this.getApplicationContext(), true, -1, "", true, eventtypes, statisticsColumnDS.getAllIdentifiersOrdered());
            // One generator produces all three CSVs: per-game, per-X-minutes and totals, each
            // saved under its map key.
            String csv = genCsv.generate(playersstatsPerGame, playersstatsGames, opponentRowPerGame, ownteamRowPerGame);
            this.createdCSVFileURIs.put(-1, HelperFS.saveTextToExternalStorage(csv, exportDir, baseFilename + "perGame.csv"));

            csv = genCsv.generate(playersStatsPerXMinutes, playersstatsGames, opponentRowPerXMins, ownteamRowPerXMins);
            this.createdCSVFileURIs.put(0, HelperFS.saveTextToExternalStorage(csv, exportDir, baseFilename + "perXminutes.csv"));

            csv = genCsv.generate(playersstatsSeasonal, playersstatsGames, opponentStatsSeason, ownteamTotalsSeason);
            this.createdCSVFileURIs.put(1, HelperFS.saveTextToExternalStorage(csv, exportDir, baseFilename + "totals.csv"));
        }

        // IMG
        if (generateImages) {
            // One image generator is reused. The date range, summary, creation date and logo are
            // set once and apply to all three images, while the title and footer are reset before
            // each one.
            ImageGenerator genImg = new ImageGenerator(this.getApplicationContext(), false, -1, "", true, eventtypes, statisticsColumnDS.getAllIdentifiersOrdered());
            final String generatedFromText = this.getString(R.string.txtgeneratedFrom);
            genImg.setTitleFooterTexts(season.getName() + ", " +
                    team.getName() + ", " +
                    perGameTitleText, generatedFromText);
            genImg.setScoresPerPeriod(
                    DtsHelper.formatLocalDate(this, season.getDateFrom()) + " - " +
                            DtsHelper.formatLocalDate(this, season.getDateTo()) + ": " +
                            seasonGamesSummary);
            genImg.setGameCreationDateText(DtsHelper.formatLocalDate(this, new Date()));
            genImg.setHometeamLogoLocalUri(team.getLogoLocalUri());
            Bitmap bmp = genImg.getImage(playersstatsPerGame, playersstatsGames, opponentRowPerGame, ownteamRowPerGame);
            this.createdIMGFileURIs.put(-1, HelperFS.saveImageToExternalStorage(bmp, exportDir, baseFilename + "perGame.png"));

            genImg.setTitleFooterTexts(season.getName() + ", " +
                    team.getName() + ", " +
                    perXminsTitleText, generatedFromText);
            bmp = genImg.getImage(playersStatsPerXMinutes, playersstatsGames, opponentRowPerXMins, ownteamRowPerXMins);
            this.createdIMGFileURIs.put(0, HelperFS.saveImageToExternalStorage(bmp, exportDir, baseFilename + "perXminutes.png"));

            genImg.setTitleFooterTexts(season.getName() + ", " +
                    team.getName() + ", " +
                    totalsTitleText, generatedFromText);
            bmp = genImg.getImage(playersstatsSeasonal, playersstatsGames, opponentStatsSeason, ownteamTotalsSeason);
            this.createdIMGFileURIs.put(1, HelperFS.saveImageToExternalStorage(bmp, exportDir, baseFilename + "totals.png"));
        }

        // HTML
        if (generateHTML) {
            // All three tables go into one HTML document between its start and end tags, with the
            // win/draw/lost summary as a heading. The first body passes true and the others false.
            HtmlCssGenerator genHtml = new HtmlCssGenerator(this.getApplicationContext(), true, -1, "", null, "", true, eventtypes, "", "", "", "", statisticsColumnDS.getAllIdentifiersOrdered(), null, null);
            result.append(genHtml.getHtmlStartTag()).append("<h2>").append(seasonGamesSummary).append("</h2>");
            result.append(genHtml.getHtmlBody(playersstatsPerGame, playersstatsGames, opponentRowPerGame, ownteamRowPerGame, perGameTitleText + "<br>", true)).append("<br>");
            result.append(genHtml.getHtmlBody(playersStatsPerXMinutes, playersstatsGames, opponentRowPerXMins, ownteamRowPerXMins, perXminsTitleText + "<br>", false)).append("<br>");
            // Turned on only after the first two bodies are built, so only the totals call runs
            // with it set.
            genHtml.setShowGamesPlayedCount(true);
            result.append(genHtml.getHtmlBody(playersstatsSeasonal, playersstatsGames, opponentStatsSeason, ownteamTotalsSeason, totalsTitleText + "<br>", false)).append("<br>");
            result.append(genHtml.getHtmlEndTag());
            // Stored under -1, the only key displayStatistics reads for the WebView.
            this.createdHTMLFileURIs.put(-1, HelperFS.saveTextToExternalStorage(result.toString(), exportDir, baseFilename + "perGame_perXmins_totals.html"));
        }

        // Reports the export directory whichever formats were requested.
        this.toast(String.format(this.getString(R.string.msgCreatedfilesPrefix), exportDir.toString()));
    }

    /**
     * update the FAB menu depending on premium version
     */
    private void updateFabMenu() {
        // Opening the menu in full mode starts sharing directly, so only the user opens it. In
        // the other mode no listener is installed and the menu opens to show the premium button.
        if (Settings.hasAllFeaturesEnabled(this)) {
            // Opening the menu calls onClickShare, which toggles the menu again at its start.
            fabMenu.setOnMenuToggleListener((boolean opening) -> {
                if (opening) {
                    this.onClickShare(null);
                }
            });
        } else {
            // With reduced features no listener is set; the menu is opened with animation here.
            fabMenu.toggle(true);
        }
        // The premium button is shown in both modes.
        fabMenuShowPremium.setVisibility(View.VISIBLE);
    }

    /**
     * Shares the PNG and CSV files already in the export directory; these are written by
     * displayStatistics on resume, and the HTML file is not included. Without full features it
     * shows the premium dialog instead.
     */
    public void onClickShare(@SuppressWarnings("unused") View view) {
        ((FloatingActionMenu) findViewById(R.id.fabMenu)).toggle(true);

        if (Settings.hasAllFeaturesEnabled(this)) {
            Settings.hasAllFeaturesEnabled(this);
            final Bundle extras = getIntent().getExtras();
            // With no intent extras, nothing is shared.
            if (extras != null) {
                long teamID = extras.getLong(EXTRADATA_TEAMID);
                long seasonID = extras.getLong(EXTRADATA_SEASONID);
                Team team = teamDS.getTeamByID(teamID);
                Season season = seasonDS.getSeason(seasonID);

                final String email_subject = this.getString(R.string.email_subject);
                final String email_body = String.format(this.getString(R.string.email_body), team.getName(), season.getName());

                final File exportDir = this.getExportDirectory(team, season);
                final String[] filenames = HelperFS.findFilesByExtension(exportDir.getAbsolutePath(), new String[]{".png", ".csv"});
                Helper.shareContents(this, this.getString(R.string.share_title), null, email_subject, email_body, filenames, "text/plain");
            }
        } else {
            Helper.showPremiumVersionDialog(this, this.getString(R.string.msgNeedPremiumForSharingExport));
        }
    }

    /**
     * Handler for a button that onCreate hides; it only logs.
     */
    public void onClickShareFiles(@SuppressWarnings("unused") View view) {
        Log.d(TAG, "not available in season statistics");
    }

    /**
     * Handler for a button that onCreate hides; it only logs.
     */
    public void onClickShareLink(@SuppressWarnings("unused") View view) {
        Log.d(TAG, "not available in season statistics");
    }

    public void onClickShowBilling(@SuppressWarnings("unused") View view) {
        startActivity(new Intent(this, ActivityBilling.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season_statistics);

        // The data sources are created here but opened only in onResume and closed in onPause.
        teamDS = new TeamDataSource(this);
        seasonDS = new SeasonDataSource(this);
        eventDS = new EventDataSource(this);
        gameDS = new GameDataSource(this);
        statisticsColumnDS = new StatisticsColumnDataSource(this);

        this.fabMenu = findViewById(R.id.fabMenu);
        // de-activate the normal two fabs - we don't need it here
        findViewById(R.id.fabShareFiles).setVisibility(View.GONE);
        findViewById(R.id.fabShareLink).setVisibility(View.GONE);
        this.fabMenuShowPremium = findViewById(R.id.fabShowBilling);

        // The billing icon is tinted gray only when the drawable could be loaded.
        Drawable d = ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_show_billing, this.getTheme());
        if (d != null) {
            DrawableCompat.setTint(d, ContextCompat.getColor(this, R.color.mygray));
            fabMenuShowPremium.setImageDrawable(d);
        }

        Log.d(TAG, "ActSeasonStats created");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_season_statistics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch(item.getItemId()) {
            // Finishes on Up and returns false.
            case android.R.id.home:
                finish();
                return false;
            case R.id.menu_shared_column_order:
                // After the column order screen returns, onResume rebuilds the exports, so they
                // pick up the new order from getAllIdentifiersOrdered.
                startActivity(new Intent(this, ActivityStatisticsColumnOrder.class));
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        teamDS.close();
        seasonDS.close();
        eventDS.close();
        gameDS.close();
        statisticsColumnDS.close();

        // wv is assigned in onResume, so it is set by the time a pause happens.
        scale = wv.getScale();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This code is the request issued in displayStatistics, and any other code is passed on to
        // the superclass.
        if (requestCode == ActivityGameStatisticsHost.MY_PERMISSIONS_REQUEST_ALL_PERMISSIONS) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length == 0) {
                return;
            }
            // Only the first result is checked. A grant calls onResume directly, which reopens the
            // data sources and reruns displayStatistics.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.onResume();
            } else {
                // if you denied permission (without checking 'never ask again')
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // explain the necessity of the permission
                    this.toast(getString(R.string.msgRequestWritePermissionForTeamImage));
                } else {
                    // When the system will not ask again, the screen finishes and opens this app's
                    // system details page, where the permission can be granted by hand.
                    String toastmsg = getString(R.string.msgRequestWritePermissionNeverAskAgain);
                    this.toast(toastmsg);
                    this.toast(toastmsg);
                    this.toast(toastmsg);
                    this.finish();
                    Intent i = new Intent();
                    i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", this.getPackageName(), null));
                    this.startActivity(i);
                }
            }
        } else {
            // Requests with other codes go to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The data sources must be open before displayStatistics queries them.
        teamDS.open();
        seasonDS.open();
        eventDS.open();
        gameDS.open();
        statisticsColumnDS.open();

        this.updateFabMenu();

        this.wv = this.findViewById(R.id.webView);
        this.wv.getSettings().setAllowFileAccess(true);
        WebSettings wvSetting = this.wv.getSettings();
        wvSetting.setBuiltInZoomControls(true);
        ///the following method always hides zoom controls regardless of their properties values:
        wvSetting.setDisplayZoomControls(false);
        ///restore the previous zoom scale
        if(scale != null) {
            wvSetting.setUseWideViewPort(true);
            wv.setInitialScale((int) (scale * 100));
        }
        
        // Statistics are generated and shown only with all features enabled; otherwise the premium
        // dialog appears and the WebView stays empty.
        if (Settings.hasAllFeaturesEnabled(this)) {
            Settings.hasAllFeaturesEnabled(this);
            this.displayStatistics();
        } else {
            Helper.showPremiumVersionDialog(this, this.getString(R.string.msgNeedPremiumForSharingExport));
        }
    }
}
