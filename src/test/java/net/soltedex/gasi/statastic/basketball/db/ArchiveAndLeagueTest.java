/*
 * Robolectric tests that archiving hides teams and games from the normal lists and shows them in
 * the archive lists, that unarchiving brings them back, and that a team can be added to and
 * removed from a league. Each test opens every data source it uses before calling it. The tests
 * rely on the team with id 0 that a fresh database seeds.
 */
package net.soltedex.gasi.statastic.basketball.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.soltedex.gasi.statastic.basketball.GameSelectionItemdata;

@RunWith(RobolectricTestRunner.class)
public class ArchiveAndLeagueTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * True when any listed item carries the game id; the item lists hold GameSelectionItemdata, so
     * the check compares ids.
     */
    private static boolean listsGame(List<GameSelectionItemdata> items, long gameId) {
        for (GameSelectionItemdata item : items) {
            if (item.getGameID() == gameId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void archivedTeamsAndGamesShowOnlyInTheArchiveLists() {
        TeamDataSource teamDS = new TeamDataSource(ctx);
        GameDataSource gameDS = new GameDataSource(ctx);
        teamDS.open();
        gameDS.open();
        Team team = teamDS.createTeam("Old boys");
        Game game = gameDS.createGame(4, 600, "");

        teamDS.archiveTeam(team.getId());
        gameDS.archiveGame(game.getId());
        // The boolean picks the list: false gives current teams and true gives archived ones, as
        // the assertions on either side show.
        assertFalse(teamDS.getAllTeams(false).contains(team));
        assertTrue(teamDS.getAllTeams(true).contains(team));
        assertTrue(teamDS.getTeamByID(team.getId()).isArchived());
        assertFalse(listsGame(gameDS.getAllGamesItemdata(null, false), game.getId()));
        assertTrue(listsGame(gameDS.getAllGamesItemdata(null, true), game.getId()));
        // Assumes the archived game is the first entry of the archive list.
        assertTrue(gameDS.getAllGamesItemdata(null, true).get(0).isArchived());

        teamDS.unarchiveTeam(team.getId());
        gameDS.unarchiveGame(game.getId());
        assertTrue(teamDS.getAllTeams(false).contains(team));
        assertTrue(listsGame(gameDS.getAllGamesItemdata(null, false), game.getId()));
    }

    @Test
    public void teamIsAddedToAndRemovedFromALeague() {
        TeamDataSource teamDS = new TeamDataSource(ctx);
        LeagueDataSource leagueDS = new LeagueDataSource(ctx);
        Team2LeagueDataSource team2leagueDS = new Team2LeagueDataSource(ctx);
        teamDS.open();
        leagueDS.open();
        team2leagueDS.open();
        League league = leagueDS.createLeague("County league");
        // A new league defaults to five players on the field.
        assertEquals(5, league.getDefaultNrOfPlayersOnField());
        // Team 0 is the seeded home team.
        Team team = teamDS.getTeamByID(0);

        team2leagueDS.addTeam2League(team.getId(), league.getId());
        // Adding the same pair twice must still leave one membership, as the size check below
        // shows.
        team2leagueDS.addTeam2League(team.getId(), league.getId());
        assertTrue(team2leagueDS.isTeamInLeague(team.getId(), league.getId()));
        assertEquals(1, teamDS.getTeamsOfLeague(league.getId()).size());

        team2leagueDS.removeTeamFromLeague(team.getId(), league.getId());
        assertFalse(team2leagueDS.isTeamInLeague(team.getId(), league.getId()));
        assertTrue(teamDS.getTeamsOfLeague(league.getId()).isEmpty());
    }
}
