/*
 * Checks season filtering across several games between two teams. playGame stores a game's teams,
 * date, open flag and season-inclusion flag through updateGame, then inserts one Score2 event per
 * basket for each side. The test then creates a season window and expects won/draw/lost counts,
 * season game lists, teams and seasonal statistics to cover only closed games that are included in
 * season stats and created inside the window.
 */
package net.soltedex.gasi.statastic.basketball.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.StatisticsRow;

@RunWith(RobolectricTestRunner.class)
public class SeasonTest {

    private GameDataSource gameDS;
    private EventDataSource eventDS;

    private static Date day(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Every game uses the same month at 18:00, so only the day number decides whether a game
        // falls inside the season window.
        calendar.set(2024, Calendar.MARCH, dayOfMonth, 18, 0, 0);
        return calendar.getTime();
    }

    private void playGame(Team home, Player homePlayer, Team away, Player awayPlayer, int homeScores, int awayScores, Date date, boolean closed, boolean inSeasonStats) {
        Game game = gameDS.createGame(4, 600, "");
        game.setHomeTeamId(home.getId());
        game.setAwayTeamId(away.getId());
        // The home team is set as my team, which is how both teams end up as my team across the
        // games below.
        game.setMyTeamId(home.getId());
        game.setCreationDate(date);
        game.setOpen(!closed);
        game.setIncludeInSaisonStats(inSeasonStats);
        gameDS.updateGame(game);
        // Each Score2 is worth 2, so homeScores = 3 and awayScores = 1 give a 6 : 2 result.
        for (int i = 0; i < homeScores; i++) {
            eventDS.insertEvent(new Event(game.getId(), homePlayer.getId(), EventType.Score2, i, 0, 2, null, null));
        }
        for (int i = 0; i < awayScores; i++) {
            eventDS.insertEvent(new Event(game.getId(), awayPlayer.getId(), EventType.Score2, i, 0, 2, null, null));
        }
    }

    @Test
    public void wonDrawLostCountOnlyClosedSeasonGamesBetweenTheDates() {
        Context ctx = RuntimeEnvironment.getApplication();
        gameDS = new GameDataSource(ctx);
        eventDS = new EventDataSource(ctx);
        TeamDataSource teamDS = new TeamDataSource(ctx);
        PlayerDataSource playerDS = new PlayerDataSource(ctx);
        SeasonDataSource seasonDS = new SeasonDataSource(ctx);
        gameDS.open();
        eventDS.open();
        teamDS.open();
        playerDS.open();
        seasonDS.open();

        Team lions = teamDS.createTeam("Lions");
        Team bears = teamDS.createTeam("Bears");
        Player lion = playerDS.createDefaultPlayer(lions.getId(), true);
        Player bear = playerDS.createDefaultPlayer(bears.getId(), true);
        // In the window (days 1 to 20), the lions win on day 5 (3-1), draw on day 10 and win away
        // on day 12 (4-1). The day-15 game stays open, the day-16 game is excluded from season
        // stats and the day-28 game lies outside the window, so all three 0-5 losses are left out.
        playGame(lions, lion, bears, bear, 3, 1, day(5), true, true);
        playGame(lions, lion, bears, bear, 2, 2, day(10), true, true);
        playGame(bears, bear, lions, lion, 1, 4, day(12), true, true);
        playGame(lions, lion, bears, bear, 0, 5, day(15), false, true);
        playGame(lions, lion, bears, bear, 0, 5, day(16), true, false);
        playGame(lions, lion, bears, bear, 0, 5, day(28), true, true);

        Season season = new Season();
        // The name read back is the second argument, as the next assertion checks.
        season.setName("", "Spring");
        season.setDateFrom(day(1));
        season.setDateTo(day(20));
        season = seasonDS.createSeason(season);
        assertEquals("Spring", seasonDS.getSeason(season.getId()).getName());

        Date from = season.getDateFrom();
        Date to = season.getDateTo();
        // The season was created without a league, and its league id is passed on as the league
        // filter.
        long noLeague = season.getLeagueId();
        assertEquals(Long.valueOf(2), gameDS.getWonDrawLostStats(lions.getId(), from, to, noLeague, "WON"));
        assertEquals(Long.valueOf(1), gameDS.getWonDrawLostStats(lions.getId(), from, to, noLeague, "DRAW"));
        assertEquals(Long.valueOf(0), gameDS.getWonDrawLostStats(lions.getId(), from, to, noLeague, "LOST"));
        assertEquals(Long.valueOf(2), gameDS.getWonDrawLostStats(bears.getId(), from, to, noLeague, "LOST"));
        assertEquals(3, gameDS.getSeasonGames(lions.getId(), from, to).size());
        // The lions are my team on days 5 and 10 and the bears on day 12, so both teams count.
        assertEquals(2, teamDS.getMyteamsBetween(from, to, noLeague).size());

        StatisticsRow lionsTotals = eventDS.getTeamStatisticsSeasonal(lions.getId(), "Lions", true, from, to, true);
        // The lions' baskets in counted games are 3 + 2 + 4 = 9 over 3 games.
        assertEquals(9, lionsTotals.getCount(EventType.Score2), 0);
        assertEquals(3, lionsTotals.getGamesPlayed());
        // The opponents' baskets in the same games are 1 + 2 + 1 = 4.
        StatisticsRow opponents = eventDS.getTeamStatisticsSeasonal(lions.getId(), "Opponent", false, from, to, false);
        assertEquals(4, opponents.getCount(EventType.Score2), 0);
        assertEquals(Collections.singletonList(lion.getId()), Collections.singletonList(eventDS.getPlayerStatisticsSeasonal(lions.getId(), from, to, true).get(0).getPlayerId()));
    }
}
