/*
 * Covers export rules that are independent of any one output format. The rules are: field goal
 * ratios when nothing was attempted, which stored columns survive filtering, ranking order, the
 * free user's image table, and that replacing text in a missing file leaves no file behind.
 * SmallGame supplies the rows; the identifiers helper reads a generator's columns in report order.
 */
package net.soltedex.gasi.statastic.basketball.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.StatisticsRowComparator;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.columns.Column;
import net.soltedex.gasi.statastic.basketball.export.columns.FieldGoalRatioColumn;
import net.soltedex.gasi.statastic.basketball.tools.HelperFS;

@RunWith(RobolectricTestRunner.class)
public class ExportRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SmallGame game = new SmallGame();

    private static List<ColumnIdentifier> identifiers(Generator generator) {
        List<ColumnIdentifier> ret = new ArrayList<>();
        // Collects identifiers in the order the generator reports its columns, so the tests can
        // compare that order with the stored one.
        for (Column column : generator.getColumnsToReportOrdered()) {
            ret.add(column.getIdentifier());
        }
        return ret;
    }

    @Test
    public void fieldGoalRatioWithoutAttemptsIsZeroAndShownAsDash() {
        FieldGoalRatioColumn fieldGoals = new FieldGoalRatioColumn(ColumnIdentifier.FieldGoalRelative, "", "");
        FieldGoalRatioColumn freeThrows = new FieldGoalRatioColumn(ColumnIdentifier.Score1Relative, "", "");

        // Ann: 3 field goals made of 4 attempts, no free throws
        assertEquals(75, fieldGoals.getValue(game.ann), 0.001);
        assertEquals("75", fieldGoals.getStringValue(game.ann));
        // No free throws were attempted, so the ratio is 0 and prints as a dash instead of a
        // number.
        assertEquals(0, freeThrows.getValue(game.ann), 0.001);
        assertEquals("-", freeThrows.getStringValue(game.ann));
    }

    @Test
    public void columnsFollowTheStoredOrderLeavingOutWhatDidNotOccurAndGamesPlayedUntilAsked() {
        // Only Score2 occurred, so Steal is dropped. Score stays because it derives from Score2,
        // and the name and time columns stay because they are not event counts.
        CsvGenerator generator = new CsvGenerator(context, true, -1, "", true, Collections.singletonList(EventType.Score2),
                Arrays.asList(ColumnIdentifier.TimePlayed, ColumnIdentifier.PlayerOrTeamName, ColumnIdentifier.Steal,
                        ColumnIdentifier.GamesPlayed, ColumnIdentifier.Score));

        assertEquals(Arrays.asList(ColumnIdentifier.TimePlayed, ColumnIdentifier.PlayerOrTeamName, ColumnIdentifier.Score), identifiers(generator));
        assertEquals(1, generator.getOrderedColumnIndex(ColumnIdentifier.PlayerOrTeamName));
        // GamesPlayed is filtered out until requested, and absent columns report -1.
        assertEquals(-1, generator.getOrderedColumnIndex(ColumnIdentifier.GamesPlayed));

        generator.setShowGamesPlayedCount(true);
        // Once GamesPlayed is shown, it takes index 2 in the stored order TimePlayed, name, (Steal
        // dropped), GamesPlayed.
        assertEquals(2, generator.getOrderedColumnIndex(ColumnIdentifier.GamesPlayed));
    }

    @Test
    public void rankingsPutTheHighestValueFirst() {
        List<ProgressItemBean> items = new ArrayList<>(Arrays.asList(new ProgressItemBean(1.0, "Bob"), new ProgressItemBean(7.0, "Ann")));
        // Sorting by natural order puts the 7.0 item before the 1.0 item.
        Collections.sort(items);
        assertEquals("Ann", items.get(0).getPlayername());

        // most time played first, equal times by name
        List<StatisticsRow> rows = new ArrayList<>(Arrays.asList(game.bob, game.cid, game.ann));
        // The ann and cid rows both have 600 seconds and are ordered by name; the bob row has 300
        // and comes last.
        rows.sort(new StatisticsRowComparator(ColumnIdentifier.TimePlayed));
        assertEquals(Arrays.asList(game.ann, game.cid, game.bob), rows);
    }

    @Test
    public void freeUsersImageTableListsOnlyTheirOwnTeamsPlayers() {
        // The fifth argument is false here, which is the free user's case the test name refers to.
        ImageGenerator generator = new ImageGenerator(context, true, -1, "", false, game.occuredEventtypes(),
                Arrays.asList(ColumnIdentifier.PlayerOrTeamName, ColumnIdentifier.Score));

        String table = generator.generate(game.homePlayers, game.awayPlayers, game.awayTotals, game.homeTotals);

        // Tab-separated rows with no header; the home player rows are left out, while home totals,
        // the cid row and away totals remain.
        assertEquals("Home\t8\nCid #9\t3\nAway\t3\n", table);
    }

    @Test
    public void aFileThatCannotBeReadIsNotWrittenOver() {
        File missing = new File(context.getCacheDir(), "missing.html");
        // The file was never created, and the call must not create it.
        HelperFS.replaceInFile(missing.getPath(), Collections.singletonMap("local.png", "https://example.org/remote.png"));
        assertFalse(missing.exists());
    }
}
