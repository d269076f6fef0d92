/*
 * Moves a column on the column order screen, reached from a statistics tab, and checks that the
 * order stored in the database and the statistics CSV both follow. The test reads the CSV header
 * and stored order first, opens the order screen from the tab's menu and clicks the up control of
 * the 2PM row three times. It then goes back and resumes the host. The stored order and a newly
 * read CSV header must then show 2PM ahead of 3PM.
 */
package net.soltedex.gasi.statastic.basketball.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import net.soltedex.gasi.statastic.basketball.ActivityGameStatisticsHost;
import net.soltedex.gasi.statastic.basketball.ActivityStatistics;
import net.soltedex.gasi.statastic.basketball.ActivityStatisticsColumnOrder;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.db.StatisticsColumnDataSource;
import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;

/**
 * Issue 8, job 4: the column order, changed from the statistics, is stored and used by the statistics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Issue8Screens.PhoneTabActivity.class)
public class Issue8ColumnOrderTest {

    /** The row of the column on the column order screen. */
    static LinearLayout row(ActivityStatisticsColumnOrder screen, ColumnIdentifier column) {
        // Rows are tagged with their ColumnIdentifier; the tag is compared by reference, so a row
        // matches only when it carries that very object.
        ViewGroup rows = screen.findViewById(R.id.ll_columnConfigurationContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getTag() == column) {
                return (LinearLayout) rows.getChildAt(i);
            }
        }
        throw new AssertionError(column + " not listed");
    }

    /**
     * Opens, reads and closes a data source on each call, so every call sees the order as
     * currently stored.
     */
    static List<ColumnIdentifier> storedOrder() {
        StatisticsColumnDataSource columns = new StatisticsColumnDataSource(Issue8Screens.app());
        columns.open();
        List<ColumnIdentifier> order = columns.getAllIdentifiersOrdered();
        columns.close();
        return order;
    }

    private static List<String> csvHeader() throws IOException {
        // Key -1 holds the whole game's CSV; its first line is the header, with columns split on
        // semicolons.
        String csv = new String(Files.readAllBytes(new File(ActivityGameStatisticsHost.createdStatsCsvFileUris.get(-1)).toPath()), "UTF-8");
        return Arrays.asList(csv.split("\n")[0].split(";"));
    }

    @Test
    public void columnOrderChangedFromTheStatistics() throws IOException {
        ActivityController<ActivityGameStatisticsHost> host = Issue8Screens.statistics();
        assertTrue(csvHeader().indexOf("3PM") < csvHeader().indexOf("2PM"));
        // Index of 3PM before the move; 2PM must take it.
        int threePointers = storedOrder().indexOf(ColumnIdentifier.Score3Made);

        ActivityController<ActivityStatistics> tab = Issue8Screens.tab(host.get(), "1 - 2");
        // Selecting the toggle-columns item starts the column order screen, which open picks up
        // from the tab.
        tab.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_statisticsToggleColumns));
        // Paused as the phone pauses a screen that another covers.
        host.pause();
        ActivityController<ActivityStatisticsColumnOrder> order = Issue8Screens.open(tab);
        // 2PM sits three rows below 3PM (3PM, 3PA, 3P%): up three times
        for (int i = 0; i < 3; i++) {
            // Child 1 of a row is the up control; each click moves 2PM one row up.
            row(order.get(), ColumnIdentifier.Score2Made).getChildAt(1).performClick();
        }
        // The label begins with the 1-based position: if 3PM was at index 5, 2PM now shows "6 ".
        assertTrue(((TextView) row(order.get(), ColumnIdentifier.Score2Made).getChildAt(0)).getText().toString()
                .startsWith((threePointers + 1) + " "));
        Issue8Screens.back(order, tab);
        host.resume();

        // After three steps the order runs 2PM, 3PM, 3PA, 3P%, so 3PM ends one index lower down.
        assertEquals(threePointers, storedOrder().indexOf(ColumnIdentifier.Score2Made));
        assertEquals(threePointers + 1, storedOrder().indexOf(ColumnIdentifier.Score3Made));
        assertTrue(csvHeader().indexOf("2PM") < csvHeader().indexOf("3PM"));
    }
}
