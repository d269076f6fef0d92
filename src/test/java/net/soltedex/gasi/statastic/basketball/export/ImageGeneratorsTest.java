/*
 * Draws three kinds of bitmap in Robolectric's native graphics mode so that pixel reads return
 * real colours. It checks the statistics table image's height and header colour, that the court
 * image marks only the lineup's positioned events, and that the score trend graph draws each
 * team's line in its colour.
 */
package net.soltedex.gasi.statastic.basketball.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

import net.soltedex.gasi.statastic.basketball.PlayerListEntry;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGeneratorsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Scans pixels column by column and returns at the first exact ARGB match; an image with no
     * such pixel costs a full width × height scan.
     */
    private static boolean containsColor(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void statisticsImageHasOneLineEachForTitleRowsAndFooter() {
        SmallGame game = new SmallGame();
        ImageGenerator generator = new ImageGenerator(context, true, -1, "8 : 3", true, game.occuredEventtypes(),
                Arrays.asList(ColumnIdentifier.PlayerOrTeamName, ColumnIdentifier.Score));
        generator.setTitleFooterTexts("Home vs Away", "footer");
        generator.setGameCreationDateText("2024-05-01");

        Bitmap image = generator.getImage(game.homePlayers, game.awayPlayers, game.awayTotals, game.homeTotals);

        // margin 20, logos 64, scores and date 2 x 36, header and the free user's 4 rows 5 x 36,
        // footer 36, margin 20
        assertEquals(392, image.getHeight());
        // the header row of the table
        assertEquals(ContextCompat.getColor(context, R.color.ci_blue_1), image.getPixel(21, 157));
    }

    @Test
    public void courtImageDrawsTheEventsOfTheLineupAtTheirPositions() {
        PlayerListEntry ann = new PlayerListEntry(1, "Ann", "4", true, null, 0, 0);
        // The Event arguments are game id, player id, type, seconds, period, value and the x/y
        // court position as fractions.
        Event annScores = new Event(1, 1, EventType.Score3, 30, 0, 3, 0.25, 0.5);
        Event cidScores = new Event(1, 3, EventType.Score3, 40, 0, 3, 0.7, 0.3);
        Event withoutPosition = new Event(1, 1, EventType.Assist, 30, 0, 0, null, null);

        // The lineup holds only player 1, so player 3's event is outside it, and the assist has no
        // position to draw.
        Bitmap image = CourtImageGenerator.getImage(context, Arrays.asList(annScores, cidScores, withoutPosition),
                Collections.singletonList(ann), true, false, false, "", false);

        assertEquals(800, image.getWidth());
        assertEquals(430, image.getHeight());
        // Samples plain court background away from both event positions.
        int court = image.getPixel(100, 100);
        // Player 1's score at (0.25, 0.5) maps to (0.25 × 800, 0.5 × 430) = (200, 215), where a
        // marker must change the pixel.
        assertNotEquals(court, image.getPixel(200, 215));
        // Player 3's score at (0.7, 0.3) maps to (560, 129), which must still show court because
        // that player is not in the lineup.
        assertEquals(court, image.getPixel(560, 129));
    }

    @Test
    public void scoreTrendDrawsALinePerTeam() {
        ScoreTrendImageGenerator generator = new ScoreTrendImageGenerator(context);
        // The x axis spans 0 to 1200 seconds, and period lines are drawn at 600 and 1200.
        generator.setxAxisStartSeconds(0);
        generator.setxAxisEndSeconds(1200);
        generator.addEventLine(Arrays.asList(new Event(1, 1, EventType.Score2, 100, 0, 2, null, null),
                new Event(1, 1, EventType.Score3, 700, 1, 3, null, null)), "Home", R.color.gasi_blue);
        generator.addEventLine(Collections.singletonList(new Event(1, 3, EventType.Score1, 300, 0, 1, null, null)), "Away", R.color.orange);
        generator.addPeriodLine(600);
        generator.addPeriodLine(1200);

        Bitmap image = generator.getImage();

        assertEquals(generator.getWidth(), image.getWidth());
        assertEquals(generator.getHeight(), image.getHeight());
        // Each team's line is expected to contain at least one pixel in exactly its colour.
        assertTrue(containsColor(image, ContextCompat.getColor(context, R.color.gasi_blue)));
        assertTrue(containsColor(image, ContextCompat.getColor(context, R.color.orange)));
    }
}
