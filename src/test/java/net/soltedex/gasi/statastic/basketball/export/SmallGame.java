/*
 * Shared test fixture with three player rows and a totals row per side. The constructor goes
 * through add, which credits each count to the player and to the totals row of the player's side,
 * so the totals always equal the sum of the players: home 8 points (7 + 1), away 3.
 */
package net.soltedex.gasi.statastic.basketball.export;

import java.util.Arrays;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;

/**
 * The rows of a small game: Home (Ann #4 with 7 points, Bob #5 with 1) against Away (Cid #9 with 3).
 */
class SmallGame {

    final StatisticsRow ann = new StatisticsRow(1L, "Ann", "4", false, true);
    final StatisticsRow bob = new StatisticsRow(2L, "Bob", "5", false, true);
    final StatisticsRow cid = new StatisticsRow(3L, "Cid", "9", false, false);
    final StatisticsRow homeTotals = new StatisticsRow(null, "Home", "", true, true);
    final StatisticsRow awayTotals = new StatisticsRow(null, "Away", "", true, false);
    final List<StatisticsRow> homePlayers = Arrays.asList(ann, bob);
    final List<StatisticsRow> awayPlayers = Arrays.asList(cid);

    SmallGame() {
        add(ann, EventType.Score2, 2);
        add(ann, EventType.Score3, 1);
        add(ann, EventType.Attempt2, 1);
        add(bob, EventType.Score1, 1);
        add(cid, EventType.Score3, 1);
        add(cid, EventType.Assist, 2);
        // Time played is in seconds: 600 is 10 minutes and 300 is 5.
        ann.addTimePlayed(600);
        bob.addTimePlayed(300);
        cid.addTimePlayed(600);
    }

    private void add(StatisticsRow player, EventType eventType, int count) {
        // The player's home flag picks which totals row also receives the count.
        player.addCount(eventType, count);
        (player.isHomeTeam() ? homeTotals : awayTotals).addCount(eventType, count);
    }

    /**
     * A fixed list, not derived from the rows; it mirrors the event types the constructor adds.
     */
    List<EventType> occuredEventtypes() {
        return Arrays.asList(EventType.Score3, EventType.Score2, EventType.Score1, EventType.Attempt2, EventType.Assist);
    }
}
