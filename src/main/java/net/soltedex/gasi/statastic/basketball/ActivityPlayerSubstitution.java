package net.soltedex.gasi.statastic.basketball;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.db.EventDataSource;
import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.GameDataSource;
import net.soltedex.gasi.statastic.basketball.db.Player;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;

public class ActivityPlayerSubstitution extends StatasticBaseActivity {

    private static final String TAG = ActivityPlayerSubstitution.class.getName();

    public final static String EXTRADATA_GAMEID = "game_id";
    public final static String EXTRADATA_TEAMID = "team_id";
    public final static String EXTRADATA_PLAYER_TO_SUBSTITUTE_PLAYER_ID = "player_to_substitute_player_id";

    private PlayerimageAdapter activePlayerAdapter  = null;
    private PlayerimageAdapter inactivePlayerAdapter= null;

    private long teamId = -1L;
    private Game game=null;
    private Team team=null;

    private List<PlayerListEntry> inactivePlayers = null;
    List<PlayerListEntry> activePlayers = null;
    private List<PlayerListEntry> initialActivePlayers = null;

    private PlayerDataSource playerDS = null;
    private GameDataSource gameDS = null;
    private TeamDataSource teamDS = null;
    private EventDataSource eventDS = null;


    private TextView tv_teamname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playersubstitution);

        gameDS = new GameDataSource(this);
        playerDS = new PlayerDataSource(this);
        teamDS = new TeamDataSource(this);
        eventDS = new EventDataSource(this);

        tv_teamname = this.findViewById(R.id.tv_teamname);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_playersubstitution_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.add_player) {
            // A blank player is stored for the current team first, so that the setup screen can
            // edit it by ID.
            Player pl = playerDS.createEmptyPlayer(teamId);
            Intent playersetupIntent = new Intent(this, ActivityPlayersetup.class);
            playersetupIntent.putExtra(ActivityPlayersetup.EXTRADATA_PLAYERID, pl.getId());
            startActivity(playersetupIntent);
            return true;
        } else if (itemId  == R.id.edit_team) {
            Intent intent = new Intent(this, ActivityTeamsetup.class);
            intent.putExtra(EXTRADATA_GAMEID, game.getId());
            intent.putExtra(EXTRADATA_TEAMID, teamId);
            // Tells the team setup screen it is not part of setting up a new game.
            intent.putExtra("processingNewGameSetup", false);
            startActivity(intent);
            return true;
        }

        return false;
    }

    public void onClickSubstituteOtherTeam(View view) {
        // Go to the substitution of the other team
        finish(); // Restart this activity with the other team
        Intent playerSubstitutionIntent = new Intent(this, ActivityPlayerSubstitution.class);
        playerSubstitutionIntent.putExtra(ActivityPlayerSubstitution.EXTRADATA_GAMEID, game.getId());
        playerSubstitutionIntent.putExtra(ActivityPlayerSubstitution.EXTRADATA_TEAMID, getNotDisplayedTeamId());
        startActivity(playerSubstitutionIntent);
    }

    public void onClickShowStats(View view) {
        // Go to the statistics of the game
        Intent gameStatIntent = new Intent(this, ActivityGameStatisticsHost.class);
        gameStatIntent.putExtra(EXTRADATA_GAMEID, game.getId());
        startActivity(gameStatIntent);
    }

    @Override
    protected void onPause() {
        // The game is saved and the events are written before the data sources close, because
        // inserting an event needs eventDS open. This runs on every pause, and onResume takes a
        // fresh snapshot afterwards, so each event set covers only the changes since the last
        // resume.
        gameDS.updateGame(game);
        createSubstitutionEvents();

        playerDS.close();
        gameDS.close();
        teamDS.close();
        eventDS.close();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Init the data source
        playerDS.open();
        gameDS.open();
        teamDS.open();
        eventDS.open();


        loadGameFromDB();
        Long playerToSubstituteId = null;

        PlayerListEntry playerToSubstitute = null;
        // Check if a player should be substituted in
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            if (getIntent().hasExtra(EXTRADATA_PLAYER_TO_SUBSTITUTE_PLAYER_ID))
            {
                // Load the corresponding player if the playerID exists if there is none, do nothing
                playerToSubstituteId = getIntent().getExtras().getLong(EXTRADATA_PLAYER_TO_SUBSTITUTE_PLAYER_ID);
                // Taken once, so a later resume does not count the player as going out again.
                getIntent().removeExtra(EXTRADATA_PLAYER_TO_SUBSTITUTE_PLAYER_ID);
            }
            // The team ID is reset only when extras exist. Without extras the previous value is
            // kept.
            this.teamId  = -1L;
            if (getIntent().hasExtra(EXTRADATA_TEAMID))
            {
                // Load the team ID if it was given
                teamId = getIntent().getExtras().getLong(EXTRADATA_TEAMID);
            }
        }

        // Any listed player whose ID matches the requested one is marked as being substituted out.
        inactivePlayers = playerDS.getPlayerListEntries(game.getId(), teamId, ActivityGameRecording.DisplayedStatus.Inactive, ActivityGameRecording.DisplayedStatus.Active);
        for(PlayerListEntry pl: inactivePlayers)
        {
           if(playerToSubstituteId != null)
           {
              if(pl.getPlayer_id() == playerToSubstituteId )
              {
                  playerToSubstitute = pl; // Remember the player to substitute for later
                  // Mark the player as being substituted out
                  pl.setInSubstitutionMode(true);
                  pl.setActiveAfterSubstitution(false);
              }
           }
        }

        activePlayers = playerDS.getPlayerListEntries(game.getId(), teamId,ActivityGameRecording.DisplayedStatus.Active, ActivityGameRecording.DisplayedStatus.Active );
        // This must be a copy, so that later grid moves cannot change the baseline used in
        // createSubstitutionEvents.
        initialActivePlayers = new ArrayList<>(activePlayers); // Add all initial active players to the list

        if(playerToSubstitute != null)
        {
            // The requested player sits in the inactive list but counts as initially active.
            // Unless they are moved back onto the field, a SubstituteOut event is written for them
            // on pause.
            initialActivePlayers.add(playerToSubstitute); // make sure the outgoing player is selected
        }

        // Init the grid views
        initActivePlayerGridview();
        initInactivePlayerGridview();

        // The grids are already built before this lookup. A missing team shows a message and
        // closes the activity without the name and button updates.
        team = teamDS.getTeamByID(teamId);
        if (team != null) {
            updatePlayerUI();
            updateOpponentSubstituteBtn();
        } else {
            snackBar(String.format(Locale.getDefault(),"Team with ID=%d could not be found!", teamId));
            finish();
        }
    }

    /**
     * Writes one event per player whose status changed since onResume. All SubstituteOut events
     * come first, then SubstituteIn, and each links to the event inserted just before it. The
     * first event's related ID is null. Example: initial {A,B,C}, current {A,C,D} gives B out
     * (related null), then D in (related to B's event).
     */
    private void createSubstitutionEvents() {
        // Out events are created before in events, each one related to the previously created event

        Long previousEventID = null;

        //Sort the player out first!!
        List<PlayerListEntry> playersGoingOut = new ArrayList<>(initialActivePlayers);
        // The players going out are the initial players minus the current ones. This relies on
        // activePlayers holding what the active grid shows when the activity pauses.
        playersGoingOut.removeAll(activePlayers); // this are the players who are going out

        // Add a substitution event for each player going out
        for(PlayerListEntry pl: playersGoingOut)
        {
            Event subevent = new Event(
                    game.getId(),
                    pl.getPlayer_id(),
                    EventType.SubstituteOut,
                    game.getGametimePassedSeconds(),
                    game.getCurrentPeriodIndex(),
                    0,
                    null,
                    null);

            subevent.setRelatedEventId(previousEventID);
            Event createdEvent = eventDS.insertEvent(subevent);
            previousEventID = createdEvent.getId();
        }

        // Now sort the remaining players in!
        List<PlayerListEntry> playersGoingIn = new ArrayList<>(activePlayers);
        // The players going in are the current players minus the initial ones. Players who stayed
        // on the field produce no event.
        playersGoingIn.removeAll(initialActivePlayers); // this are the players who are going in

        for(PlayerListEntry pl: playersGoingIn)
        {
            Event subevent = new Event(
                    game.getId(),
                    pl.getPlayer_id(),
                    EventType.SubstituteIn,
                    game.getGametimePassedSeconds(),
                    game.getCurrentPeriodIndex(),
                    0,
                    null,
                    null);
            subevent.setRelatedEventId(previousEventID);
            Event createdEvent = eventDS.insertEvent(subevent);
            // Now set the new previous event for the next substitution
            previousEventID = createdEvent.getId();
        }
    }

    /**
     * Returns the teamID of the team that is not displayed
     */
    private long getNotDisplayedTeamId()
    {

        // Any ID other than the home team's, including -1, gives the home team.
        if (teamId == game.getHomeTeamId())
        {
            return game.getAwayTeamId();
        }
        else {
            return game.getHomeTeamId();
        }

    }

    /**
     *  Initialize the gridview with the active players from the DB
     */
    private void initActivePlayerGridview()
    {

        activePlayerAdapter = new PlayerimageAdapter(this, android.R.layout.simple_list_item_1,  activePlayers);
        GridView gv = this.findViewById(R.id.activeplayergrid);
        gv.setAdapter(activePlayerAdapter);
        gv.setOnItemClickListener((parent, changedView, position, id) -> {
            PlayerListEntry entry = activePlayerAdapter.getItem(position);
            if (entry != null)
            {
                // Move the player to the bench
                entry.setInSubstitutionMode(true);
                entry.setActiveAfterSubstitution(false);
                Log.d(TAG, "Position=" + position +" -> Player=" + entry);
                // The player's active flag is stored in the DB immediately. The substitution
                // events are only written on pause.
                Player thisPlayer = playerDS.getPlayerByID(entry.getPlayer_id());
                thisPlayer.setActive(false);
                playerDS.updatePlayer(thisPlayer); // Update the player state in the DB to inactive
                activePlayerAdapter.remove(entry);
                inactivePlayerAdapter.add(entry);
                updatePlayerUI();
            }else {
                snackBar("Player not found!");
            }
        });
        gv.setOnItemLongClickListener((parent, changedView, position, id) -> {
            PlayerListEntry entry = activePlayerAdapter.getItem(position);
            if (entry != null)
            {
                Log.d(TAG,"Position=" + position +" -> Player=" + entry);
                Intent playersetupIntent = new Intent(this, ActivityPlayersetup.class);
                playersetupIntent.putExtra(ActivityPlayersetup.EXTRADATA_PLAYERID, entry.getPlayer_id());
                startActivity(playersetupIntent);

            } else {
                snackBar("Player not found!");
            }

            return true;
        });
    }

    /**
     *  Initialize the gridview with the inactive players from the DB
     */
    private void initInactivePlayerGridview()
    {
        inactivePlayerAdapter = new PlayerimageAdapter(this, android.R.layout.simple_list_item_1, inactivePlayers);
        GridView gv = this.findViewById(R.id.inactiveplayergrid);
        gv.setAdapter(inactivePlayerAdapter);
        gv.setOnItemClickListener((parent, changedView, position, id) -> {
            PlayerListEntry entry = inactivePlayerAdapter.getItem(position);
            if (entry != null)
            {
                // Move the player onto the field
                entry.setInSubstitutionMode(true);
                entry.setActiveAfterSubstitution(true);
                Log.d(TAG, "Position=" + position + " -> Player=" + entry);
                // Set the isActiveInGame flag to true in the DB
                Player thisPlayer = playerDS.getPlayerByID(entry.getPlayer_id());
                thisPlayer.setActive(true);
                playerDS.updatePlayer(thisPlayer); // Update the player state in the DB to active
                inactivePlayerAdapter.remove(entry);
                activePlayerAdapter.add(entry);
                updatePlayerUI();
            }else{
                snackBar("Player not found!");
            }
        });
        gv.setOnItemLongClickListener((parent, changedView, position, id) -> {
            PlayerListEntry entry = inactivePlayerAdapter.getItem(position);
            if (entry != null)
            {
                Log.d(TAG,"Position=" + position + " -> Player=" + entry);
                Intent playersetupIntent = new Intent(this, ActivityPlayersetup.class);
                playersetupIntent.putExtra(ActivityPlayersetup.EXTRADATA_PLAYERID, entry.getPlayer_id());
                startActivity(playersetupIntent);

            } else {
                snackBar("Player not found!");
            }

            return true;
        });
    }

    /**
     * Loads a game from the DB based on the intent that started the activity
     */
    private void loadGameFromDB()
    {
        // Take the game ID from the intent extras, -1 if there are no extras
        Bundle extras = getIntent().getExtras();
        // Stays -1 only when there are no extras. If extras exist without a game ID,
        // Bundle.getLong returns 0.
        long gameId = -1L;
        if(extras != null)
        {
            gameId = extras.getLong(EXTRADATA_GAMEID);
        }

        game = gameDS.getGameByID(gameId);
    }

    /**
     * Refreshes both player grids and the player count
     */
    private void updatePlayerUI()
    {
        activePlayerAdapter.notifyDataSetChanged();
        inactivePlayerAdapter.notifyDataSetChanged();
        updateCorrectNumberTextView();
    }

    /**
     * Shows the team name with the number of players on the field
     */
    private void updateCorrectNumberTextView()
    {
        // Update the shown number
        int correctNrPlayers = activePlayerAdapter.getCount();
        String correctNrPlayersString = String.format(Locale.getDefault(),
                "%s %d/%d",
                team.getName(),
                correctNrPlayers,
                game.getDefaultNrOfPlayersOnField());
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            tv_teamname.setVisibility(View.GONE);
            setTitle(String.format("%s %s",getString(R.string.player_substitution),correctNrPlayersString));
        } else {
            setTitle(R.string.player_substitution);
            tv_teamname.setVisibility(View.VISIBLE);
            tv_teamname.setText(correctNrPlayersString);
        }





    }

    /**
     * This updates the substitiution button for the opponent team
     */
    private void updateOpponentSubstituteBtn()
    {
        Button btnOtherTeam = this.findViewById(R.id.btn_substituteOtherTeam);
        // The other team's name labels the button. This expects the opponent team to exist.
        Team opponent = teamDS.getTeamByID(getNotDisplayedTeamId());
        btnOtherTeam.setText(opponent.getName());
    }


}
