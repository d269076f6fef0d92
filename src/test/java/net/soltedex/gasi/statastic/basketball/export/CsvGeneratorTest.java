/*
 * Builds a CSV from the SmallGame rows with a stored column order. It checks the exact text: the
 * column labels, ';' separators, home players followed by home totals, then away players followed
 * by away totals, and time shown as minutes:seconds.
 */
package net.soltedex.gasi.statastic.basketball.export;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CsvGeneratorTest {

    @Test
    public void csvHoldsEachPlayersPointsAndTheTeamTotalsInTheStoredColumnOrder() {
        SmallGame game = new SmallGame();
        CsvGenerator csvGenerator = new CsvGenerator(RuntimeEnvironment.getApplication(), true, -1, "11 : 3", true,
                game.occuredEventtypes(),
                Arrays.asList(ColumnIdentifier.PlayerOrTeamName, ColumnIdentifier.Score, ColumnIdentifier.Assist, ColumnIdentifier.TimePlayed));

        // the team totals come away before home, as the statistics screen passes them
        String csv = csvGenerator.generate(game.homePlayers, game.awayPlayers, game.awayTotals, game.homeTotals);

        // The first row's 7 points are 2 × 2 + 3, and 600 seconds print as 10:00 and 300 as 5:00.
        // Totals rows have no time played and print 0:00, and home totals come before away totals
        // even though they were passed in the opposite order.
        assertEquals("Name;Pts;Ast;Min\n"
                + "Ann #4;7;0;10:00\n"
                + "Bob #5;1;0;5:00\n"
                + "Home;8;0;0:00\n"
                + "Cid #9;3;2;10:00\n"
                + "Away;3;2;0:00\n", csv);
    }
}
