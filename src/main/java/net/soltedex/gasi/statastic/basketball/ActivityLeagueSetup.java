package net.soltedex.gasi.statastic.basketball;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.db.League;
import net.soltedex.gasi.statastic.basketball.db.LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.Team2LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.tools.Helper;

public class ActivityLeagueSetup extends StatasticBaseActivity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener
{
  private static final String TAG = ActivityLeagueSetup.class.getName();
  public static final String EXTRADATA_LEAGUEID = "league_id";

  private LeagueDataSource leagueDS = null;
  private TeamDataSource teamDS = null;
  private Team2LeagueDataSource team2leagueDS = null;
  private League league = null;

  private EditText edt_leaguename;
  private EditText edt_defaultNumberOfActivePlayers;
  private ListView listView;
  private TextView tv_help_instructions_add_team_to_league;

  // -----------------------------------------------------------------------------------

  /**
   * Eine vorhandene Mannschaft der Liga hinzufügen. Dafür ist ein Spinner mit allen Mannschaften nötig.
   * Die Mannschaften, die schon zur Liga gehören, sollen nicht angezeigt werden
   */
  private void addTeamToLeague()
  {
    Dialog dlg = createSelectTeamToAdd2LeagueDialog();
    // Null when the data sources have not been created yet, i.e. before onCreate; then nothing is
    // shown.
    if( dlg == null )
      return;

    dlg.show();
  }

  private void deleteLeague()
  {
    String title = getResources().getString(R.string.delete_league);
    String message = getResources().getString(R.string.really_delete);
    String button_yes = getString(android.R.string.yes);
    String button_no = getString(android.R.string.no);

    // Both buttons use this listener; only the positive button deletes.
    DialogInterface.OnClickListener dialog_click_listener = (dialog, selButton) -> {
        if( selButton == DialogInterface.BUTTON_POSITIVE )
        {
          // chosen league will be removed from database
          leagueDS.deleteLeague(league.getId());
          toast(getString(R.string.league_deleted));
          // finish() triggers onPause, which still runs updateData on the league object.
          finish();
        }
    };

    new AlertDialog.Builder(ActivityLeagueSetup.this).setIcon(R.drawable.ic_warning_red_24dp).setTitle(title + " " + league.getName() + "?").setMessage(message)
        .setPositiveButton(button_yes, dialog_click_listener).setNegativeButton(button_no, dialog_click_listener).show();
  }

  /**
   * Dialog zur Auswahl einer Mannschaft, die zur Liga hinzugefügt wird
   */
  private AlertDialog createSelectTeamToAdd2LeagueDialog()
  {
    if( teamDS == null || leagueDS == null || team2leagueDS == null )
      return null;

    LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.select_team_from_list, null);
    final Spinner sp = layout.findViewById(R.id.spinner_select_team_to_add_to_league);

    // Liste aller Mannschaften, die nicht zu dieser Liga gehören
    final List<Team> teamsWithoutLeague = new ArrayList<Team>();

    // alle Teams
    List<Team> allTeamsList = teamDS.getAllTeams(false);

    // Teams in der selektierten Liga
    List<Team> teamsInSelectedLeague = teamDS.getTeamsOfLeague(league.getId());

    // Liste der Teams, die NICHT in der selektierten Liga drin sind... dh all - liga
    for( Team t : allTeamsList )
      if( !teamsInSelectedLeague.contains(t) )
        teamsWithoutLeague.add(t);

    final TeamListAdapter teamListAdapter = new TeamListAdapter(teamsWithoutLeague, this);
    sp.setAdapter(teamListAdapter);

    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLeagueSetup.this);
    builder.setTitle(R.string.are_you_sure_to_add_team_to_league);

    builder.setView(layout);

    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
        if( sp.getSelectedItemPosition() == Spinner.INVALID_POSITION )
        {
          return;
        }

        // The adapter was built from teamsWithoutLeague, so spinner positions index that list
        // directly.
        Team selectedTeam = teamsWithoutLeague.get(sp.getSelectedItemPosition());

        // Mannschaft ist in DB in der Tabelle "team2league" hinzufügen
        team2leagueDS.addTeam2League(selectedTeam.getId(), league.getId());
        updateTeamList();
    });
    // The list is not refreshed here. onResume reloads the league and its teams after
    // ActivityTeamsetup returns, so the new team shows up then.
    builder.setNeutralButton(R.string.btn_label_create_new_team_for_league, (dialog, which) -> {
        // create a new Team; and open TeamSetup to edit the team's data
        PlayerDataSource playerDS = new PlayerDataSource(this);
        playerDS.open();
        // new team is added to the team list automatically by this function
        Team new_team = Helper.createTeam(getResources(), teamDS, playerDS);
        playerDS.close();

        // new team has to be inserted into this league
        team2leagueDS.addTeam2League(new_team.getId(), league.getId());

        // BUT: the team list is NOT refreshed! only in onResume
        // open the new team's setup
        Intent intent = new Intent(ActivityLeagueSetup.this, ActivityTeamsetup.class);
        intent.putExtra("team_id", new_team.getId());
        startActivity(intent);
    });
    builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
    });

    return builder.create();
  }

  /**
   * Daten mit der Datenbank synchronisieren
   */
  private void updateData()
  {
    // Special characters are removed first. A name that is empty or only whitespace is replaced by
    // the default championship name. Otherwise the untrimmed name is stored.
    final String league_name = Helper.replaceSpecialChars(edt_leaguename.getText().toString(), "");

    league.setName(league_name.trim().length() == 0 ? getString(R.string.championship_default_name) : league_name);

    final String strEdt_defaultNumberOfActivePlayers = edt_defaultNumberOfActivePlayers.getText().toString().trim();
    final int number_of_saisonplayers_default_value = ctx.getResources().getInteger(R.integer.championship_default_number_of_seasonplayers);

    // An empty field falls back to the integer resource default. Any other text goes to
    // Integer.parseInt; text that is no int, such as a number too large, keeps the stored count.
    try {
      league.setDefaultNrOfPlayersOnField(
          (edt_defaultNumberOfActivePlayers.getText().toString().trim().length() == 0) ? number_of_saisonplayers_default_value : Integer.parseInt(strEdt_defaultNumberOfActivePlayers));
    } catch (NumberFormatException nfe) {
      Log.e(TAG, "invalid number of players on field");
    }

    leagueDS.updateLeague(league);
  }

  /**
   * Aktualisiert nur die Liste der Teams, NICHT das übergeordnete Layout
   */
  private void updateTeamList()
  {
    List<Team> list = teamDS.getTeamsOfLeague(league.getId());
    // An empty league hides the list and shows the help text instead. Otherwise a fresh adapter
    // replaces the old one.
    if( list.size() > 0 )
    {
      listView.setAdapter(new TeamListAdapter(list, this));

      // ListView anzeigen und ggf. den Hilfetext verstecken
      listView.setVisibility(View.VISIBLE);
      tv_help_instructions_add_team_to_league.setVisibility(View.GONE);
    }
    else
    {
      listView.setVisibility(View.GONE);
      tv_help_instructions_add_team_to_league.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Liga-Daten in den Eingabefeldern anzeigen
   */
  private void updateUI()
  {
    // Shows the name trimmed, so surrounding spaces in the stored name are not carried back into
    // the field.
    edt_leaguename.setText(league.getName().trim());
    edt_defaultNumberOfActivePlayers.setText(String.valueOf(league.getDefaultNrOfPlayersOnField()));
    updateTeamList();
  }

  public void onClickAddTeam(View view)
  {
    addTeamToLeague();
  }

  public void onClickClearLeaguename(View view)
  {
    edt_leaguename.setText("");
    // A blank name is stored only in memory; updateData in onPause turns it into the default name.
    league.setName("");
    StatasticApp.showKeyboard(edt_leaguename, this);
  }

  // -----------------------------------------------------------------------------------

  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_leaguesetup);

    // Verbindung zur Datenbank
    leagueDS = new LeagueDataSource(this);

    // Objekt der Team-Tabelle in der Datenbank
    teamDS = new TeamDataSource(this);

    // Verbindung zur Datenbank (Tabelle "team2league")
    team2leagueDS = new Team2LeagueDataSource(this);

    listView = findViewById(R.id.team_list);
    listView.setOnItemClickListener(this);

    // long-press für die Mannschaftsliste
    listView.setLongClickable(true);
    listView.setOnItemLongClickListener(this);

    edt_leaguename = findViewById(R.id.edt_leaguename);

    edt_defaultNumberOfActivePlayers = findViewById(R.id.edt_defaultNumberOfActivePlayers);
    tv_help_instructions_add_team_to_league = findViewById(R.id.tv_help_instructions_add_team_to_league);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.activity_leaguesetup, menu);
    return true;
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
  {
    Log.d("onListItemClick", "pos=" + pos + "; id=" + id);
    Team selectedTeam = (Team) listView.getItemAtPosition(pos);

    Intent intent = new Intent(ActivityLeagueSetup.this, ActivityTeamsetup.class);
    intent.putExtra("team_id", selectedTeam.getId());
    startActivity(intent);
  }

  @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id)
  {
    Log.d("longClick", "pos=" + pos + "; id=" + id);

    Team selectedTeam = (Team) listView.getItemAtPosition(pos);

    DialogInterface.OnClickListener dialog_click_listener = (dialog, selButton) -> {
        if( selButton == DialogInterface.BUTTON_POSITIVE )
        {
          // chosen team will be removed from league
          removeTeamFromLeague(selectedTeam);
        }
    };

    String message = getResources().getString(R.string.really_delete);

    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLeagueSetup.this);
    builder.setIcon(R.drawable.ic_help_red_24dp).setTitle(getString(R.string.remove_team_from_league_header, selectedTeam.getName())).setMessage(message)
        .setPositiveButton(getString(android.R.string.yes), dialog_click_listener).setNegativeButton(getString(android.R.string.no), dialog_click_listener).show();

    return true; // return true, because this "consumes" the long-click; it will not execute "onItemClick"
  }

  /**
   * Click Listener on the ActionBar buttons (Home/Up Button)
   */
  @Override public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    switch( id )
    {
      // Returns false right after showing the confirmation; the delete itself happens in the
      // dialog listener.
      case R.id.action_bar_leaguesetup_delete_league:
        deleteLeague();
        return false;
      case android.R.id.home:
        // Home: Don't create a new activity, just return to the parent activity
        finish();
        return false; // return false to stop propagation
    }
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onPause()
  {
    // Must run before the data sources close, because it writes the edited fields through
    // leagueDS. It runs every time the activity leaves the foreground.
    updateData();

    leagueDS.close();
    teamDS.close();
    team2leagueDS.close();
    super.onPause();
  }

  @Override protected void onResume()
  {
    /*
     * Verbindung zu den Datenbanken herstellen, UI aktualisieren
     */
    leagueDS.open();
    teamDS.open();
    team2leagueDS.open();

    // get EXTRA_LEAGUEID from the parent activity
    long leagueID = -1;
    Intent intent = getIntent();
    if( intent != null && intent.getExtras() != null )
      leagueID = intent.getExtras().getLong(EXTRADATA_LEAGUEID, -1);

    league = leagueDS.getLeagueByID(leagueID);

    updateUI();

    super.onResume();
  }

  /**
   * removes the given team from the currently loaded league
   */
  public void removeTeamFromLeague(Team selectedTeam)
  {
    team2leagueDS.removeTeamFromLeague(selectedTeam.getId(), league.getId());
    // Liste wird neu geladen
    updateTeamList();
    Log.d(TAG, "Removed team from league");
  }

}
