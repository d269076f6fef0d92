/*
 * Lists the recorded events of one game, whose id arrives as the game_id long extra, and lets the
 * user edit that list by tapping rows. Four data sources are created in onCreate, opened in
 * onResume and closed in onPause. Every change goes through them before updateEventList reloads
 * the rows from the database. Tapping a real event deletes it and, for score types, subtracts its
 * points from the side that scored. Tapping a NoEvent row opens a dialog that inserts a new event
 * at that row's time and quarter and adds its points. A menu item clears all events of the game
 * and resets both scores to zero.
 */
package net.soltedex.gasi.statastic.basketball;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.db.EventDataSource;
import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.tools.Helper;

public class ActivityEventList
        extends StatasticBaseActivity
        implements AdapterView.OnItemClickListener {

    /**
     * Key of the game id extra; it is read with getLong, so a missing key yields 0.
     */
    public static final String EXTRADATA_GAMEID = "game_id";
    private EventDataSource eventDS = null;
    private GameDataSource gameDS = null;
    private PlayerDataSource playerDS = null;
    private TeamDataSource teamDS = null;
    /**
     * Loaded in onResume and shared by all handlers, which keep its two scores in step with the
     * events they insert or delete.
     */
    private Game game = null;
    private ListView listView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        // The data sources are created once here but opened only in onResume, so database calls
        // work only between onResume and onPause.
        eventDS = new EventDataSource(this);
        gameDS = new GameDataSource(this);
        playerDS = new PlayerDataSource(this);
        teamDS = new TeamDataSource(this);
        listView = findViewById(R.id.eventlist);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onPause() {
        eventDS.close();
        gameDS.close();
        playerDS.close();
        teamDS.close();
        super.onPause();
    }

    @Override
    protected void onResume() {
        eventDS.open();
        gameDS.open();
        playerDS.open();
        teamDS.open();

        Bundle bundle = getIntent().getExtras();
        // The game and the list are loaded only when the intent carries extras, and they are
        // queried again on every resume.
        if (bundle != null) {
            //get the game-ID, see the extraData attributes above and the intent Extras from the view-controller
            long gameId = bundle.getLong(EXTRADATA_GAMEID);
            game = gameDS.getGameByID(gameId);
            updateEventList();
        }

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_event_list, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and delete-all return false; any other item returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return false;
            case R.id.action_delete_all_events:
                deleteAllEvents();
                return false;
        }
        return true;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("onListItemClick", "pos=" + position + "; id=" + id);
        EventListEntry selectedEvent = (EventListEntry) listView.getItemAtPosition(position);

        //only events can be deleted, not the artificial optional rows (e.g. end of quarter)
        if (selectedEvent.getEventtype() != EventType.NoEvent) {
            // The event is deleted by its id first; the score is then corrected in memory and
            // saved. For example, if the type's getScore() is 3 and the home score is 50, the home
            // score drops to 47.
            this.eventDS.deleteEvent(selectedEvent.getEventid());
            EventType eventType = selectedEvent.getEventtype();

            //only change game-scores if this was a score-type
            if (eventType.isScoreType()) {
                int scoreHome = game.getScoreHome();
                int scoreAway = game.getScoreAway();
                // The side comes from the entry's own home-team flag.
                if (selectedEvent.isHometeamEvent()) {
                    scoreHome -= eventType.getScore();
                    game.setScoreHome(scoreHome);
                } else {
                    scoreAway -= eventType.getScore();
                    game.setScoreAway(scoreAway);
                }
                this.gameDS.updateGame(game);
            }
            updateEventList();

        } else {

            //an artificial optional row (e.g. end of quarter) was selected: offer to add an event at its time
            AlertDialog dialog = showAddArtificialEventDialog(selectedEvent.getEventTime(), selectedEvent.getQuarterIndex());
            // Null means a data source was missing, so nothing is shown.
            if (dialog != null) dialog.show();
        }
    }





    // Update the event-list
    private void updateEventList() {
        // A new adapter is built from a fresh query on each call, so the whole list is redrawn
        // after every change.
        List<EventListEntry> eventList = this.eventDS.getEventListEntries(this.game.getId());
        this.listView.setAdapter(new EventListAdapter(eventList, this));
    }


    //some simple delete and add related dialogs

    private void deleteAllEvents() {

        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            // Only the positive button acts: the game's events are deleted, then both scores are
            // set to 0 and saved.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                this.eventDS.deleteEvents(game.getId());
                game.setScoreHome(0);
                game.setScoreAway(0);
                gameDS.updateGame(game);
                updateEventList();
            }
        };

        //get some strings:
        String title = getString(R.string.really_delete_events_title);
        String message = getString(R.string.dts_RSLT_DEL);
        String yes = getString(android.R.string.yes);
        String no = getString(android.R.string.no);

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.alert_icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, dialogClickListener)
                .setNegativeButton(no, dialogClickListener).show();
    }

    /**
     * Scans the home entries by player id and stops at the first match; an empty list or no match
     * yields false, which callers treat as the away team.
     */
    private boolean isPlayerFromHomeTeam(long player_id, List<PlayerListEntry> homePlayerEntries) {

        boolean isPlayerFromHTeam = false;
        for (PlayerListEntry homePlayer : homePlayerEntries) {
            if (homePlayer.getPlayer_id() == player_id) {
                isPlayerFromHTeam = true;
                break;
            }
        }

        return isPlayerFromHTeam;
    }


    private AlertDialog showAddArtificialEventDialog(int eventTime, int quarterIndex) {

        // Returns null before building anything if a data source is missing; the caller has to
        // show the returned dialog itself.
        if (teamDS == null || playerDS == null) return null;

        Team homeTeam = teamDS.getTeamByID(game.getHomeTeamId());
        Team awayTeam = teamDS.getTeamByID(game.getAwayTeamId());

        String homeTeamnameShort = Helper.getTeamnameShort(homeTeam.getName());
        String awayTeamnameShort = Helper.getTeamnameShort(awayTeam.getName());

        // the custom-layout for the dialog, with the two spinners + labeling
        LinearLayout eventLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_add_eventdialog, null);
        Spinner spinnerEventType = eventLayout.findViewById(R.id.spinnerEventtype);
        Spinner spinnerPlayers = eventLayout.findViewById(R.id.spinnerPlayers);

        final List<EventType> recordables = EventType.getRecordables();
        //find the position of the default event type and fill the adapter
        List<String> eventStrList = new ArrayList<>();
        // Score3 is preselected; if it is not among the recordables, the index stays 0 and the
        // first type is selected.
        EventType selectedDefaultEvent = EventType.Score3;
        int idxEventtype = 0;
        int idxDefaultEventtype = 0;
        for (EventType e : recordables) {
            // Each label joins the sized and full event strings as "sized: full".
            String eventStr = String.format("%s: %s", getString(e.getEventStrSizedId()), getString(e.getEventStrFullId()));
            eventStrList.add(eventStr);
            if (e.equals(selectedDefaultEvent)) idxDefaultEventtype = idxEventtype;
            idxEventtype++;
        }
        ArrayAdapter<String> eventAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, eventStrList);
        eventAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerEventType.setAdapter(eventAdapter);
        spinnerEventType.setSelection(idxDefaultEventtype);

        // Lists every player of each team for this game, regardless of displayed status.
        List<PlayerListEntry> homePlayers = this.playerDS.getPlayerListEntries(game.getId(), game.getHomeTeamId(), ActivityGameRecording.DisplayedStatus.All);
        List<PlayerListEntry> awayPlayers = this.playerDS.getPlayerListEntries(game.getId(), game.getAwayTeamId(), ActivityGameRecording.DisplayedStatus.All);

        List<String> playersStrList = new ArrayList<>();
        for (PlayerListEntry e : homePlayers) {
            String playerStr = String.format("%s: %s (#%s)", homeTeamnameShort, e.getPlayername(), e.getJerseyNr());
            playersStrList.add(playerStr);
        }
        //we need a copy of the home players for later
        final List<PlayerListEntry> homePlayerEntries = new ArrayList<>(homePlayers);

        for (PlayerListEntry e : awayPlayers) {
            String playerStr = String.format("%s: %s (#%s)", awayTeamnameShort, e.getPlayername(), e.getJerseyNr());
            playersStrList.add(playerStr);
        }
        //we need a copy for later
        final List<PlayerListEntry> allPlayerEntries = new ArrayList<>(homePlayers);
        //create the total list (Home + Away)
        allPlayerEntries.addAll(awayPlayers);

        ArrayAdapter<String> playerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, playersStrList);

        playerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerPlayers.setAdapter(playerAdapter);
        spinnerPlayers.setSelection(0);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title
        alertDialogBuilder.setTitle(R.string.add_event);
        // set custom view
        alertDialogBuilder.setView(eventLayout);

        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                (dialog, whichButton) -> {
                    // Both spinner positions index lists that were built in the same order as
                    // their adapters.
                    int eventIndex = spinnerEventType.getSelectedItemPosition();
                    EventType eventtype = recordables.get(eventIndex);
                    int scoreValue = eventtype.getScore();
                    int playerindex = spinnerPlayers.getSelectedItemPosition();
                    PlayerListEntry playerListEntry = allPlayerEntries.get(playerindex);
                    long playerId = playerListEntry.getPlayer_id();
                    //create the new event
                    Event event = new Event(game.getId(), playerId, eventtype, eventTime, quarterIndex, scoreValue, null, null);
                    //save it in the DB
                    eventDS.insertEvent(event);

                    //only change game-scores if this was a score-type
                    if (eventtype.isScoreType()) {
                        int scoreHome = game.getScoreHome();
                        int scoreAway = game.getScoreAway();
                        // Any player not found among the home entries counts as away, so the added
                        // points go to the away score.
                        if (isPlayerFromHomeTeam(playerId, homePlayerEntries))
                            game.setScoreHome(scoreHome + eventtype.getScore());
                        else
                            game.setScoreAway(scoreAway + eventtype.getScore());

                        gameDS.updateGame(game);
                    }
                    // Reloads the list from the database so the inserted event appears.
                    ActivityEventList.this.updateEventList();
                }
        );

        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                (dialog, whichButton) -> {   }
        );

        // Only creates the dialog; showing it is left to the caller.
        return alertDialogBuilder.create();
    }





}
