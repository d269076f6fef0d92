/*
 * Lists the user's teams that played in one season, each with its won, draw and lost counts, and
 * opens ActivitySeasonStatistics for the team that is tapped. Each resume opens the data sources
 * and loads the season from the intent extra. It then fills the date range, the team list and a
 * title that includes the league name; pausing closes the data sources again. The options menu can
 * delete the season or open it for editing, and both actions leave this screen.
 */
package net.soltedex.gasi.statastic.basketball;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.db.EventDataSource;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.League;
import net.soltedex.gasi.statastic.basketball.db.LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.Season;
import net.soltedex.gasi.statastic.basketball.db.SeasonDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.tools.DtsHelper;

public class ActivitySeasonStatsTeamlist extends StatasticBaseActivity implements AdapterView.OnItemClickListener {
    public static final String EXTRADATA_SEASON_ID = "season_id";
    private static final String TAG = ActivitySeasonStatsTeamlist.class.getCanonicalName();
    private TeamDataSource teamDS = null;
    private EventDataSource eventDS = null;
    private SeasonDataSource seasonDS = null;
    private GameDataSource gameDS = null;
    private LeagueDataSource leagueDS = null;

    private ListView listView;
    private TextView tv_season_dates;
    /**
     * Reloaded by loadData on every resume; the delete and edit menu actions use its id.
     */
    private Season currentSeason;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season_statistic_team_list);

        teamDS = new TeamDataSource(this);
        eventDS = new EventDataSource(this);
        seasonDS = new SeasonDataSource(this);
        gameDS = new GameDataSource(this);
        leagueDS = new LeagueDataSource(this);

        listView = findViewById(R.id.lvTeamSeasonList);
        listView.setOnItemClickListener(this);

        tv_season_dates = findViewById(R.id.tvSeasonDates);
    }

    @SuppressWarnings("UnusedReturnValue")
    private boolean loadData() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            long seasonID = extras.getLong(EXTRADATA_SEASON_ID);
            this.currentSeason = this.seasonDS.getSeason(seasonID);
        } else {
            toast("No season-ID was given ;-(");
            finish();
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_season_statistic_team_list, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("onListItemClick", "pos=" + position + "; id=" + id);
        // The adapter holds TeamSeasonListEntry items. The ids go under ActivitySeasonStatistics'
        // own extra keys, which that activity reads when it displays and shares.
        TeamSeasonListEntry entry = (TeamSeasonListEntry) this.listView.getItemAtPosition(position);
        Intent intent = new Intent(this, ActivitySeasonStatistics.class);
        intent.putExtra(ActivitySeasonStatistics.EXTRADATA_TEAMID, entry.getTeam().getId());
        intent.putExtra(ActivitySeasonStatistics.EXTRADATA_SEASONID, entry.getSeason().getId());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.action_delete_season:
                // Deletes the season, then finishes because this screen has nothing left to show.
                this.seasonDS.deleteSeason(this.currentSeason.getId());
                Log.d(TAG, "Delete season " + this.currentSeason.getName());
                this.finish();
                break;
            case R.id.action_edit_season:
                final Intent i = new Intent(this, ActivitySeasonSetup.class);
                // The season id goes under the literal "season_id" key; this screen then finishes,
                // so it is not shown again when setup returns.
                i.putExtra("season_id", this.currentSeason.getId());
                startActivity(i);
                finish();
                break;
            // Up finishes and returns false; unknown items return true without any action.
            case android.R.id.home:
                finish();
                return false;
            default:
                return true;
        }
        return true;
    }

    @Override
    protected void onPause() {
        teamDS.close();
        eventDS.close();
        seasonDS.close();
        gameDS.close();
        leagueDS.close();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The data sources are opened before loadData, because it queries seasonDS.
        teamDS.open();
        eventDS.open();
        seasonDS.open();
        gameDS.open();
        leagueDS.open();
        if (this.loadData()) {
            this.updateSeasonDates();
            this.updateTeamSeasonList();
            League l = this.leagueDS.getLeagueByID(this.currentSeason.getLeagueId());
            // The league part becomes " / name", or is empty when the league is missing or has no
            // name.
            final String leagueName = (l == null || l.getName() == null) ? "" : " / " + l.getName();
            this.setTitle(this.currentSeason.getName() + leagueName);
        }
        super.onResume();
    }

    private void updateSeasonDates() {
        this.tv_season_dates.setText(String.format("%s - %s",
                DtsHelper.formatLocalDate(this, this.currentSeason.getDateFrom()),
                DtsHelper.formatLocalDate(this, this.currentSeason.getDateTo())));
    }

    private void updateTeamSeasonList() {
        // Finds the user's teams in the season's date range and league. Each team then takes three
        // count queries that differ only in the result tag.
        List<Team> myteamsInSeason = this.teamDS.getMyteamsBetween(this.currentSeason.getDateFrom(), this.currentSeason.getDateTo(), this.currentSeason.getLeagueId());
        Log.d(TAG, "Number of teams that played in that season: " + myteamsInSeason.size());
        List<TeamSeasonListEntry> listEntries = new ArrayList<>();
        for (Team t : myteamsInSeason) {
            TeamSeasonListEntry listEntry = new TeamSeasonListEntry(this.currentSeason, t);
            final Long gamesWon = this.gameDS.getWonDrawLostStats(t.getId(), this.currentSeason.getDateFrom(), this.currentSeason.getDateTo(), this.currentSeason.getLeagueId(), "WON");
            final Long gamesDraw = this.gameDS.getWonDrawLostStats(t.getId(), this.currentSeason.getDateFrom(), this.currentSeason.getDateTo(), this.currentSeason.getLeagueId(), "DRAW");
            final Long gamesLost = this.gameDS.getWonDrawLostStats(t.getId(), this.currentSeason.getDateFrom(), this.currentSeason.getDateTo(), this.currentSeason.getLeagueId(), "LOST");
            listEntry.setGamesWon(gamesWon);
            listEntry.setGamesDraw(gamesDraw);
            listEntry.setGamesLost(gamesLost);
            listEntries.add(listEntry);
        }

        this.listView.setAdapter(new TeamSeasonListAdapter(listEntries, this));
    }
}
