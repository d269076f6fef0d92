/*
 * Lets the user set up an existing game: home and away teams, an optional league that filters the
 * team lists, which side is "my team", the period count and length, and the game's contractor and
 * location. onCreate binds the views and the spinner listeners. onResume opens the data sources,
 * loads the game named in the intent extras with its two teams, and fills the spinners and fields.
 * onPause writes the on-screen choices back into the game, mirrors it to Firestore, stores
 * defaults in Settings and closes the data sources. Spinner entries with negative ids are not real
 * rows; they open add-league or add-team dialogs, which update the shared team and league fields
 * and then refresh the UI.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.League;
import net.soltedex.gasi.statastic.basketball.db.LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.Team2LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.tools.Helper;
import net.soltedex.gasi.statastic.basketball.tools.HelperFirestore;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

public class ActivityNewGameChooseCompetitors extends StatasticBaseActivity {

    private static final String TAG = ActivityNewGameChooseCompetitors.class.getCanonicalName();
    public static final String EXTRADATA_GAMEID = "game_id";
    /**
     * Sentinel ids for the pseudo entries that updateTeamsSpinners adds to both team spinners; the
     * spinner listeners compare against them to open the add-team dialog or jump back to the first
     * entry.
     */
    public static final long META_ADD_TEAM_ID = -100;
    public static final long META_ALL_TEAMS = -101;
    /**
     * Passed to createAddTeamDialog so its OK handler knows whether the new team becomes the home
     * or the away team.
     */
    protected static final int ADD_NEW_HOMETEAM = 0;
    protected static final int ADD_NEW_AWAYTEAM = 1;
    /**
     * Sentinel ids for the pseudo entries that updateLeagueSpinner places first and last in the
     * league spinner.
     */
    public static final long META_LEAGUE_ADD_LEAGUE_ID = -201;
    public static final long META_LEAGUE_ALL_TEAMS_ID = -200;

    private RadioButton rb_my_team_1;
    private RadioButton rb_my_team_2;
    private EditText edt_number_of_periods;
    private EditText edt_period_duration_minutes;
    private SwitchCompat sw_includeGameInSaisonStats;
    private EditText edt_gameContractor;
    private EditText edt_gameLocation;
    /**
     * Loaded in onResume from the id in the intent extras; updateData and setSelectedLeague write
     * into it.
     */
    private Game _game;

    // the db layer used in this activity
    private GameDataSource _gameDS = null;
    private TeamDataSource _teamDS = null;
    /**
     * Null means no league filter; otherwise it limits the team spinners and decides which teams
     * get added to the league.
     */
    private League _selectedLeague;
    private LeagueDataSource _leagueDS = null;
    private PlayerDataSource _playerDS = null;
    private Team2LeagueDataSource _team2leagueDS = null;

    // other stuff
    private Team _homeTeam = null;
    private Team _awayTeam = null;

    private Spinner spinner_home_team = null;
    private Spinner spinner_away_team = null;
    private Spinner sp_league;

    private View includeJerseyColorChooser1;

    private View includeJerseyColorChooser2;

    private TextView lbl_hometeam_x_will_be_added_to_league;
    private TextView lbl_awayteam_x_will_be_added_to_league;
    private FirebaseFirestore _firestoreDb;

    /**
     * Creates a team through Helper with no name argument and opens ActivityTeamsetup for it
     * outside the game-setup flow; when this screen resumes, updateUI reloads the spinners, so the
     * new team shows up.
     */
    private void addNewTeam() {
        Team newTeam = Helper.createTeam(getResources(), _teamDS, _playerDS);

        // Call the TeamSetup activity to fill in the team's details
        Intent intent = new Intent(ActivityNewGameChooseCompetitors.this, ActivityTeamsetup.class);
        intent.putExtra("team_id", newTeam.getId());
        intent.putExtra("processingNewGameSetup", false);
        startActivity(intent);
    }

    /**
     * Called only after inputdataValid passed, so both teams are set. Each team missing from the
     * selected league is linked to it and reported with its own toast; teams already in the league
     * are left alone.
     */
    private void addTeamsToLeagueIfNeeded() {
        if (_selectedLeague != null) {
            // Add teams to selected league, if they're not already there
            if (!_team2leagueDS.isTeamInLeague(_homeTeam.getId(), _selectedLeague.getId())) {
                _team2leagueDS.addTeam2League(_homeTeam.getId(), _selectedLeague.getId());
                toast(String.format(getString(R.string.team_x_added_to_league_y), _homeTeam.getName(), _selectedLeague.getName()));
            }
            if (!_team2leagueDS.isTeamInLeague(_awayTeam.getId(), _selectedLeague.getId())) {
                _team2leagueDS.addTeam2League(_awayTeam.getId(), _selectedLeague.getId());
                toast(String.format(getString(R.string.team_x_added_to_league_y), _awayTeam.getName(), _selectedLeague.getName()));
            }
        }
    }

    /**
     * OK creates a league with the typed name, selects it and rebuilds the UI. Cancel also
     * rebuilds the UI, which replaces the league adapter, so the spinner no longer rests on the
     * add-league entry.
     */
    private Dialog createAddLeagueDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getResources().getString(R.string.dialog_newleague_title));
        alert.setMessage(getResources().getString(R.string.dialog_newleague_hint));

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setHint(R.string.entry_name);
        input.setSingleLine();
        alert.setView(input);

        // onClick handlers
        alert.setPositiveButton(getString(android.R.string.ok), (dialog, whichButton) -> {
            String newLeagueName = input.getText().toString();
            League newLeague = _leagueDS.createLeague(newLeagueName);
            toast(getString(R.string.league_x_was_added, newLeague.getName()));
            // The league must be selected before updateUI, so that updateLeagueSpinner finds it
            // with indexOf and sets the spinner to it.
            setSelectedLeague(newLeague);
            this.updateUI();
        });

        alert.setNegativeButton(getString(android.R.string.cancel), (dialog, whichButton) -> {
            this.updateUI();
        });

        return alert.create();
    }

    /**
     * A team created here is linked at once to the selected league, if there is one, and then
     * becomes the team of the side given by calledFrom.
     */
    private Dialog createAddTeamDialog(int calledFrom) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getResources().getString(R.string.dialog_newteam_title));
        alert.setMessage(getResources().getString(R.string.dialog_newteam_hint));

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setHint(R.string.hint_enter_teamname);
        input.setSingleLine();
        alert.setView(input);

        // onClick handlers
        alert.setPositiveButton(getString(android.R.string.ok), (dialog, whichButton) -> {
            String newTeamName = input.getText().toString();
            Team newTeam = Helper.createTeam(getResources(), _teamDS, _playerDS, newTeamName);
            Log.d("Dialog", "New team's name: " + newTeam.getName());
            if (_selectedLeague != null) {
                _team2leagueDS.addTeam2League(newTeam.getId(), _selectedLeague.getId());
                toast(getString(R.string.added_to_league, _selectedLeague.getName()));
            }
            // For example, a dialog opened from the away spinner passes ADD_NEW_AWAYTEAM, so only
            // _awayTeam is replaced; updateUI then selects the new team in that spinner.
            if (calledFrom == ADD_NEW_HOMETEAM)
                _homeTeam = newTeam;
            if (calledFrom == ADD_NEW_AWAYTEAM)
                _awayTeam = newTeam;
            this.updateUI();
        });

        alert.setNegativeButton(getString(android.R.string.cancel), (dialog, whichButton) -> {
            this.updateUI();
        });

        return alert.create();
    }

    /**
     * Any selection also rebuilds the team spinners and hints. Choosing the add-league entry
     * leaves _selectedLeague as it is and only shows the dialog; the dialog's buttons rebuild the
     * UI afterwards.
     */
    private void createLeagueSpinner() {
        sp_league = findViewById(R.id.sp_league);
        sp_league.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                League selectedLeague = (League) sp_league.getSelectedItem();
                if (selectedLeague.getId() == META_LEAGUE_ALL_TEAMS_ID) {// Any League
                    setSelectedLeague(null);
                } else if (selectedLeague.getId() == META_LEAGUE_ADD_LEAGUE_ID) {     // ADD LEAGUE
                    // add league
                    createAddLeagueDialog().show();
                } else {
                    setSelectedLeague(selectedLeague);
                }
                updateTeamsSpinners();
                updateTeamNotInLeagueHints();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which shows a snackbar. Period count,
     * then period length, must parse as positive integers, and the two teams must differ. For
     * example, "0" periods fails the <= 0 test, and "abc" throws NumberFormatException, which is
     * caught and shown as a number-expected message.
     */
    private boolean inputdataValid() {
        try {
            if (Integer.parseInt(edt_number_of_periods.getText().toString()) <= 0) {
                snackBar(getString(R.string.nonnegative_nr_games));
                edt_number_of_periods.requestFocus();
                return false;
            }
        } catch (Exception e) {
            snackBar(getString(R.string.number_expected));
            edt_number_of_periods.requestFocus();
            return false;
        }
        try {
            if (Integer.parseInt(edt_period_duration_minutes.getText().toString()) <= 0) {
                snackBar(getString(R.string.nonnegative_nr_games));
                return false;
            }
        } catch (Exception e) {
            snackBar(getString(R.string.nonnegative_nr_games));
            edt_period_duration_minutes.requestFocus();
            return false;
        }
        // Teams are compared by id, so picking the same team in both spinners is rejected.
        if (_homeTeam.getId() == _awayTeam.getId()) {
            snackBar(getString(R.string.home_team_must_not_equal_to_away_team));
            edt_period_duration_minutes.requestFocus();
            return false;
        }
        else
            return true;
    }

    /**
     * The id is boxed so that an intent with no extras bundle yields null; in that case the error
     * is logged and the screen closes before any data-source lookup.
     */
    private void loadGameFromDB() {
        // Now try to find the game the id of which was passed to this activity by parameters.
        Bundle extras = getIntent().getExtras();
        Long extra_gameID = extras != null ? extras.getLong(EXTRADATA_GAMEID) : null;
        if (extra_gameID == null) {
            Log.e(TAG, "game_ID is null !?");
            snackBar("Something stranged happened. Please contact the app developers if this problem persists!");
            finish();
            return;
        }
        _game = _gameDS.getGameByID(extra_gameID);
        _homeTeam = _teamDS.getTeamByID(_game.getHomeTeamId());
        _awayTeam = _teamDS.getTeamByID(_game.getAwayTeamId());
        // The game and its teams are pushed to Firestore on every resume, as well as on pause.
        HelperFirestore.updateGame(_firestoreDb, _game, _homeTeam, _awayTeam);
    }

    /**
     * Keeps the last period count, period length and contractor in Settings.
     */
    private void savePreferences(int nrOfPeriods, int minutesOfPeriod, String gameContractor) {
        Settings.setNumberOfPeriods(this, nrOfPeriods);
        Settings.setMinutesPerPeriod(this, minutesOfPeriod);
        Settings.setLastGameContractor(this, gameContractor);
    }

    /**
     * When both a league and a game exist, the game takes the league's default number of players
     * on the field. Clearing the league leaves that value as it is.
     */
    private void setSelectedLeague(League league) {
        _selectedLeague = league;
        if (league != null && _game != null) {
            _game.setDefaultNrOfPlayersOnField(league.getDefaultNrOfPlayersOnField());
        }
    }

    /**
     * Copies every input into _game and saves it through _gameDS. Invalid numbers fall back to
     * defaults rather than failing. For example, "-3" periods is not > 0, so the count stays 1;
     * "abc" minutes throws, shows a snackbar and keeps 10.
     */
    private void updateData() {
        _game.setHomeTeamId(_homeTeam.getId());
        _game.setAwayTeamId(_awayTeam.getId());
        _game.setIncludeInSaisonStats(sw_includeGameInSaisonStats.isChecked());
        int numberOfPeriod = 1;
        try {
            int val = Integer.parseInt(edt_number_of_periods.getText().toString());
            numberOfPeriod = val > 0 ? val : numberOfPeriod;
        } catch (Exception e) {
            snackBar(getString(R.string.number_expected));
        }

        int minutesPerPeriod = 10;
        try {
            int val = Integer.parseInt(edt_period_duration_minutes.getText().toString());
            minutesPerPeriod = val > 0 ? val : minutesPerPeriod;
        } catch (Exception e) {
            snackBar(getString(R.string.nonnegative_nr_games));
        }

        // The home team counts as "my team" only when the first radio button is checked; in every
        // other case the away team is used.
        Team myTeam = rb_my_team_1.isChecked() ? _homeTeam : _awayTeam;
        _game.setMyTeamId(myTeam.getId());
        _game.setPeriodCount(numberOfPeriod);
        // Stored in seconds: 12 minutes becomes 720.
        _game.setPeriodDurationSeconds(minutesPerPeriod * 60);
        _game.setContractor(edt_gameContractor.getText().toString());
        _game.setLocation(edt_gameLocation.getText().toString());

        _gameDS.updateGame(_game);
    }

    /**
     * The add-team pseudo entry has no colors, so it is skipped. For a real team, the label is
     * cleared and Helper maps the team's primary and secondary colors to the shirt and overlay
     * drawables.
     */
    private void updateJerseyColorInclude(View v, Team jerseyTeam) {
        if (jerseyTeam.getId() == META_ADD_TEAM_ID) return;

        ((TextView) v.findViewById(R.id.tv_jersey_colors)).setText("");

        ImageView ivShirt = v.findViewById(R.id.color_main);
        ImageView ivOverlay = v.findViewById(R.id.color_overlay);

        int mainDrawableId = Helper.getJerseyMainDrawableID(jerseyTeam.getPrimaryColor());
        int overlayDrawableId = Helper.getJerseyOverlayDrawableID(jerseyTeam.getSecondaryColor());

        ivShirt.setImageDrawable(ResourcesCompat.getDrawable(getResources(), mainDrawableId, this.getTheme()));
        ivOverlay.setImageDrawable(ResourcesCompat.getDrawable(getResources(), overlayDrawableId, this.getTheme()));
    }

    /**
     * List order is "all leagues" first, then every stored league, then "add league" last; the
     * sentinel ids tell the listener which of these was picked.
     */
    private void updateLeagueSpinner() {
        League pseudoLeague = new League();
        pseudoLeague.setId(META_LEAGUE_ALL_TEAMS_ID);
        pseudoLeague.setName(getString(R.string.all_leagues));
        League addLeague = new League();
        addLeague.setId(META_LEAGUE_ADD_LEAGUE_ID);
        addLeague.setName(getString(R.string.add_team_to_league));
        final List<League> leagues = new ArrayList<League>();
        leagues.add(pseudoLeague);
        leagues.addAll(_leagueDS.getAllLeagues());
        leagues.add(addLeague);

        LeagueListAdapter dataAdapter = new LeagueListAdapter(leagues, this);
        sp_league.setAdapter(dataAdapter);
        // Restores the current league after the adapter is replaced. With no league set, no
        // selection is made here.
        if (_selectedLeague != null) {
            int localLeagueIndex = leagues.indexOf(_selectedLeague);
            if (localLeagueIndex >= 0)
                sp_league.setSelection(localLeagueIndex, true);
            else Log.e(TAG, "New league not found");
        }
    }

    /**
     * The duration is shown in whole minutes by integer division: 600 seconds shows 10, and 630
     * also shows 10.
     */
    private void updateOptionsEdittexts() {
        edt_number_of_periods.setText(String.format("%d", _game.getPeriodCount()));
        edt_period_duration_minutes.setText(String.format("%d", _game.getPeriodDurationSeconds() / 60));
        edt_gameContractor.setText(_game.getContractor());
        edt_gameLocation.setText(_game.getLocation());
    }

    /**
     * A label is shown only when a league is chosen and that team is not yet in it, which tells
     * the user that going to the next step will add it. Without a league, both labels are hidden.
     */
    private void updateTeamNotInLeagueHints() {
        if (_selectedLeague != null) {
            if (_homeTeam != null) {
                this.lbl_hometeam_x_will_be_added_to_league.setText(getString(R.string.hometeam_will_be_added_to_league, _homeTeam.getName(), _selectedLeague.getName()));
                this.lbl_hometeam_x_will_be_added_to_league.setVisibility(_team2leagueDS.isTeamInLeague(_homeTeam.getId(), _selectedLeague.getId()) ? View.GONE : View.VISIBLE);
            }
            if (_awayTeam != null) {
                this.lbl_awayteam_x_will_be_added_to_league.setText(getString(R.string.hometeam_will_be_added_to_league, _awayTeam.getName(), _selectedLeague.getName()));
                this.lbl_awayteam_x_will_be_added_to_league.setVisibility(_team2leagueDS.isTeamInLeague(_awayTeam.getId(), _selectedLeague.getId()) ? View.GONE : View.VISIBLE);
            }
        } else {
            this.lbl_hometeam_x_will_be_added_to_league.setVisibility(View.GONE);
            this.lbl_awayteam_x_will_be_added_to_league.setVisibility(View.GONE);
        }
    }

    /**
     * The league spinner is rebuilt first, then the team spinners, because the team lists depend
     * on _selectedLeague. Both teams must be set before this runs, since the jersey update reads
     * their ids.
     */
    private void updateUI() {
        updateLeagueSpinner();
        updateTeamsSpinners();
        updateTeamNotInLeagueHints();
        updateJerseyColorInclude(this.includeJerseyColorChooser1, _homeTeam);
        updateJerseyColorInclude(this.includeJerseyColorChooser2, _awayTeam);
    }

    // Add entries to Spinners
    public void createTeamsSpinners() {
        // initialize the Spinners and link them to the dataadapters
        spinner_home_team = findViewById(R.id.spinner_home_team);
        // The add-team entry opens the dialog and leaves _homeTeam unchanged until OK is pressed.
        // The "all teams" entry acts only as a divider and sends the spinner back to index 0. Any
        // real team becomes the home team and redraws its jersey.
        spinner_home_team.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Team selectedTeam = (Team) spinner_home_team.getSelectedItem();
                if (selectedTeam.getId() == META_ADD_TEAM_ID) {     // ADD TEAM
                    // add team
                    createAddTeamDialog(ADD_NEW_HOMETEAM).show();
                } else if (selectedTeam.getId() == META_ALL_TEAMS) {// Any Team
                    // Index 0 is the first team of the selected league when that league has teams,
                    // or else the first team in the full list.
                    spinner_home_team.setSelection(0);
                } else {
                    //setting the home team
                    _homeTeam = selectedTeam;
                    updateJerseyColorInclude(includeJerseyColorChooser1, _homeTeam);
                }
                updateTeamNotInLeagueHints();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_away_team = findViewById(R.id.spinner_away_team);
        // Same handling as the home spinner, but for the away side and its jersey view.
        spinner_away_team.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Team selectedTeam = (Team) spinner_away_team.getSelectedItem();
                if (selectedTeam.getId() == META_ADD_TEAM_ID) {     // ADD TEAM
                    // add team
                    createAddTeamDialog(ADD_NEW_AWAYTEAM).show();
                } else if (selectedTeam.getId() == META_ALL_TEAMS) { // Any Team
                    spinner_away_team.setSelection(0);
                } else {
                    _awayTeam = selectedTeam;
                    updateJerseyColorInclude(includeJerseyColorChooser2, _awayTeam);
                }
                updateTeamNotInLeagueHints();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });
    }

    /**
     * The view id picks the team whose colors are edited; any other view starts the color activity
     * without a team id.
     */
    public void handleChangeTeamColors(View view) {
        Intent intent = new Intent(this, ActivityJerseyColor.class);
        if (view.getId() == R.id.link_jersey_edit_1)
            intent.putExtra(ActivityJerseyColor.EXTRADATA_TEAMID, _homeTeam.getId());
        else if (view.getId() == R.id.link_jersey_edit_2)
            intent.putExtra(ActivityJerseyColor.EXTRADATA_TEAMID, _awayTeam.getId());
        startActivity(intent);
    }
    /**
     * After validation, the chosen teams are linked to the league, and team setup starts for "my
     * team" with the game id and processingNewGameSetup set to true. finish() then leads to
     * onPause, which writes the current inputs into the game.
     */
    public void handleNextStepChooseHomePlayers(View view) {
        if (inputdataValid()) {
            addTeamsToLeagueIfNeeded();

            // Now call the team setup activity
            Intent intent = new Intent(ActivityNewGameChooseCompetitors.this, ActivityTeamsetup.class);
            // Pass primary key of game to the next Activity
            // to identify the game to be updated
            Bundle bundle = new Bundle();
            // If ActivityTeamsetup is already in the back stack, the activities above it are
            // cleared and that instance is brought to the front.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            long id = rb_my_team_1.isChecked() ? _homeTeam.getId() : _awayTeam.getId();
            bundle.putLong("team_id", id);
            bundle.putBoolean("processingNewGameSetup", true);
            bundle.putLong(ActivityNewGameChooseCompetitors.EXTRADATA_GAMEID, _game.getId());
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newgame_choose_competitors);

        // The data sources are only built here; onResume opens them and onPause closes them.
        _playerDS = new PlayerDataSource(this);
        _teamDS = new TeamDataSource(this);
        _gameDS = new GameDataSource(this);
        _leagueDS = new LeagueDataSource(this);
        _team2leagueDS = new Team2LeagueDataSource(this);

        // This only binds the spinners and their listeners; their adapters are filled later in
        // onResume through updateUI.
        createTeamsSpinners();

        rb_my_team_1 = findViewById(R.id.rb_myteam_1);
        // Each listener unchecks the other button when its own button becomes checked, so at most
        // one side is "my team".
        rb_my_team_1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) rb_my_team_2.setChecked(false);
        });
        rb_my_team_2 = findViewById(R.id.rb_myteam_2);
        rb_my_team_2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) rb_my_team_1.setChecked(false);
        });
        this.includeJerseyColorChooser1 = findViewById(R.id.include_jersey_colors_1);
        this.includeJerseyColorChooser2 = findViewById(R.id.include_jersey_colors_2);

        edt_number_of_periods = findViewById(R.id.edt_numberof_periods);
        edt_period_duration_minutes = findViewById(R.id.edt_period_duration_value);
        sw_includeGameInSaisonStats = findViewById(R.id.sw_includeGameInSaison);
        edt_gameContractor = findViewById(R.id.edt_game_contractor);
        edt_gameLocation = findViewById(R.id.edt_game_location);
        lbl_hometeam_x_will_be_added_to_league = findViewById(R.id.lbl_hometeam_x_will_be_added_to_league);
        lbl_awayteam_x_will_be_added_to_league = findViewById(R.id.lbl_awayteam_x_will_be_added_to_league);
        // Bound last, because its listener reads the team spinners and the hint labels, which are
        // all assigned above.
        createLeagueSpinner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_new_game, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_add_new_team) {
            // Returns false after handling the add-new-team item.
            addNewTeam();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        updateData();
        // Only with a loaded game: the game is mirrored to Firestore, its stored period values
        // (duration converted back to minutes) and contractor are saved as defaults, and all five
        // data sources are closed.
        if (_game != null) {
            HelperFirestore.updateGame(_firestoreDb, _game, _homeTeam, _awayTeam);
            savePreferences(_game.getPeriodCount(), _game.getPeriodDurationSeconds() / 60, _game.getContractor());
            _gameDS.close();
            _teamDS.close();
            _playerDS.close();
            _leagueDS.close();
            _team2leagueDS.close();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Fetched here because loadGameFromDB, called below, passes it to HelperFirestore.
        _firestoreDb = FirebaseFirestore.getInstance();
        _gameDS.open();
        _teamDS.open();
        _playerDS.open();
        _leagueDS.open();
        _team2leagueDS.open();

        // The data sources must be open before the game loads, and the game must load first so
        // that updateUI has both teams to select and draw.
        loadGameFromDB();
        updateUI();
        // Only here, so the team and league dialogs keep the option values typed meanwhile.
        updateOptionsEdittexts();
        super.onResume();
    }

    // The team spinner is filled according to the league chosen.
    // If set to "Any league", all teams found in teams-table will be listed.
    public void updateTeamsSpinners() {
        // For example, a league with teams A and B, plus another team C, gives [A, B, all teams,
        // C, add team]. With no league, or a league with no teams, the list is every team followed
        // by add team. removeAll uses Team.equals, so no team appears twice.
        Team pseudoTeam = new Team();
        pseudoTeam.setId(META_ADD_TEAM_ID);
        pseudoTeam.setName(getResources().getString(R.string.add_team));
        Team pseudoTeam2 = new Team();
        pseudoTeam2.setId(META_ALL_TEAMS);
        pseudoTeam2.setName(getResources().getString(R.string.all_teams));

        List<Team> allTeams = new ArrayList<>();
        List<Team> allTeamsFromLeague = new ArrayList<>();
        // only show teams from selected league (if any league has chosen)
        if (_selectedLeague != null) {
            allTeamsFromLeague.addAll(_teamDS.getTeamsOfLeague(_selectedLeague.getId()));
            if (allTeamsFromLeague.size() > 0) {
                allTeams.addAll(allTeamsFromLeague);
                allTeams.add(pseudoTeam2);
            }
        }
        List<Team> localAllTeams = _teamDS.getAllTeams(false);
        localAllTeams.removeAll(allTeamsFromLeague);
        allTeams.addAll(localAllTeams);
        allTeams.add(pseudoTeam);

        // Each spinner gets its own adapter over the same list, so each can have its own
        // selection.
        TeamListAdapter dataAdapterA = new TeamListAdapter(allTeams, this);
        spinner_home_team.setAdapter(dataAdapterA);
        TeamListAdapter dataAdapterB = new TeamListAdapter(allTeams, this);
        spinner_away_team.setAdapter(dataAdapterB);

        // getPosition finds the current team in the new list. If it is not found (-1), the spinner
        // keeps its default entry while _homeTeam stays unchanged.
        if (_homeTeam != null) {
            int index = dataAdapterA.getPosition(_homeTeam);
            if (index >= 0) spinner_home_team.setSelection(index, true);
        }
        if (_awayTeam != null) {
            int index = dataAdapterB.getPosition(_awayTeam);
            if (index >= 0) spinner_away_team.setSelection(index, true);
        }
    }
}
