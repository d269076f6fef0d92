/*
 * Shows the user's teams and leagues in two lists and lets the user create, open, archive,
 * unarchive or delete them. The four data sources are built in onCreate, opened in onResume and
 * closed in onPause, and both lists are reloaded from them on every resume. A new team or league
 * is first written to the database, then its id is passed to the setup screen, so the record
 * exists before that screen opens. The showArchivedTeams flag is shared by the options menu and
 * updateTeamList: the menu flips it, and the list query filters on it.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import net.soltedex.gasi.statastic.basketball.db.ImageDataSource;
import net.soltedex.gasi.statastic.basketball.db.League;
import net.soltedex.gasi.statastic.basketball.db.LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.tools.Helper;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

public class ActivityManageTeamsAndLeagues extends StatasticBaseActivity {

    /**
     * Passed to getAllTeams and toggled by the menu; onResume resets it to false, so returning to
     * this screen starts with archived teams hidden.
     */
    private boolean showArchivedTeams;
    private ListView lv_teams;
    private ListView lv_leagues;
    /**
     * All data sources stay null until onCreate builds them, and are usable only between onResume
     * (open) and onPause (close).
     */
    private TeamDataSource teamDS = null;
    private PlayerDataSource playerDS = null;
    private LeagueDataSource leagueDS = null;
    /**
     * Only opened and closed in this class; no query here reads it.
     */
    private ImageDataSource logoDS = null;
    private TextView tv_help_instructions_create_team;
    private TextView tv_help_instructions_create_league;

    private void createNewLeague() {
        // The league is stored under a placeholder name before the setup screen opens, so
        // ActivityLeagueSetup gets a real id. When the user comes back, onResume reloads the list
        // and shows it.
        League league = leagueDS.createLeague(getString(R.string.new_league_placeholder_name));
        Intent i = new Intent(ActivityManageTeamsAndLeagues.this, ActivityLeagueSetup.class);
        i.putExtra("league_id", league.getId());
        startActivity(i);
    }

    private void createNewTeam() {
        // As with leagues, the team record exists before ActivityTeamsetup opens; unlike the item
        // click handler, no game_id extra is sent.
        Team team = Helper.createTeam(getResources(), teamDS, playerDS);
        Intent i = new Intent(ActivityManageTeamsAndLeagues.this, ActivityTeamsetup.class);
        i.putExtra("team_id", team.getId());
        i.putExtra("processingNewGameSetup", false);
        startActivity(i);
    }

    private void initLeaguesListView() {

        lv_leagues = findViewById(R.id.lv_leagues);
        lv_leagues.setOnItemClickListener((parent, view, position, id) -> {
            Log.d("onListItemClick", "pos=" + position + "; id=" + id);

            // The cast relies on the list holding League objects, which updateLeagueList ensures
            // by setting a LeagueListAdapter.
            League league = (League) lv_leagues.getItemAtPosition(position);

            Intent i = new Intent(ActivityManageTeamsAndLeagues.this, ActivityLeagueSetup.class);
            i.putExtra("league_id", league.getId());
            startActivity(i);
        });

        lv_leagues.setLongClickable(true);
        lv_leagues.setOnItemLongClickListener((parent, view, position, id) -> {
            Log.d("longClick", "pos=" + position + "; id=" + id);

            final League league = (League) lv_leagues.getItemAtPosition(position);
            // One listener serves both buttons; only the positive button deletes, and the negative
            // one just closes the dialog.
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    leagueDS.deleteLeague(league.getId());
                    // Reloading after the delete hides the row; if it was the last league, the
                    // list is hidden and the create-league help text is shown.
                    updateLeagueList();
                }
                //positive button delete
            };
            String header = getResources().getString(R.string.header_delete_league);
            String msg = getResources().getString(R.string.msg_delete_team);
            new AlertDialog.Builder(ActivityManageTeamsAndLeagues.this)
                    .setIcon(R.drawable.ic_delete_black_24dp)
                    .setTitle(header + " " + league.getName() + "?")
                    .setMessage(msg)
                    .setPositiveButton(getString(android.R.string.yes), dialogClickListener)
                    .setNegativeButton(getString(android.R.string.no), dialogClickListener)
                    .show();

            // Returning true consumes the long press, so the ordinary item click does not also
            // open the setup screen.
            return true;
        });
    }

    private void initTeamsListView() {

        lv_teams = findViewById(R.id.listView);
        lv_teams.setOnItemClickListener((parent, view, position, id) -> {
            Log.d("onListItemClick", "pos=" + position + "; id=" + id);

            Team team = (Team) lv_teams.getItemAtPosition(position);

            Intent i = new Intent(ActivityManageTeamsAndLeagues.this, ActivityTeamsetup.class);
            i.putExtra("team_id", team.getId());
            i.putExtra("processingNewGameSetup", false);
            // Sends game_id 0 with processingNewGameSetup false when a team is opened from this
            // management screen.
            i.putExtra("game_id", 0L);
            startActivity(i);
        });

        lv_teams.setLongClickable(true);
        lv_teams.setOnItemLongClickListener((parent, view, position, id) -> {
            Log.d("longClick", "pos=" + position + "; id=" + id);

            Team team = (Team) lv_teams.getItemAtPosition(position);

            // Archived teams are listed only while showArchivedTeams is true, so the
            // delete/unarchive dialog is reachable only in that mode; active teams get the archive
            // dialog.
            if (team.isArchived())  {
                showDeleteOrUnarchiveDialog(team);
            } else {
                showArchiveDialog(team);
            }

            return true;
        });
    }

    private void showArchiveDialog(final Team team) {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // The list is reloaded at once so the row shows the team's new archived state.
                teamDS.archiveTeam(team.getId());
                updateTeamList();
            }
        };

        new AlertDialog.Builder(ActivityManageTeamsAndLeagues.this)
                .setIcon(R.drawable.ic_archive_black_24dp)
                .setTitle(String.format(getString(R.string.header_archive_team), team.getName()))
                .setMessage(getString(R.string.msg_delete_team))
                .setPositiveButton(getString(android.R.string.yes), dialogClickListener)
                .setNegativeButton(getString(android.R.string.no), dialogClickListener)
                .show();
    }

    private void showDeleteOrUnarchiveDialog(final Team team) {

        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which)
            {
                // Delete is mapped to the negative button and unarchive to the positive one,
                // matching the button labels set on the builder below.
                case DialogInterface.BUTTON_NEGATIVE:
                    //button delete
                    if (!teamDS.deleteTeam(team.getId())) {
                        snackBar(getString(R.string.msg_failed_to_delete_referenced_resource));
                    }
                    updateTeamList();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    //button unarchive
                    if (Settings.hasAllFeaturesEnabled(ActivityManageTeamsAndLeagues.this)) {
                        teamDS.unarchiveTeam(team.getId());
                        updateTeamList();
                    } else {
                        Helper.showPremiumVersionDialog(
                                ActivityManageTeamsAndLeagues.this,
                                getString(R.string.feature_unarchive_teams));
                    }
                    break;
                //button cancel implicitly handled through predefined builder method.
            }
        };

        // Joins the two messages with a blank line between them.
        String msg = String.format("%s\n\n%s",
                getString(R.string.msg_delete_archived_team),
                getResources().getString(R.string.msg_delete_team));


        new AlertDialog.Builder(ActivityManageTeamsAndLeagues.this)
                .setIcon(R.drawable.ic_delete_black_24dp)
                .setTitle(getString(R.string.header_delete_archived_team) + " '" + team.getName() + "'?")
                .setMessage(msg)
                .setPositiveButton("Unarchive", dialogClickListener)
                .setNegativeButton("Delete", dialogClickListener)
                .setNeutralButton(android.R.string.cancel, null)
                .show();
    }

    private void updateLeagueList() {
        List<League> leagues = leagueDS.getAllLeagues();

        // When the list is empty, the adapter is left unchanged and the list is just hidden behind
        // the help text.
        if (leagues.size() > 0) {
            lv_leagues.setAdapter(new LeagueListAdapter(leagues, this));

            lv_leagues.setVisibility(View.VISIBLE);
            tv_help_instructions_create_league.setVisibility(View.GONE);
        } else {
            lv_leagues.setVisibility(View.GONE);
            tv_help_instructions_create_league.setVisibility(View.VISIBLE);
        }

    }

    private void updateTeamList() {
        // The flag decides whether the data source includes archived teams.
        List<Team> teams = teamDS.getAllTeams(showArchivedTeams);

        if (teams.size() > 0) {
            lv_teams.setAdapter(new TeamListAdapter(teams, this));

            lv_teams.setVisibility(View.VISIBLE);
            tv_help_instructions_create_team.setVisibility(View.GONE);
        } else {
            lv_teams.setVisibility(View.GONE);
            tv_help_instructions_create_team.setVisibility(View.VISIBLE);
        }
    }

    // <editor-fold desc="Event handling">

    // <editor-fold desc="Listeners">

    public void onClickCreateLeague(@SuppressWarnings("unused") View v) {
        // Public, with one View parameter, which is the signature Android needs for a layout
        // onClick attribute.
        createNewLeague();
    }

    public void onClickCreateTeam(@SuppressWarnings("unused") View v) {
        createNewTeam();
    }


    // </editor-fold>

    // <editor-fold desc="Override handlers">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_teams_and_leagues);

        // The data sources are only constructed here; onResume, which always runs after onCreate,
        // opens them before any list is loaded.
        teamDS = new TeamDataSource(this);
        playerDS = new PlayerDataSource(this);
        leagueDS = new LeagueDataSource(this);
        logoDS = new ImageDataSource(this);

        initTeamsListView();
        initLeaguesListView();

        FloatingActionButton fab_create_league = findViewById(R.id.fab_create_league);
        fab_create_league.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_group_white_24dp, getTheme()));
        FloatingActionButton fab_create_team = findViewById(R.id.fab_create_team);
        fab_create_team.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_accessibility_new_white_24dp, getTheme()));

        // These help views must be found before updateTeamList or updateLeagueList runs; both are
        // first called from onResume, which comes after this point.
        tv_help_instructions_create_team = findViewById(R.id.tv_help_instruction_create_team);
        tv_help_instructions_create_league = findViewById(R.id.tv_help_instruction_create_league);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_manage, menu);

        // Exactly one of the show/hide items is visible at a time, chosen by the current flag.
        MenuItem showArchive = menu.findItem(R.id.show_archive);
        showArchive.setVisible(!showArchivedTeams);

        MenuItem hideArchive = menu.findItem(R.id.hide_archive);
        hideArchive.setVisible(showArchivedTeams);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes the activity on the Up button and returns false without touching the
            // archive flag.
            finish();
            return false;
        }



        if (item.getItemId() == R.id.show_archive) {
            showArchivedTeams = true;
            // invalidateOptionsMenu makes onCreateOptionsMenu run again, which swaps the visible
            // show/hide item to match the new flag.
            invalidateOptionsMenu();
            updateTeamList();
        } else if (item.getItemId() == R.id.hide_archive) {
            showArchivedTeams = false;
            invalidateOptionsMenu();
            updateTeamList();
        }

        return true;
    }

    @Override
    protected void onPause() {
        // Every data source is closed here and reopened in onResume, so database access is paired
        // with the foreground lifecycle.
        teamDS.close();
        playerDS.close();
        leagueDS.close();
        logoDS.close();
        super.onPause();

    }

    @Override
    protected void onResume() {
        teamDS.open();
        playerDS.open();
        leagueDS.open();
        logoDS.open();

        // Resetting the flag and refreshing the menu keeps the menu items in step with the team
        // list loaded just below.
        showArchivedTeams = false;
        invalidateOptionsMenu();
        updateTeamList();
        updateLeagueList();
        // Both lists are loaded from the newly opened sources before super.onResume is called.
        super.onResume();
    }

    // </editor-fold>

    // </editor-fold>
}
