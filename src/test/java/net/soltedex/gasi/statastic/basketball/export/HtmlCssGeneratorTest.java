/*
 * Renders HTML pages from SmallGame rows with the arguments in the order the statistics screen
 * uses. One test checks the team, coach, location and contractor labels. The other flips
 * myTeamIsHomeTeam and checks that only that side's players appear. Expected label text is read
 * from string resources, so the assertions follow resource changes.
 */
package net.soltedex.gasi.statastic.basketball.export;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import net.soltedex.gasi.statastic.basketball.R;

@RunWith(RobolectricTestRunner.class)
public class HtmlCssGeneratorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SmallGame game = new SmallGame();

    /**
     * Built with the arguments in the order the statistics screen passes them.
     */
    private String page(boolean myTeamIsHomeTeam) {
        // The arguments give the score "8 : 3", the home and away coaches, the contractor text,
        // the location and three columns.
        HtmlCssGenerator generator = new HtmlCssGenerator(context, true, -1, "8 : 3", null, "", myTeamIsHomeTeam,
                game.occuredEventtypes(), "Hank Home", "Alma Away", "City League", "Main Hall",
                Arrays.asList(ColumnIdentifier.PlayerOrTeamName, ColumnIdentifier.Score, ColumnIdentifier.Assist), null, null);
        return generator.generate(game.homePlayers, game.awayPlayers, game.awayTotals, game.homeTotals);
    }

    @Test
    public void pageNamesBothTeamsTheCoachesAndTheLocationUnderTheirLabels() {
        String html = page(true);

        assertTrue(html.contains("<b>Home</b>"));
        assertTrue(html.contains("<b>Away</b>"));
        // The coach label is whatever R.string.backToDashboard resolves to; the page shows it
        // after each team name.
        String coachLabel = context.getString(R.string.backToDashboard);
        assertTrue(html.contains("<b>Home " + coachLabel + "</b> Hank Home"));
        assertTrue(html.contains("<b>Away " + coachLabel + "</b> Alma Away"));
        assertTrue(html.contains("<b>" + context.getString(R.string.location) + ": </b>Main Hall"));
        assertTrue(html.contains("<b>" + context.getString(R.string.contractor) + ": </b>City League"));
    }

    @Test
    public void freeUsersSeeOnlyTheirOwnTeamsPlayers() {
        // With my team at home, the page lists the home player and not the away player, and it
        // includes the showOnlyShots resource text.
        String homeView = page(true);
        assertTrue(homeView.contains("Ann #4"));
        assertFalse(homeView.contains("Cid #9"));
        assertTrue(homeView.contains(context.getString(R.string.showOnlyShots)));

        String awayView = page(false);
        assertFalse(awayView.contains("Ann #4"));
        assertTrue(awayView.contains("Cid #9"));
    }
}
