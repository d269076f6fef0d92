/*
 * Edits one Season record (its name, start and end dates, and league) and saves it as a new or an
 * existing row. onResume opens both data sources, then either loads the season whose id came in
 * the intent or builds a default date range that starts after the latest stored season, and fills
 * the views through updateUi. The date-picker callbacks and the name watcher write straight into
 * the season field. The save button and the home item both go through createOrUpdateSeason.
 * Database calls rely on the sources being opened in onResume and closed in onPause.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.db.League;
import net.soltedex.gasi.statastic.basketball.db.LeagueDataSource;
import net.soltedex.gasi.statastic.basketball.db.Season;
import net.soltedex.gasi.statastic.basketball.db.SeasonDataSource;
import net.soltedex.gasi.statastic.basketball.tools.DtsHelper;

public class ActivitySeasonSetup extends StatasticBaseActivity {
    private static final String TAG = ActivitySeasonSetup.class.getCanonicalName();
    /**
     * Intent extra key, used both to receive the season to edit and to pass the saved season's id
     * on to ActivitySeasonStatsTeamlist.
     */
    public static final String EXTRADATA_SEASONID = "season_id";


    /**
     * Replaced on every onResume, either from the database or with fresh defaults.
     */
    private Season season;
    /**
     * Null means no league; the spinner listener and onResume both set it.
     */
    private League selectedLeague;

    private EditText edtSeasonname;
    private Button edtDateFrom;
    private Button edtDateTo;
    private Spinner sp_league;

    private SeasonDataSource seasonDS = null;
    private LeagueDataSource leagueDS = null;

    /**
     * Only attaches the listener here; the adapter is set later by updateLeagueSpinner, each time
     * updateUi runs.
     */
    private void createLeagueSpinner() {
        sp_league = findViewById(R.id.sp_league);
        sp_league.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        League league = (League) sp_league.getSelectedItem();

                        // The placeholder added in updateLeagueSpinner has NO_LEAGUE_ID. Picking
                        // it clears selectedLeague, so the season is saved without a real league.
                        if (league.getId() == Season.NO_LEAGUE_ID)
                            selectedLeague = null;
                        else
                            selectedLeague = league;
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Returns false and writes nothing unless the start is strictly before the end, so equal
     * timestamps are rejected. An id of -1 marks a season built by onResume and not yet stored.
     * The season returned by createSeason replaces the field, so callers that read season.getId()
     * afterwards get the stored id.
     */
    private boolean createOrUpdateSeason() {
        boolean retVal = false;
        // Save season.
        if (season.getDateFrom().before(season.getDateTo())) {
            season.setName(edtSeasonname.getText().toString(), getString(R.string.INPUT_DEFAULT_SEASONNAME));
            // NO_LEAGUE_ID is stored as the league id when no league is chosen.
            season.setLeagueId(selectedLeague != null ? selectedLeague.getId() : Season.NO_LEAGUE_ID);

            if (season.getId() == -1) {
                // Create season.
                season = seasonDS.createSeason(season);
                logCreateSeasonEvent();
            } else {
                // Update season.
                seasonDS.updateSeason(season);
            }

            retVal = true;
        }
        return retVal;
    }

    private void logCreateSeasonEvent() {
        mFirebaseAnalytics.logEvent("create_season", new Bundle());
        Log.d(TAG, "Season created");
    }

    /**
     * The placeholder sits at position 0, which a new adapter shows by default when no league is
     * chosen. indexOf depends on League.equals to find the chosen league. If it is not found, the
     * error is logged and the spinner keeps its default position.
     */
    private void updateLeagueSpinner() {
        League defaultLeague = new League();
        defaultLeague.setId(Season.NO_LEAGUE_ID);
        defaultLeague.setName(getString(R.string.INPUT_DEFAULT_LEAGUE));

        List<League> leagues = new ArrayList<>();
        leagues.add(defaultLeague);
        leagues.addAll(leagueDS.getAllLeagues());

        sp_league.setAdapter(new LeagueListAdapter(leagues, this));

        if (selectedLeague != null) {
            int newLeaguePos = leagues.indexOf(this.selectedLeague);
            if (newLeaguePos >= 0) {
                sp_league.setSelection(newLeaguePos, true);
            } else {
                Log.e(TAG, "New league not found");
            }
        }
    }


    /**
     * Runs after each date pick as well as on resume. Setting the name text also fires the
     * TextWatcher registered in onCreate.
     */
    private void updateUi() {
        /**
         * Update UI with season data.
         */
        edtDateFrom.setText(DtsHelper.formatLocalDate(this, season.getDateFrom()));
        edtDateTo.setText(DtsHelper.formatLocalDate(this, season.getDateTo()));
        edtSeasonname.setText(season.getName());
        updateLeagueSpinner();
    }



    //<editor-fold desc="On click listeners">

    public void onClickClearSeasonname (View view) {
        edtSeasonname.setText("");
        StatasticApp.showKeyboard(edtSeasonname, this);
    }

    /**
     * After a successful save, this opens the team list for the season and finishes, so going back
     * does not return to this form.
     */
    public void onClickCreateOrUpdateSeason(View view) {
        if (createOrUpdateSeason()) {
            // Open season overview.
            final Intent intent = new Intent(this, ActivitySeasonStatsTeamlist.class);
            intent.putExtra(EXTRADATA_SEASONID, season.getId());
            startActivity(intent);
            finish();
        } else {
            snackBar(getString(R.string.ERROR_DATE_FROM_MUST_BE_BEFORE_DATE_TO));
        }
    }

    public void onClickDateFrom(View view) {
        StatasticApp.hideKeyboard(this);

        // DatePickerDialog months are zero-based like Calendar.MONTH, so they are passed through
        // unchanged. The hour, minute and second stay at the clock time at which the date was
        // picked.
        DatePickerDialog.OnDateSetListener dateSetListener = (picker, year, monthOfYear, dayOfMonth) -> {
            Calendar tempCalendar = Calendar.getInstance();

            tempCalendar.set(Calendar.YEAR, year);
            tempCalendar.set(Calendar.MONTH, monthOfYear);
            tempCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            season.setDateFrom(tempCalendar.getTime());
            updateUi();
        };

        // Opens the picker at the season's current start date.
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(season.getDateFrom());

        new DatePickerDialog(this,
                        dateSetListener,
                        tempCalendar.get(Calendar.YEAR),
                        tempCalendar.get(Calendar.MONTH),
                        tempCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void onClickDateTo(View view) {
        StatasticApp.hideKeyboard(this);

        // Uses the same zero-based month handling as onClickDateFrom.
        DatePickerDialog.OnDateSetListener dateSetListener = (picker, year, monthOfYear, dayOfMonth) -> {
            Calendar tempCalendar = Calendar.getInstance();

            tempCalendar.set(Calendar.YEAR, year);
            tempCalendar.set(Calendar.MONTH, monthOfYear);
            tempCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The season ends with the last second of the chosen day.
            tempCalendar.set(Calendar.HOUR_OF_DAY, 23);
            tempCalendar.set(Calendar.MINUTE, 59);
            tempCalendar.set(Calendar.SECOND, 59);
            season.setDateTo(tempCalendar.getTime());
            updateUi();
        };

        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(season.getDateTo());

        new DatePickerDialog(this,
                        dateSetListener,
                        tempCalendar.get(Calendar.YEAR),
                        tempCalendar.get(Calendar.MONTH),
                        tempCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    //</editor-fold>


    //<editor-fold desc="Activity life-cycle">

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_season_setup);

        seasonDS = new SeasonDataSource(this);
        leagueDS = new LeagueDataSource(this);

        edtSeasonname = findViewById(R.id.edtSeasonname);
        edtDateFrom   = findViewById(R.id.edtDateFrom);
        edtDateTo     = findViewById(R.id.edtDateTo);

        // Keeps the season name in step with typing. The null check covers text changes that
        // happen before onResume assigns the season.
        edtSeasonname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Set season name.
                if (season != null)
                    season.setName(edtSeasonname.getText().toString(), getString(R.string.INPUT_DEFAULT_SEASONNAME));
            }
        });

        createLeagueSpinner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reports the menu as shown without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled: it saves first and finishes only if the dates are
        // valid. Otherwise it shows the error and returns false.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (createOrUpdateSeason()) {
                    finish();
                    return true;
                } else {
                    snackBar(getString(R.string.ERROR_DATE_FROM_MUST_BE_BEFORE_DATE_TO));
                    return false;
                }
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Closed here and reopened in onResume, so no data-source call may run while the activity
        // is paused.
        seasonDS.close();
        leagueDS.close();
        super.onPause();
    }

    @Override
    protected void onResume() {
        seasonDS.open();
        leagueDS.open();

        Bundle bundle = getIntent().getExtras();
        // -1234 is the fallback when the extra is absent, and it is treated the same as having no
        // bundle.
        Long seasonId = null;
        if (bundle != null)
            seasonId = bundle.getLong(ActivitySeasonSetup.EXTRADATA_SEASONID, -1234);

        season = new Season();
        if (seasonId != null && seasonId != -1234) {
            // Load existing season.
            season = seasonDS.getSeason(seasonId);
        } else {
            // Create new season.
            Season latestSeason = seasonDS.getLatestSeason();
            Calendar from;
            Calendar to;

            // Example: if the latest season ends on day 10, the new range is day 11 to day 12, and
            // the end moves to today if day 12 is earlier than today. With no earlier season, the
            // range runs from yesterday to today.
            if (latestSeason == null) {
                // First season.
                from = Calendar.getInstance();
                from.add(Calendar.DAY_OF_MONTH, -1);

                to = Calendar.getInstance();
            } else {
                // n-th season.
                from = Calendar.getInstance();
                from.setTime(latestSeason.getDateTo());
                from.add(Calendar.DAY_OF_MONTH, 1);

                to = Calendar.getInstance();
                to.setTime(from.getTime());
                to.add(Calendar.DAY_OF_MONTH, 1);

                Calendar today = Calendar.getInstance();
                if (to.before(today)) {
                    to.setTime(today.getTime());
                }
            }
            // Normalizes the range to whole days, from 00:00:00 on the first day to 23:59:59 on
            // the last, the same end time that onClickDateTo sets.
            from.set(Calendar.HOUR_OF_DAY, 0);
            from.set(Calendar.MINUTE, 0);
            from.set(Calendar.SECOND, 0);

            to.set(Calendar.HOUR_OF_DAY, 23);
            to.set(Calendar.MINUTE, 59);
            to.set(Calendar.SECOND, 59);

            season.setId(-1);
            season.setName(getString(R.string.INPUT_DEFAULT_SEASONNAME));
            season.setDateFrom(from.getTime());
            season.setDateTo(to.getTime());
        }


        // getSeason can yield null for an unknown id, and in that case the screen closes. The
        // league is loaded before updateUi so that updateLeagueSpinner can preselect it.
        if (season != null) {
            selectedLeague = leagueDS.getLeagueByID(season.getLeagueId());
            updateUi();
        } else {
            // The season is null, close this activity.
            finish();
        }

        super.onResume();
    }
    //</editor-fold>

}
