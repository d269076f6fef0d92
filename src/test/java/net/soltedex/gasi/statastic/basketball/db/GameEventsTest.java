/*
 * Exercises the event data source on a Robolectric database. setUp opens the game, event and
 * player data sources and creates a fresh game. The record helper then stores each main event the
 * way the recording screen does, adding one PlusMinusIndex row per player on court that points
 * back to the main event. The first test checks the totals, per-period score, statistics rows,
 * lineup plus-minus and starting lineups derived from those rows. The second checks which events
 * count as undoable and that deleting a main event removes its linked PlusMinusIndex rows.
 */
package net.soltedex.gasi.statastic.basketball.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.soltedex.gasi.statastic.basketball.ActivityGameRecording.DisplayedStatus;
import net.soltedex.gasi.statastic.basketball.PlayerListEntry;
import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.StatisticsRow;
import net.soltedex.gasi.statastic.basketball.tools.Helper;

/**
 * A game between the seeded home team (players 0 to 5) and guest team (players -1 to -6).
 */
@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {

    private GameDataSource gameDS;
    private EventDataSource eventDS;
    private PlayerDataSource playerDS;
    private Game game;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        gameDS = new GameDataSource(ctx);
        eventDS = new EventDataSource(ctx);
        playerDS = new PlayerDataSource(ctx);
        gameDS.open();
        eventDS.open();
        playerDS.open();
        game = gameDS.createGame(4, 600, "");
    }

    /**
     * Records an event as the recording screen does: a score with the lineups on court and one
     * PlusMinusIndex row per player on court.
     */
    private Event record(long playerId, EventType type, int period) {
        // Team ids 0 and -1 select the home and guest lineups; the players returned here become
        // both the lineup stored on a score and the players that receive a PlusMinusIndex row.
        List<PlayerListEntry> home = playerDS.getPlayerListEntries(game.getId(), 0, DisplayedStatus.Active);
        List<PlayerListEntry> away = playerDS.getPlayerListEntries(game.getId(), -1, DisplayedStatus.Active);
        // The time is 60 * period seconds, so period-0 events sit at 0 and period-1 events at 60;
        // the event's value is the type's score.
        Event event = new Event(game.getId(), playerId, type, 60 * period, period, type.getScore(), 0.5, 0.5);
        // Only score types carry lineups, so attempts and steals get neither lineups nor
        // plus-minus rows.
        if (type.isScoreType()) {
            event.setActiveHomePlayerIds(home);
            event.setActiveAwayPlayerIds(away);
        }
        // The returned event carries the database id that the plus-minus rows below need as their
        // related id.
        event = eventDS.insertEvent(event);
        if (type.isScoreType()) {
            // A home scorer has an id of 0 or more and earns the home players +score; a guest
            // Score2 gives each home player -2 and each guest +2.
            int delta = playerId >= 0 ? type.getScore() : -type.getScore();
            for (PlayerListEntry p : home) {
                Event pm = new Event(game.getId(), p.getPlayer_id(), EventType.PlusMinusIndex, 60 * period, period, delta, 0.5, 0.5);
                // The link to the main event is what lets deleting the main event remove these
                // rows as well, as the undo test checks.
                pm.setRelatedEventId(event.getId());
                eventDS.insertEvent(pm);
            }
            for (PlayerListEntry p : away) {
                Event pm = new Event(game.getId(), p.getPlayer_id(), EventType.PlusMinusIndex, 60 * period, period, -delta, 0.5, 0.5);
                pm.setRelatedEventId(event.getId());
                eventDS.insertEvent(pm);
            }
        }
        return event;
    }

    @Test
    public void recordedEventsGiveScorePeriodScoreAndStatisticsRows() {
        // Home scores 3 + 2 in period 0 and 1 in period 1 (the Attempt2 adds no points), guest
        // scores 2 in period 1, so the totals are 6 : 2 with periods 5:0 and 1:2.
        record(0, EventType.Score3, 0);
        record(1, EventType.Score2, 0);
        record(-1, EventType.Score2, 1);
        record(0, EventType.Attempt2, 1);
        record(0, EventType.Score1, 1);
        // A TimeEvent with value 300 for player 0 is expected to show up as 300 seconds played in
        // that player's row.
        eventDS.insertEvent(new Event(game.getId(), 0, EventType.TimeEvent, 0, 0, 300, null, null));

        assertEquals(6, eventDS.getTeamScore(game.getId(), 0, -1));
        assertEquals(2, eventDS.getTeamScore(game.getId(), -1, -1));
        assertEquals("6 : 2   5:0  1:2  ", Helper.getScoresPerPeriod(game, eventDS, 1, true, true));

        List<StatisticsRow> rows = eventDS.getPlayerStatistics(game.getId(), 0, -1, true);
        assertEquals(5, rows.size());
        StatisticsRow scorer = rows.get(0);
        assertEquals(Long.valueOf(0), scorer.getPlayerId());
        assertEquals(1, scorer.getCount(EventType.Score3), 0);
        assertEquals(1, scorer.getCount(EventType.Score1), 0);
        assertEquals(1, scorer.getCount(EventType.Attempt2), 0);
        // The PlusMinusIndex count is the sum of player 0's values: +3 + 2 - 2 + 1 = 4.
        assertEquals(4, scorer.getCount(EventType.PlusMinusIndex), 0);
        assertEquals(300, scorer.getTimePlayed(), 0);
        // The expected order puts Score1 before Attempt2, although the attempt was recorded first.
        assertEquals(Arrays.asList(EventType.Score3, EventType.Score1, EventType.Attempt2, EventType.PlusMinusIndex), scorer.getOccuredEventtypes());

        // With 1 instead of -1, only period-1 events count: one Score1, and plus-minus -2 + 1 =
        // -1.
        StatisticsRow homeTeam = eventDS.getTeamStatistics(game.getId(), 0, 1, true);
        assertTrue(homeTeam.isTeamStatistic());
        assertEquals("Home team", homeTeam.getPlayerName());
        assertEquals(1, homeTeam.getCount(EventType.Score1), 0);
        assertEquals(-1, homeTeam.getCount(EventType.PlusMinusIndex), 0);

        Map<String, Integer> lineups = eventDS.getPlusMinusPerLineup(game.getId(), -1, true);
        // The five home players were on court for every score, so their lineup key collects 3 + 2
        // - 2 + 1 = 4.
        assertEquals(Integer.valueOf(4), lineups.get("0,1,2,3,4,"));

        // the starting lineups are the players on court at the first event
        Game loaded = gameDS.getGameByID(game.getId());
        assertEquals(Arrays.asList(0L, 1L, 2L, 3L, 4L), loaded.getStartingHomePlayerIds());
        assertEquals(5, loaded.getStartingAwayPlayerIds().size());
    }

    @Test
    public void undoWorksOnMainEventsOldestFirstAndTakesTheDerivedRowsAlong() {
        // One Score2 writes a main event plus 5 + 5 PlusMinusIndex rows, hence the 10 rows checked
        // below.
        Event first = record(0, EventType.Score2, 0);
        eventDS.insertEvent(new Event(game.getId(), 0, EventType.TimeEvent, 0, 0, 30, null, null));
        Event last = record(-2, EventType.Steal, 0);

        // The time event is not among the undoable events; only the two main events come back,
        // oldest first.
        List<Event> undoable = eventDS.getEvents(game.getId(), -1);
        assertEquals(Arrays.asList(first.getId(), last.getId()), Arrays.asList(undoable.get(0).getId(), undoable.get(1).getId()));
        assertEquals(10, eventDS.getEvents(game.getId(), -1, EventType.PlusMinusIndex).size());

        // After deleting the score, its 10 linked rows and its 2 points are gone, and only the
        // steal remains undoable.
        eventDS.deleteEvent(first.getId());
        assertEquals(0, eventDS.getEvents(game.getId(), -1, EventType.PlusMinusIndex).size());
        assertEquals(0, eventDS.getTeamScore(game.getId(), 0, -1));
        assertEquals(1, eventDS.getEvents(game.getId(), -1).size());
    }
}
