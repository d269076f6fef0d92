/*
 * Lets the user move a game to another period, adjust the clock within it, and edit game settings:
 * period count and length, contractor, location, creation date, own team, league and season-stats
 * inclusion. All of these live on one Game that is loaded by the id in the intent extra. onResume
 * opens the four data sources, loads the game, derives the 1-based target period toPeriod and
 * fills every view through updateUI. onPause writes the edited fields back, saves the game, links
 * both teams to the chosen league and then closes the sources, so the two methods must stay
 * paired. Back and the home item both go through onFinishChecks, which commits toPeriod and asks
 * for confirmation on unusual jumps.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.League;
import net.soltedex.gasi.statastic.basketball.db.LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.Team2LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.tools.Helper;
import net.soltedex.gasi.statastic.basketball.tools.Settings;

public class ActivityPeriodHandling extends StatasticBaseActivity
{

	private TextView           quarterTextview          = null;
	private PeriodPieView      periodPieView            = null;
	private GameDataSource     gameDS                   = null;
	private TeamDataSource     teamDS                   = null;
	private LeagueDataSource   leagueDS                 = null;
	private Team2LeagueDataSource team2leagueDS         = null;

	private EditText edt_number_of_periods;
	private EditText edt_period_duration_minutes;
	private SwitchCompat sw_includeGameInSaisonStats;
	private EditText edt_game_contractor;
	private EditText edt_game_location;
	private Button   btn_game_creation_date;
	private TextView txv_timeInfo;

	private TextView tv_home_team;
	private TextView tv_away_team;
	private RadioButton rb_my_team_1;
	private RadioButton rb_my_team_2;

	private TextView lbl_hometeam_x_will_be_added_to_league;
	private TextView lbl_awayteam_x_will_be_added_to_league;

    private Spinner sp_league;

    /**
     * Target period, 1-based, shown as "toPeriod/periodCount"; it is kept between 1 and the game's
     * period count and is stored back as the 0-based index toPeriod - 1.
     */
    private int toPeriod                  = 0;
	/**
	 * Period count and duration as loaded from the database, used as fallbacks when the edit
	 * fields are left empty or zero.
	 */
	private int initialPeriodCount;
	private int initialPeriodDurationMinutes;

	private Game game;
	private Team hometeam;
	private Team awayteam;
	private League selectedLeague;

    public static final String EXTRADATA_GAMEID = "game_id";
	private static final String TAG = ActivityPeriodHandling.class.getCanonicalName();

	/**
	 * add teams to league if new league is selected
	 */
	private void addTeamsToLeagueIfNeeded()
	{
		// With no league chosen nothing is linked; otherwise each team missing from the league is
		// added and a toast reports it, so teams already in it are not added twice.
		if(null != selectedLeague)
		{
			if (!team2leagueDS.isTeamInLeague(hometeam.getId(), selectedLeague.getId()))
			{
				team2leagueDS.addTeam2League(hometeam.getId(), selectedLeague.getId());
				toast(String.format(getString(R.string.team_was_added_to_league), hometeam.getName(), selectedLeague.getName()));
			}

			if (!team2leagueDS.isTeamInLeague(awayteam.getId(), selectedLeague.getId()))
			{
				team2leagueDS.addTeam2League(awayteam.getId(), selectedLeague.getId());
				toast(String.format(getString(R.string.team_was_added_to_league), awayteam.getName(), selectedLeague.getName()));
			}
		}
	}

	/**
	 * Runs when the field loses focus and restores the loaded count when the text is empty or 0;
	 * setting the text fires the TextWatcher, which then pushes that count into the game.
	 */
	private void checkPeriodCount()
	{
		String period_test = edt_number_of_periods.getText().toString();

		if (TextUtils.isEmpty(period_test) || Integer.parseInt(period_test) == 0)
			edt_number_of_periods.setText(String.format("%d", initialPeriodCount));
	}
	/**
	 * Same fallback for the duration field, which has no TextWatcher, so its value reaches the
	 * game only when onPause parses it.
	 */
	private void checkPeriodDuration()
	{
		String duration_test = edt_period_duration_minutes.getText().toString();

		if (TextUtils.isEmpty(duration_test) || Integer.parseInt(duration_test) == 0)
			edt_period_duration_minutes.setText(String.format("%d", initialPeriodDurationMinutes));
	}

	private void createLeagueSpinner()
	{
		sp_league = findViewById(R.id.sp_league_name);
		sp_league.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Setting a league also copies its default number of players on field into the
				// game, via setSelectedLeague, before the add-to-league hints are refreshed.
				League league = (League) sp_league.getSelectedItem();
				// Picking the placeholder entry of updateLeagueSpinner clears the league.
				if (league.getId() == ActivityNewGameChooseCompetitors.META_LEAGUE_ALL_TEAMS_ID)
					setSelectedLeague(null);
				else
					setSelectedLeague(league);
				updateTeamNotInLeagueHints();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	private void decrementCurrentQuarterIndex()
	{
		// Lower bound is period 1; pressing previous on period 1 leaves it unchanged.
		if (toPeriod > 1)
			toPeriod--;
	}

	private void incrementCurrentQuarterIndex()
	{
		// Upper bound is the game's period count, so the next button cannot move past the last
		// regular period.
		if (toPeriod < game.getPeriodCount())
			toPeriod++;
	}

	private void incrementPeriodTime(int seconds)
	{

		// Clamps the elapsed period time to the range 0 up to the length of the running period,
		// using the overtime length when overtime is active. For example, with 600 s per period
		// and 595 s passed, +10 stores 600; with 5 s passed, -10 stores 0.
		int maxPeriodTime;
		if (seconds > 0)
		{
			if(game.isOvertimeActive())
			{
				maxPeriodTime = game.getOvertimePeriodDurationSeconds();
			}
			else
			{
				maxPeriodTime = game.getPeriodDurationSeconds();
			}
			if((game.getPeriodTimePassedSeconds() + seconds) <= maxPeriodTime)
				game.setPeriodTimePassedSeconds(game.getPeriodTimePassedSeconds() + seconds);
			else
				game.setPeriodTimePassedSeconds(maxPeriodTime);
		}
		else
		{
			// Zero seconds also lands here and leaves the time unchanged.
			if((game.getPeriodTimePassedSeconds() + seconds) >= 0)
				game.setPeriodTimePassedSeconds(game.getPeriodTimePassedSeconds() + seconds);
			else
				game.setPeriodTimePassedSeconds(0);
		}
		updatePeriodTime();
	}

	private void updateLeagueSpinner()
	{
		// placeholder entry meaning "no league selected"
		final League pseudoLeague = new League();
		// The placeholder uses the id that onItemSelected tests for, so choosing it means no
		// league rather than a real one.
		pseudoLeague.setId(ActivityNewGameChooseCompetitors.META_LEAGUE_ALL_TEAMS_ID);
		pseudoLeague.setName(this.getString(R.string.active_game_select_league_name));

		final List<League> leagues = new ArrayList<>();
		leagues.add(pseudoLeague);
		// The placeholder is always at position 0, followed by the stored leagues.
		leagues.addAll(leagueDS.getAllLeagues());

		final LeagueListAdapter adapter = new LeagueListAdapter(leagues, this);
		sp_league.setAdapter(adapter);

		if (selectedLeague != null)
		{
			// Reselection depends on League equality between the kept selectedLeague and the
			// freshly loaded list; if no entry matches, the spinner keeps its default position and
			// only an error is logged.
			int index = leagues.indexOf(selectedLeague);
			if (index >= 0)
			{
				sp_league.setSelection(index, true);
			} else
				Log.e(TAG, "New league not found");
		}
	}

	private void loadGameFromDB()
	{
		Bundle extras = getIntent().getExtras();
		if (null != extras)
		{
			// Requires the game id extra; without extras, game and the initial values are not set
			// by this method.
			long gameID = extras.getLong(EXTRADATA_GAMEID);
			game = gameDS.getGameByID(gameID);

			// Stored minutes use integer division, so a duration of 90 s becomes 1 minute here.
			initialPeriodDurationMinutes = game.getPeriodDurationSeconds()/60;
			initialPeriodCount = game.getPeriodCount();
		}
	}

	private void onFinishChecks()
	{
		// Jumps to the same period or the next one are committed at once. Any other jump,
		// backwards or ahead by two or more, first shows a yes/no warning. For example, with
		// current index 1 (period 2), toPeriod 3 saves directly, while 1 or 4 opens the dialog.
		int selectedPeriod = game.getCurrentPeriodIndex() + 1;
		if(Math.abs(toPeriod - selectedPeriod) < 2 && selectedPeriod <= toPeriod)
		{
			game.setCurrentPeriodIndex(toPeriod - 1 );
			gameDS.updateGame(game);
			// finish also leads to onPause, which saves the game again together with the edited
			// fields.
			finish();
		}
		else
		{
			// Yes commits the same way as the direct path; No only closes the dialog and leaves
			// the activity open.
			DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						game.setCurrentPeriodIndex(toPeriod - 1 );
						gameDS.updateGame(game);
						finish();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			};

			final String title = getString(R.string.warning);
			String alertMessage = Helper.getWrongPeriodChangeWarnMessage(selectedPeriod, toPeriod, this);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.triangle_warn)
					.setTitle(title)
					.setMessage(alertMessage)
					.setPositiveButton(getString(android.R.string.yes), dialogClickListener)
					.setNegativeButton(getString(android.R.string.no), dialogClickListener)
					.show();
		}
	}


	private void setSelectedLeague(League newLeague)
	{
		selectedLeague = newLeague;

		// A null league only clears the selection; the game's players-on-field value stays as it
		// was.
		if (newLeague != null && game != null)
			game.setDefaultNrOfPlayersOnField(newLeague.getDefaultNrOfPlayersOnField());
	}

	private void updateMyTeamUI()
	{
		tv_home_team.setText(hometeam.getName());
		tv_away_team.setText(awayteam.getName());
		// Each radio button is checked only when the game's own-team id matches that side.
		rb_my_team_1.setChecked(game.getMyTeamId() == game.getHomeTeamId());
		rb_my_team_2.setChecked(game.getMyTeamId() == game.getAwayTeamId());
	}

	private void updateOptionsEdittexts()
	{
		edt_number_of_periods.setText(String.format("%d", game.getPeriodCount()));
		edt_period_duration_minutes.setText(String.format("%d", game.getPeriodDurationSeconds()/60));
	}

	private void updatePeriodIndex()
	{
		// Shown as the target period over the total, for example "3/4".
		quarterTextview.setText(String.format("%d/%d", toPeriod, game.getPeriodCount()));
		updatePeriodPie();
	}

	private void updatePeriodPie()
	{
		periodPieView.setPeriodGametimePassed(game.getPeriodTimePassedSeconds());
		periodPieView.setCurrentPeriod(toPeriod);
		periodPieView.setPeriodCount(game.getPeriodCount());
	}

	private void updatePeriodTime()
	{
		txv_timeInfo.setText(Helper.getGameTimerText(game));
		updatePeriodPie();
	}

	private void updateTeamNotInLeagueHints()
	{
		// Each hint is visible only while its team is not yet in the selected league, warning that
		// onPause will add it.
		if(null != selectedLeague)
		{
			if (hometeam != null)
			{
				lbl_hometeam_x_will_be_added_to_league.setText(getString(R.string.team_will_be_added_to_league, hometeam.getName(), selectedLeague.getName()));
				lbl_hometeam_x_will_be_added_to_league.setVisibility(team2leagueDS.isTeamInLeague(hometeam.getId(), selectedLeague.getId()) ? View.GONE : View.VISIBLE);
			}

			if (awayteam != null)
			{
				lbl_awayteam_x_will_be_added_to_league.setText(getString(R.string.team_will_be_added_to_league, awayteam.getName(), selectedLeague.getName()));
				lbl_awayteam_x_will_be_added_to_league.setVisibility(team2leagueDS.isTeamInLeague(awayteam.getId(), selectedLeague.getId()) ? View.GONE : View.VISIBLE);
			}
		}
		else
		{
			lbl_hometeam_x_will_be_added_to_league.setVisibility(View.GONE);
			lbl_awayteam_x_will_be_added_to_league.setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws every view from the current game state; it also rebuilds the league spinner each
	 * time.
	 */
	private void updateUI()
	{
		updateLeagueSpinner();
		updatePeriodIndex();
		updateOptionsEdittexts();
		updatePeriodTime();
		updateMyTeamUI();
		sw_includeGameInSaisonStats.setChecked(game.getIncludeInSaisonStats());
		edt_game_contractor.setText(game.getContractor());
		edt_game_location.setText(game.getLocation());
		btn_game_creation_date.setText(game.getCreationDateFormatted());
	}

	public void handlePeriod(View v)
	{
		// Any view other than the next button counts as previous.
		if (v.getId() == R.id.btn_next_quarter)
			incrementCurrentQuarterIndex();
		else
			decrementCurrentQuarterIndex();

		updatePeriodIndex();
		// Changing the period, even when the bound blocked the change, resets the elapsed period
		// time to zero.
		game.setPeriodTimePassedSeconds(0);
		updatePeriodTime();
	}

	public void handleTime(View v)
	{
		int id = v.getId();
		// Maps the four clock buttons to ±1 and ±10 second steps; other ids do nothing.
		if (id == R.id.minus10)
			incrementPeriodTime(-10);
		else if (id == R.id.minus1)
			incrementPeriodTime(-1);
		else if (id == R.id.plus1)
			incrementPeriodTime(1);
		else if (id == R.id.plus10)
			incrementPeriodTime(10);
	}

	@Override
	public void onBackPressed()
	{
		// Back does not close directly; it goes through the same period check as the home button.
		onFinishChecks();
	}

	public void onClickClock(View v)
	{
		Log.d(TAG, "Nothing to do here in this activity!");
	}

	public void onClickGameCreationDate(View v)
	{
		StatasticApp.hideKeyboard(this);

		TimePickerDialog.OnTimeSetListener timePickerDialogListener = (view, hours, minutes) -> {

			// The time step starts from the stored creation date and replaces only hour and
			// minute.
			Calendar cal = Calendar.getInstance();
			cal.setTime(game.getCreationDate());
			cal.set(Calendar.HOUR_OF_DAY, hours);
			cal.set(Calendar.MINUTE, minutes);
			game.setCreationDate(cal.getTime());
			updateUI();
		};

		DatePickerDialog.OnDateSetListener datePickerDialogListener = (view, year, monthOfYear, dayOfMonth) -> {

			// The calendar starts at the current moment, so until the time picker applies a time
			// the creation date carries today's time of day with the chosen date.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			game.setCreationDate(cal.getTime());

			Calendar initialDate = Calendar.getInstance();
			initialDate.setTime(game.getCreationDate());
			// The time picker opens on the time just stored, which is the current time of day, in
			// 24-hour mode.
			new TimePickerDialog(this, timePickerDialogListener, initialDate.get(Calendar.HOUR_OF_DAY), initialDate.get(Calendar.MINUTE), true).show();
		};

		// The date picker opens on the game's stored creation date.
		Calendar initialDate = Calendar.getInstance();
		initialDate.setTime(game.getCreationDate());

		new DatePickerDialog(this, datePickerDialogListener,
				initialDate.get(Calendar.YEAR),
				initialDate.get(Calendar.MONTH),
				initialDate.get(Calendar.DAY_OF_MONTH)
		).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_period_handling);

		gameDS = new GameDataSource(this);
		teamDS = new TeamDataSource(this);
		leagueDS = new LeagueDataSource(this);
		team2leagueDS = new Team2LeagueDataSource(this);

		quarterTextview = findViewById(R.id.txv_packs_no);
		periodPieView = findViewById(R.id.piechart_view);

		final TextView txv_clock = findViewById(R.id.txv_clock);
		txv_clock.setVisibility(View.GONE);   // not needed in this activity

		ImageView ownStatsBtn = findViewById(R.id.btn_toggle_team_stats_visibility);
		ownStatsBtn.setVisibility(View.GONE);

		txv_timeInfo = findViewById(R.id.timeInfo);

		ImageView oppStatsBtn = findViewById(R.id.btn_toggle_opp_team_stats_visibility);
		oppStatsBtn.setVisibility(View.GONE);

		edt_number_of_periods = findViewById(R.id.edt_number_of_periods);
		edt_number_of_periods.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus)
				checkPeriodCount();
		});
		// Each edit updates the game and the pie at once. An entered 0 is treated as 1, and
		// toPeriod is pulled down when the count shrinks below it. For example, with toPeriod 4,
		// entering 2 sets toPeriod 2.
		edt_number_of_periods.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// The game null check covers text changes fired before onResume has loaded a game.
				if(!TextUtils.isEmpty(s.toString()) && game != null)
				{
					int newPeriodCount = Integer.parseInt(s.toString());
					if (newPeriodCount == 0)
						newPeriodCount = 1;

					game.setPeriodCount(newPeriodCount);
					periodPieView.setPeriodCount(newPeriodCount);

					if (toPeriod > newPeriodCount)
						toPeriod = newPeriodCount;

					updatePeriodIndex();
				}
			}
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
			}
		});
		edt_period_duration_minutes = findViewById(R.id.edt_period_duration_minutes);
		edt_period_duration_minutes.setOnFocusChangeListener((v, hasFocus) -> {
			if (!hasFocus)
				checkPeriodDuration();
		});

		sw_includeGameInSaisonStats = findViewById(R.id.sw_include_game_in_saison_stats);
		sw_includeGameInSaisonStats.setOnCheckedChangeListener((buttonView, isChecked) -> game.setIncludeInSaisonStats(isChecked));

		edt_game_contractor = findViewById(R.id.edt_contractor);
		edt_game_location = findViewById(R.id.edt_location);
		LinearLayout lil_options_game_info_details = findViewById(R.id.lil_options_game_info_details);
		lil_options_game_info_details.setVisibility(View.VISIBLE);

		btn_game_creation_date = findViewById(R.id.btn_game_creation_date);

		tv_home_team = findViewById(R.id.tv_home_team);
		tv_away_team = findViewById(R.id.tv_away_team);
		rb_my_team_1 = findViewById(R.id.rb_my_team_1);
		rb_my_team_2 = findViewById(R.id.rb_my_team_2);

		// Each button unchecks the other, so at most one team is marked as the user's own.
		rb_my_team_1.setOnCheckedChangeListener((view, checked) -> {
			if(checked)
			{
				rb_my_team_2.setChecked(false);
			}
		});
		rb_my_team_2.setOnCheckedChangeListener((view, checked) -> {
			if(checked)
			{
				rb_my_team_1.setChecked(false);
			}
		});

		lbl_hometeam_x_will_be_added_to_league = findViewById(R.id.lbl_hometeam_x_will_be_added_to_league);
		lbl_awayteam_x_will_be_added_to_league = findViewById(R.id.lbl_awayteam_x_will_be_added_to_league);

		createLeagueSpinner();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// The home item uses the period check; every menu item is reported as handled.
		if (id == android.R.id.home)
		{
			onFinishChecks();
		}
		return true;
	}

	@Override
	protected void onPause()
	{
        // An empty or non-numeric duration falls back to the loaded minutes and is stored in
        // seconds, for example 10 minutes as 600.
        int periodDurationMinutes = initialPeriodDurationMinutes;
        try
        {
            periodDurationMinutes = Integer.parseInt(edt_period_duration_minutes.getText().toString());
        }
        catch(NumberFormatException e)
        {
            Log.e(TAG, "Failed to parse duration textfield!");
        }

        game.setPeriodDurationSeconds(periodDurationMinutes*60);
		game.setContractor(edt_game_contractor.getText().toString());
		Settings.setLastGameContractor(this, game.getContractor());
		game.setLocation(edt_game_location.getText().toString());
		// If the first button is not checked, the away team becomes the user's team.
		game.setMyTeamId(rb_my_team_1.isChecked() ? game.getHomeTeamId() : game.getAwayTeamId());

		gameDS.updateGame(game);
		// Must run before the data sources below are closed, since the league links are written
		// through team2leagueDS.
		addTeamsToLeagueIfNeeded();

		gameDS.close(); // database
		teamDS.close();
		leagueDS.close();
		team2leagueDS.close();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The sources are opened before the game and teams are read from them; onPause closes them
		// again.
		gameDS.open();  //database
		teamDS.open();
		leagueDS.open();
		team2leagueDS.open();

		loadGameFromDB();
		// Converts the stored 0-based period index to the 1-based target period.
		toPeriod = game.getCurrentPeriodIndex() + 1;

		hometeam = teamDS.getTeamByID(game.getHomeTeamId());
		awayteam = teamDS.getTeamByID(game.getAwayTeamId());

		updateUI();
	}
}
