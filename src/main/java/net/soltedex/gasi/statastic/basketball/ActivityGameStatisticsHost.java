package net.soltedex.gasi.statastic.basketball;

import android.app.ActionBar;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.db.EventDataSource;
import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.db.StatisticsColumnDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;
import net.soltedex.gasi.statastic.basketball.export.CourtImageGenerator;
import net.soltedex.gasi.statastic.basketball.export.CsvEventGenerator;
import net.soltedex.gasi.statastic.basketball.export.CsvGenerator;
import net.soltedex.gasi.statastic.basketball.export.HtmlCssGenerator;
import net.soltedex.gasi.statastic.basketball.export.ImageGenerator;
import net.soltedex.gasi.statastic.basketball.export.ScoreTrendImageGenerator;
import net.soltedex.gasi.statastic.basketball.export.StatisticsRow;
import net.soltedex.gasi.statastic.basketball.tools.Helper;
import net.soltedex.gasi.statastic.basketball.tools.HelperFS;
import net.soltedex.gasi.statastic.basketball.tools.ImageHelper;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

/**
 * Host activity for all the stat views
 * @see #createFilesAndShowStats() which is eventually creating the shown Stats as well
 */
public class ActivityGameStatisticsHost extends TabActivity
{

  /**
   * This key sits in the per-period court map next to player keys of the form "Name #7".
   */
  public static final String ALL_PLAYERS_PSEUDO_ID = "AllPlayers999";
  public static final int MY_PERMISSIONS_REQUEST_ALL_PERMISSIONS = 2;

  // switch off some file export types that we use only for debugging/extended development...
  private static final boolean CREATE_CSV_STATS         = true;
  private static final boolean CREATE_PNG_STATS_FILE    = true;
  private static final boolean CREATE_HTML_STATS_FILE   = true;
  private static final boolean CREATE_PNG_HEATMAPS_FILE = true;
  private static final boolean CREATE_CSV_EVENTS_FILE   = true;

  private static final String TAG = ActivityGameStatisticsHost.class.getCanonicalName();

  /**
   * Static maps keyed by period index, with -1 for the total, that the tab activities read. They
   * outlive this activity, so keys a run does not write keep earlier values. For example, a
   * previous game with four periods leaves keys 0 to 3 when this game writes only -1 and 0.
   */
  public final static Map<Integer, String>      createdHtmlLocalRefsFileUris    = new HashMap<>();
  public final static Map<Integer, String>      createdHtmlRemoteRefsFileUris   = new HashMap<>();
  public final static Map<Integer, String>      createdStatsCsvFileUris         = new HashMap<>();
  public final static Map<Integer, String>      createdStatsPngFileUris         = new HashMap<>();
  public final static Map<Integer, Map<String, Map<EventType, String>>>createdCourtPngFileUriMaps = new HashMap<>();
  public final static Map<Integer, String>      createdEventListCsvUris         = new HashMap<>();
  public final static Map<Integer, String>      createdScoreTrendFileUri        = new HashMap<>();

  private static boolean badgeShown=false;

  public    static final String EXTRADATA_GAMEID          = "game_id";

  private Game                  game;
  private Team                  homeTeam, awayTeam;

  private GameDataSource        gameDS            = null;
  private TeamDataSource        teamDS            = null;
  private EventDataSource       eventDS           = null;
  private PlayerDataSource      playerDS          = null;
  private StatisticsColumnDataSource statisticsColumnDS = null;
  private LocalActivityManager  mlam;
  private Context               ctx;

  /**
   * Builds basically static stats and fills all Maps of this Activity with valid object information
   * All files and Uris are collected and used by the child activities later
   */
  private void createFilesAndShowStats()
  {
    // needed to collect files - only works if write_external_storage permission has been granted
    String[] perms2Request = Helper.getUngrantedPermissions(ctx, HelperFS.getListOfPermissionsForWritingImages());
    // While any permission is missing, nothing is exported and no tabs are built. The same request
    // code is matched in onRequestPermissionsResult, which calls onResume on a grant.
    if (perms2Request.length > 0) {
        ActivityCompat.requestPermissions(this, perms2Request, MY_PERMISSIONS_REQUEST_ALL_PERMISSIONS);
    } else {
      int currentPeriodIndex = game.getCurrentPeriodIndex();
      saveExportsToFS(currentPeriodIndex);
      String hintTotal="";
      // The total tab is labelled with the covered range, for example "1 - 3" for period index 2.
      // That keeps its tag distinct from the per-period tags "1", "2", "3". With index 0 the total
      // is labelled just "1" and no per-period tabs follow.
      if (currentPeriodIndex > 0) {
        // the first tab shows the total over all periods recorded so far
        hintTotal = " - "+(currentPeriodIndex+1);
      }

      Resources res = getResources();
      TabHost tabHost = getTabHost();
      // This runs on every onResume, including the one after a permission grant. Without clearing,
      // the tabs would be added again.
      tabHost.clearAllTabs();
      TabSpec tspecGames = tabHost.newTabSpec(1 + hintTotal);
      tspecGames.setIndicator(1 + hintTotal, ResourcesCompat.getDrawable(res, R.drawable.ic_playlist_add, getTheme()));
      Intent intentGames = new Intent(this, ActivityStatistics.class);
      intentGames.putExtra(ActivityGameStatisticsHost.EXTRADATA_GAMEID, game.getId());
      // -1 matches the key the export loop uses for the total stats.
      intentGames.putExtra("period_index", -1); // total
      tspecGames.setContent(intentGames);
      tabHost.addTab(tspecGames);
      tabHost.setup(mlam);

      if(currentPeriodIndex>0) {
        for (int q = 0; q <= currentPeriodIndex; ++q) {
          tspecGames = tabHost.newTabSpec(""+(1+q));
          tspecGames.setIndicator(""+(1+q), ResourcesCompat.getDrawable(res, R.drawable.ic_playlist_add, getTheme()));

          intentGames = new Intent(this, ActivityStatistics.class);
          intentGames.putExtra(ActivityGameStatisticsHost.EXTRADATA_GAMEID, game.getId());
          intentGames.putExtra("period_index", q);
          tspecGames.setContent(intentGames);
          tabHost.addTab(tspecGames);
        }
      } else { // if we are in first period only, then the total stats view is relevant again
        Log.d("Stats","While we are still in Q1 we show nothing extra because Stats are also total stats!");
      }

      TabSpec tspecLegend = tabHost.newTabSpec("?");
      tspecLegend.setIndicator("?", ResourcesCompat.getDrawable(res, R.drawable.ic_help_outline, getTheme()));
      tspecLegend.setContent(new Intent(this, ActivityLegend.class));
      tabHost.addTab(tspecLegend);
    }
  }

    /**
     * in order to use for the LineupVSLineup pm-table
     * Determines player names and jersey numbers for a given csv lineup and then returns separate list entries
     *
     * @param playerById would look something like '{24=Luigi Mario #7, 25=Koopa Troopa #4, 26=Peach #12, 27=Goomba #1}'
     *                   and might contain many more entries than this
     * @param csvLineup would be for example "826,28,52,368"
     * @return returns {"Luigi Mario 7","Peach 12"} sorted by their names
     */
    private static List<String> getPlayernamesFromCSVLineup(Map<Long, PlayerListEntry> playerById, String csvLineup)
    {
        List<String> playernames = new ArrayList<>();
        // Long.parseLong throws NumberFormatException on any empty or non-numeric token. An empty
        // csvLineup splits into a single empty token and so throws.
        String[] playerIds = csvLineup.split(",");
        for (String id : playerIds) {
            // Ids not found in playerById are dropped, so the list can be shorter than the lineup.
            PlayerListEntry pl = playerById.get(Long.parseLong(id));
            if (pl != null) {
                playernames.add(pl.getPlayername() + " " + pl.getJerseyNr());
            }
        }
        playernames.sort(String::compareToIgnoreCase);

        return playernames;
    }

    /**
     * In order to show score trend and also as a file export, this creates both a score trend image etc...
     * @return valid uri string to a score trend image on local storage
     * @see ScoreTrendImageGenerator
     */
    private String getScoreTrendFileUri(File dir, String activeActivityFilenamePrefix)
    {
        List<Event> homeEvG=eventDS.getScoreEvents(game.getId(),-1, game.getHomeTeamId());
        List<Event> awayEvG=eventDS.getScoreEvents(game.getId(),-1, game.getAwayTeamId());

        ScoreTrendImageGenerator stig = new ScoreTrendImageGenerator(ctx);
        stig.setxAxisStartSeconds(0);
        // The axis end covers regulation plus overtime. For example, 4 × 600 s + 1 × 300 s gives
        // 2700 s.
        stig.setxAxisEndSeconds(game.getPeriodCount()*game.getPeriodDurationSeconds() + game.getOvertimePeriodCount()*game.getOvertimePeriodDurationSeconds());
        stig.addEventLine(homeEvG,this.homeTeam.getName(), R.color.gasi_blue);
        stig.addEventLine(awayEvG,this.awayTeam.getName(),R.color.orange);

        // line up actual offsets (1 to n)
        for (int i=0; i<game.getPeriodCount(); ++i) {
            // Marks the end of each regulation period. 4 periods of 600 s give lines at 600, 1200,
            // 1800 and 2400.
            stig.addPeriodLine(game.getPeriodDurationSeconds()*(i+1));
        }
        for (int i=0; i<game.getOvertimePeriodCount(); ++i) {
            // Overtime lines are counted on from the end of regulation, period count × period
            // duration, in steps of the overtime duration.
            stig.addPeriodLine(game.getPeriodCount()*game.getPeriodDurationSeconds() + game.getOvertimePeriodDurationSeconds()*(i+1));
        }

        stig.setxAxisTitle(getString(R.string.period_game_time));
        stig.setyAxisTitle(getString(R.string.scored_points));
        Bitmap img = stig.getImage();

        // blur the left half of the chart unless all features are enabled
        if (!Settings.hasAllFeaturesEnabled(this.ctx)) {
            int offset = stig.getPadding();
            // Half of the inner chart width. A 1000 px wide chart with 20 px padding gives (1000 -
            // 40) / 2 = 480 px, starting at x = 20.
            int width = (int) (0.5*(stig.getWidth()-2*offset));
            int height = stig.getHeight()-2*offset;

            // Bitmap.createBitmap throws if offset + width or offset + height exceeds the source
            // size. Half the inner width plus the padding always fits.
            Bitmap blurredArea = Bitmap.createBitmap(
                    img, offset, offset,
                    width, height);

            // Bitmap in, intensity values, Bitmap out
            img = ImageHelper.overlay(
                    img,
                    ImageHelper.fastblur( blurredArea, 1f, 40),
                    offset, offset
            );
        }
        return HelperFS.saveImageToExternalStorage(
                img,
                dir,
                activeActivityFilenamePrefix + "-scoretrend_court.png"
        );
    }

    // //////////////////////////////////////////
  private void loadGameFromDB()
  {
    Bundle extras = getIntent().getExtras();
    if (extras != null) { // Activity was opened from a Click and has valid information
      // getLong returns 0 when the key is absent.
      long game_id = extras.getLong(ActivityGameStatisticsHost.EXTRADATA_GAMEID);
      game = gameDS.getGameByID(game_id);

      homeTeam = teamDS.getTeamByID(game.getHomeTeamId());
      awayTeam = teamDS.getTeamByID(game.getAwayTeamId());
    } else {
      toast("No game id was given ;-(");
    }
  }

  // we now need all the different stat files here!
  private void saveExportsToFS(int highestPeriod_idx) {
    // With no directory nothing is exported and the static maps keep their earlier contents, but
    // the tabs are still built afterwards.
    File dir = HelperFS.getStatisticExportDirectory(this, game.getCreationDateFormatted());
    if (dir == null) {
        toast("File system error 8261! Please try again or contact the developers!");
        return;
    }

    List<EventType> occuredEventtypes = this.eventDS.getOccuredEventtypes(game.getId(), -1);

    // create the playetListEntries before accessing them in the player loop later
    List<PlayerListEntry> homeTeamLineupDesc = playerDS.getPlayerListEntries(game.getId(), game.getHomeTeamId(), ActivityGameRecording.DisplayedStatus.All);
    List<PlayerListEntry> awayTeamLineupDesc = playerDS.getPlayerListEntries(game.getId(), game.getAwayTeamId(), ActivityGameRecording.DisplayedStatus.All);
    // The court images are drawn with my team's players only.
    List<PlayerListEntry> myTeamLineupDesc   = game.getMyTeamId()==game.getHomeTeamId() ? homeTeamLineupDesc : awayTeamLineupDesc;
    // repeated for html generator LineupStats presentation
    Map<Long, PlayerListEntry> allTeamsLineupDesc = new HashMap<>();
    // Keyed by player id. If an id appears in both lists, the away entry wins.
    for(PlayerListEntry pl : homeTeamLineupDesc) {
        allTeamsLineupDesc.put(pl.getPlayer_id(), pl);
    }
    for(PlayerListEntry pl : awayTeamLineupDesc) {
        allTeamsLineupDesc.put(pl.getPlayer_id(), pl);
    }

    // Q_idx = -1 stands for the total stats, which are always created
      for (int period_idx=-1; period_idx<=highestPeriod_idx; ++period_idx) {
        Log.d("StatsHost","Starting to calc stats for Q_idx"+period_idx);
        List<StatisticsRow> homeTeamPlayerStatistics = eventDS.getPlayerStatistics(game.getId(), game.getHomeTeamId(), period_idx, true);

          homeTeamPlayerStatistics.sort(new StatisticsRowComparator(ColumnIdentifier.TimePlayed)); // more "natural" sorting for now
        List<StatisticsRow> awayTeamPlayerStatistics = eventDS.getPlayerStatistics(game.getId(), game.getAwayTeamId(), period_idx, false);
          awayTeamPlayerStatistics.sort(new StatisticsRowComparator(ColumnIdentifier.TimePlayed));

          // mark the players of the starting and closing lineups
          setStartingAndClosingLineupFlags(homeTeamPlayerStatistics, game);
          setStartingAndClosingLineupFlags(awayTeamPlayerStatistics, game);

        StatisticsRow awayTeamStatistics = eventDS.getTeamStatistics(game.getId(), game.getAwayTeamId(), period_idx, false);
      awayTeamStatistics.addTimePlayed(game.getGametimePassedSeconds());
        StatisticsRow homeTeamStatistics = eventDS.getTeamStatistics(game.getId(), game.getHomeTeamId(), period_idx, true);
      homeTeamStatistics.addTimePlayed(game.getGametimePassedSeconds());

      Log.d("StatsHost","Finished to calc stats for Q_idx"+period_idx);

      // period_idx is part of the prefix, and every file of this pass derives its name from it.
      String filenamePrefixOfActivities = HelperFS.getStatisticExportFilenamePrefix(
          this,
          this.homeTeam.getName(),
          this.awayTeam.getName(),
          period_idx,
          game.getScoreHome(),
          game.getScoreAway(),
          game.getCreationDate());

      // Checked on every pass, so a pass without writable storage only shows the toast.
      if(HelperFS.isExternalStorageWriteable()) {
        // Stats in CSV
          String scoresPerPeriod = Helper.getScoresPerPeriod(this.game, eventDS, period_idx, false, false);
          if(CREATE_CSV_STATS) {
            CsvGenerator csvg = new CsvGenerator(ctx,
                    true, period_idx,
                    scoresPerPeriod,
                    game.getMyTeamId() == game.getHomeTeamId(),
                    occuredEventtypes,
                    statisticsColumnDS.getAllIdentifiersOrdered());
            // Team rows are passed away before home, in the same order as for the PNG and HTML
            // generators.
            String csv = csvg.generate(
                    homeTeamPlayerStatistics,
                    awayTeamPlayerStatistics,
                    awayTeamStatistics, homeTeamStatistics);

            createdStatsCsvFileUris.put(period_idx, HelperFS.saveTextToExternalStorage(
                    csv,
                    dir,
                    filenamePrefixOfActivities + ".csv"
            ));
          }

        // Stats in PNG
        ImageGenerator img = null;
          if(CREATE_PNG_STATS_FILE) {
              img = new ImageGenerator(ctx,
                      true, period_idx,
                      scoresPerPeriod,
                      game.getMyTeamId() == game.getHomeTeamId(),
                      occuredEventtypes,
                      statisticsColumnDS.getAllIdentifiersOrdered());

              img.setTitleFooterTexts(
                      String.format(getString(R.string.TeamVsTeamStats_ClubS1_clubS2_resultS3Leftb_RStt_resultS4RightB),
                              homeTeam.getName(), awayTeam.getName(),
                              game.getScoreHome(), game.getScoreAway()),
                      getString(R.string.footer_statistics));
              img.setGameCreationDateText(game.getCreationDateFormatted());
              img.setHometeamLogoLocalUri(homeTeam.getLogoLocalUri());
              img.setAwayteamLogoLocalUri(awayTeam.getLogoLocalUri());
              Bitmap image = img.getImage(
                      homeTeamPlayerStatistics,
                      awayTeamPlayerStatistics,
                      awayTeamStatistics, homeTeamStatistics);

              createdStatsPngFileUris.put(period_idx, HelperFS.saveImageToExternalStorage(
                      image,
                      dir,
                      filenamePrefixOfActivities + ".png"
              ));
          }

        if(CREATE_PNG_HEATMAPS_FILE) { // Court images
          // A new map per pass replaces whatever an earlier run stored for this period.
          createdCourtPngFileUriMaps.put(period_idx, new HashMap<>());    // necessary to init the map

          List<Event> eventList4CourtImg = eventDS.getEvents(game.getId(), period_idx, null); // all events of this period
          String allEventsCourtPngUri = HelperFS.saveImageToExternalStorage(
                  CourtImageGenerator.getImage(this, eventList4CourtImg, myTeamLineupDesc, true, false, false, "", true),
                  dir,
                  filenamePrefixOfActivities + "-all_court.png" // create naming structure for tabbed images
          );

          Map<EventType, String> allEventsPerEventType = new HashMap<>();   // this array gets filled with all per-eventType uris
          allEventsPerEventType.put(EventType.AllEvents, allEventsCourtPngUri); // add all-in-one court image to the current Q's list

          Map<String, Map<EventType, String>> courtPngFileMapOfThisPeriod   = createdCourtPngFileUriMaps.get(period_idx);
          courtPngFileMapOfThisPeriod.put(ALL_PLAYERS_PSEUDO_ID, allEventsPerEventType);    // Total would be "AllPlayers999";

          // go on with an image for each eventType:
          Map<EventType, String> allPlayersPerEventType = courtPngFileMapOfThisPeriod.get(ALL_PLAYERS_PSEUDO_ID);

          for (EventType eventType : EventType.values()) {
              if(!Settings.getTrackCourtPositionForEventType(this, eventType)) {
                  // but if event is configured not to be used at all, we continue for next event
                  continue;
              }

              List<Event> eventList4CourtImageByEventType = eventDS.getEvents(game.getId(), period_idx, eventType);
              // Event types without events get no key, so readers of the map must expect missing
              // types.
              if (eventList4CourtImageByEventType.isEmpty()) { // do not create empty images
                  continue;
              }
              String allPlayersOfCurrentEventtypePngUri = HelperFS.saveImageToExternalStorage(
                      CourtImageGenerator.getImage(this, eventList4CourtImageByEventType, myTeamLineupDesc, true, true, false, "", false),
                      dir,
                      filenamePrefixOfActivities + "-" + eventType.name() + "_court.png"
              );
              allPlayersPerEventType.put(eventType, allPlayersOfCurrentEventtypePngUri);
          }
            for (PlayerListEntry player : myTeamLineupDesc) { // one court image with all events for each player of my team
              List<Event> eventList4ThisPlayersCoordinate = eventDS.getEvents(game.getId(), period_idx, null, player.getPlayer_id());
                if (eventList4ThisPlayersCoordinate.isEmpty()) {
                    continue; // go over to the next player, because this one has no events so we don't need no image.
                }
              // The key is name plus jersey, so two players with the same name and number share
              // one entry and the later one wins. The file name uses the player id, so the files
              // themselves stay apart.
              String currentPlayerAsKeyString = player.getPlayername() + " #" + player.getJerseyNr();
              String allEventsOfCurrentPlayerPngUri = HelperFS.saveImageToExternalStorage(
                      CourtImageGenerator.getImage(this, eventList4ThisPlayersCoordinate, myTeamLineupDesc, true, false, true, currentPlayerAsKeyString, true),
                      dir,
                      filenamePrefixOfActivities + "-" + player.getPlayer_id() + "_court.png"
              );
              Map<EventType, String> allEventsForCurrentPlayerAsValue = new HashMap<>();   // this array gets filled with all per-eventType uris
              allEventsForCurrentPlayerAsValue.put(EventType.AllEvents, allEventsOfCurrentPlayerPngUri);
              courtPngFileMapOfThisPeriod.put(currentPlayerAsKeyString, allEventsForCurrentPlayerAsValue);
            }

            if (period_idx==-1) { // create a score trend chart image
                // Only key -1 is ever put into this map, so per-period passes hand null to the
                // HTML generator as the score trend uri.
                createdScoreTrendFileUri.put(period_idx, getScoreTrendFileUri(dir, filenamePrefixOfActivities));
                // The total pass overwrites the per-period score string with the final score, for
                // example "87 : 79", so only the HTML below sees it, after CSV and PNG used the
                // per-period string. This happens only while court images are enabled.
                scoresPerPeriod = ""+game.getScoreHome()+" : "+game.getScoreAway();
          }
        }

        String homeTeamCoaches    = Helper.stringifyCoachnames(homeTeam.getCoachName(), homeTeam.getAssistantCoachName());
        String awayTeamCoaches    = Helper.stringifyCoachnames(awayTeam.getCoachName(), awayTeam.getAssistantCoachName());

          // collect the plus/minus per line-up with readable player names
          Map<String, Integer> pmPerHomeLineup = eventDS.getPlusMinusPerLineup(game.getId(), period_idx, true);
          List<Map.Entry<String, Integer>> pmPerHomeLineup4html = new ArrayList<>();
          for(Map.Entry<String, Integer> pm : pmPerHomeLineup.entrySet()) {
              String currentlineup = pm.getKey();
              // List.toString gives "[Luigi Mario 7, Peach 12]". Stripping the brackets leaves
              // "Luigi Mario 7, Peach 12", and brackets inside a player name are removed as well.
              String currentLineUpNames = getPlayernamesFromCSVLineup(allTeamsLineupDesc, pm.getKey()).toString().replace("[","").replace("]","");
              // The mark only matches when the stored CSV equals the key exactly, so "826,28" and
              // "28,826" do not match.
              if(currentlineup.equals(game.getStartingHomePlayerIdsCSV())) { // set starting lineup marks as superscript
                  currentLineUpNames += "<sup>S</sup>";
              }
              if(currentlineup.equals(game.getClosingHomePlayerIdsCSV())) { // set closing lineup marks as superscript
                  currentLineUpNames += "<sup>C</sup>";
              }
              pmPerHomeLineup4html.add(new AbstractMap.SimpleEntry<>(
                      currentLineUpNames,
                      pm.getValue()
              ));
          }
          Map<String, Integer> pmPerAwayLineup = eventDS.getPlusMinusPerLineup(game.getId(), period_idx, false);
          List<Map.Entry<String, Integer>> pmPerAwayLineup4html = new ArrayList<>();
          for(Map.Entry<String, Integer> pm : pmPerAwayLineup.entrySet()) {
              String currentlineup = pm.getKey();
              String currentLineUpNames = getPlayernamesFromCSVLineup(allTeamsLineupDesc, pm.getKey()).toString().replace("[","").replace("]","");
              if(currentlineup.equals(game.getStartingAwayPlayerIdsCSV())) { // set starting lineup marks as superscript
                  currentLineUpNames += "<sup>S</sup>";
              }
              if(currentlineup.equals(game.getClosingAwayPlayerIdsCSV())) { // set closing lineup marks as superscript
                  currentLineUpNames += "<sup>C</sup>";
              }
              pmPerAwayLineup4html.add(new AbstractMap.SimpleEntry<>(
                      currentLineUpNames,
                      pm.getValue()
              ));
          }

        // The whole court map of all periods is passed together with period_idx.
        HtmlCssGenerator h = new HtmlCssGenerator(ctx,
                true, period_idx,
                scoresPerPeriod,
                createdCourtPngFileUriMaps,
                createdScoreTrendFileUri.get(period_idx), game.getMyTeamId()==game.getHomeTeamId(),
                occuredEventtypes,
                homeTeamCoaches, awayTeamCoaches,
                game.getContractor(), game.getLocation(),
                statisticsColumnDS.getAllIdentifiersOrdered(),
                pmPerHomeLineup4html,
                pmPerAwayLineup4html
        );
        h.setHometeamLogoLocalUri(homeTeam.getLogoLocalUri());
        h.setAwayteamLogoLocalUri(awayTeam.getLogoLocalUri());
        h.setShowGamesPlayedCount(false); // we don't show GamesPlayed here
        String htmlCodeLocal = h.generate(
                homeTeamPlayerStatistics,
                awayTeamPlayerStatistics,
                awayTeamStatistics, homeTeamStatistics);

          if(CREATE_HTML_STATS_FILE) {
              // write it to external storage
              createdHtmlLocalRefsFileUris.put(period_idx, HelperFS.saveTextToExternalStorage(
                      htmlCodeLocal,
                      dir,
                      filenamePrefixOfActivities + ".html"
              ));
              if (period_idx == -1) { // for the total, also create a index.htm[l] for remote use
                  // This changes the generator's state, so it has to come after the local HTML has
                  // been generated. Only the total pass writes index.html.
                  h.setUrlScheme("");
                  String htmlCodeRemote = h.generate(
                          homeTeamPlayerStatistics,
                          awayTeamPlayerStatistics,
                          awayTeamStatistics, homeTeamStatistics);
                  createdHtmlRemoteRefsFileUris.put(period_idx, HelperFS.saveTextToExternalStorage(
                          htmlCodeRemote,
                          dir,
                          "index.html"
                  ));
              }
          }

          // now create the separate events CSV: would need: eventlist and lineups (in order to fill the player params)
          if(CREATE_CSV_EVENTS_FILE) {
            CsvEventGenerator eventG= new CsvEventGenerator(ctx);
            List<Event> eventlist   = eventDS.getEvents(game.getId(), period_idx);
            List<PlayerListEntry> lineup = playerDS.getPlayerListEntries(game.getId(), game.getHomeTeamId(), ActivityGameRecording.DisplayedStatus.All);  // for our generator we now need to create one big list of all players from all lineups this game, to have the most possible map ;-)
            lineup.addAll(awayTeamLineupDesc);
            Map<Long, PlayerListEntry> teamsLineup = new HashMap<>();
            for(PlayerListEntry pl : lineup) {
                teamsLineup.put(pl.getPlayer_id(), pl);
            }

            String csvcode = eventG.generate(eventlist, teamsLineup);
            createdEventListCsvUris.put(period_idx, HelperFS.saveTextToExternalStorage(
                    csvcode, dir, ""+filenamePrefixOfActivities+"_events.csv"));
          }
        
      } else {
        toast(getString(R.string.msg_noSDcard));
      }
    }
  } // saveExportsToFS()

  private void setStartingAndClosingLineupFlags(List<StatisticsRow> srL, Game g) {
      for(StatisticsRow sr : srL) {
          if(sr.getPlayerId()==null) { // for some reason, we can get a null here --> we just do NOT mark that line
              continue;
          }
          // A player is flagged if their id is in the home or the away lineup, whichever team the
          // row belongs to.
          if(g.getStartingHomePlayerIds().contains(sr.getPlayerId()) ||
                  g.getStartingAwayPlayerIds().contains(sr.getPlayerId())) {
              sr.setInStartingLineup(true);
          }
          if(g.getClosingHomePlayerIds().contains(sr.getPlayerId()) ||
                  g.getClosingAwayPlayerIds().contains(sr.getPlayerId())) {
              sr.setInClosingingLineup(true);
          }
      }
  }

  private void toast(String message)
  {
    Toast.makeText(this, message, Toast.LENGTH_LONG)
        .show();
  }

  /**
   * Hides the badge when it is clicked.
   * @param view clicked view
   */
  public void onClickBadge(View view) {
    ImageView v  = findViewById(R.id.imageView_gameStatistic_badge);
    v.setVisibility(View.GONE);
  }

    // //////////////////////////////////////////
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_game_statistics_host);

    ActionBar actionBar = getActionBar();
    if(actionBar!=null) { // do nothing if null
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    Log.d("StatsHost","StatsHostActivity.onCreate");

    gameDS            = new GameDataSource(this);
    teamDS            = new TeamDataSource(this);
    eventDS           = new EventDataSource(this);
    playerDS          = new PlayerDataSource(this);
    statisticsColumnDS= new StatisticsColumnDataSource(this);

    //Stat subactivities will be started locally embedded as a tab
    mlam = new LocalActivityManager(this, false);
    // With false, several embedded tab activities can exist at once, one per tab.
    mlam.dispatchCreate(savedInstanceState);
  }

  // //////////////////////////////////////////
  @Override
  protected void onPause()
  {
    // The game is saved before its data source is closed. onResume reopens every source.
    gameDS.updateGame(game);
    gameDS.close();
    teamDS.close();
    eventDS.close();
    playerDS.close();
    statisticsColumnDS.close();

    super.onPause();
    try {
      // Passes whether the host is finishing to the embedded tab activities.
      mlam.dispatchPause(isFinishing());
    } catch ( Exception e ) {
      Log.d(TAG, "Error dispatching resume for tabhost");
    }
  }

  // //////////////////////////////////////////
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {

      switch(requestCode) {
      case MY_PERMISSIONS_REQUEST_ALL_PERMISSIONS: {
          // If request is cancelled, the result arrays are empty.
          if (grantResults.length == 0) {
              break;
          }
          if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // note: checked the first one only
            // reload so that the files get created now
            this.onResume();
          } else {
            // Permission denied, this should mean that app does not have permission for external storage
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) { // ask permission again with rationale
              toast(getString(R.string.msg_we_need_access_to_see_statstics));
            } else { // the user chose to do "never ask" - hence we now sadly have to disable the app infinitly...
              toast(getString(R.string.msg_noWriteAllowed_instantClosing));
              toast(getString(R.string.msg_noWriteAllowed_instantClosing));
              toast(getString(R.string.msg_noWriteAllowed_instantClosing));
              // finish() does not stop this method, so the settings screen below is still opened.
              finish();
              // relay the user to the settings page of this app to change permissions there
              Intent i = new Intent();
              // This is the action of Settings.ACTION_APPLICATION_DETAILS_SETTINGS. It needs a
              // "package:" uri naming this app.
              i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
              i.setData(Uri.fromParts("package", this.getPackageName(), null));
              startActivity(i);
            }
          }

          break;
      }
          default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  // //////////////////////////////////////////
  @Override
  protected void onResume()
  {
    super.onResume();
    // ctx must be set before createFilesAndShowStats, which reads it throughout.
    ctx = this.getApplicationContext();

    Log.d(TAG, "StatsHostActivity.onResume");
    gameDS.open();
    teamDS.open();
    eventDS.open();
    playerDS.open();
    statisticsColumnDS.open();

    // The data sources must be open before the game is loaded.
    this.loadGameFromDB();

      // Needs game to be set by loadGameFromDB.
      createFilesAndShowStats();  // show the currentPeriod and not only the maximum available
      // badgeShown is static, so the badge appears at most once per process, after a closed game
      // the home team won.
      if(!this.game.isOpen() && game.getScoreHome()>game.getScoreAway() && !badgeShown) {
        ImageView v  = findViewById(R.id.imageView_gameStatistic_badge);
        v.setVisibility(View.VISIBLE);
        badgeShown=true;
      }

      try {
          mlam.dispatchResume();
      } catch ( Exception e ) {
          Log.d(TAG, "Error dispatching resume for tabhost");
      }
  }

} // TabActivity
