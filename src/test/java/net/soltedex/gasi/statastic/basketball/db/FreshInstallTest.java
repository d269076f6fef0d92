/*
 * Checks what opening a fresh database seeds: a home and a guest team, six players for each with
 * five active, seventeen event button assignments and every column identifier in declaration
 * order. Changing the seed data or the schema version means changing these numbers.
 */
package net.soltedex.gasi.statastic.basketball.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.soltedex.gasi.statastic.basketball.ActivityGameRecording.DisplayedStatus;
import net.soltedex.gasi.statastic.basketball.PlayerListEntry;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;

@RunWith(RobolectricTestRunner.class)
public class FreshInstallTest {

    @Test
    public void openingTheDatabaseSeedsTeamsPlayersButtonsAndColumns() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Fails whenever the database version differs from 259.
        assertEquals(259, MySQLiteHelper.getDbVersion(ctx));

        TeamDataSource teamDS = new TeamDataSource(ctx);
        PlayerDataSource playerDS = new PlayerDataSource(ctx);
        EventbuttonAssignmentDataSource buttonDS = new EventbuttonAssignmentDataSource(ctx);
        StatisticsColumnDataSource columnDS = new StatisticsColumnDataSource(ctx);
        teamDS.open();
        playerDS.open();
        buttonDS.open();
        columnDS.open();

        assertEquals("Home team", teamDS.getTeamByID(0).getName());
        Team away = teamDS.getTeamByID(MySQLiteHelper.AWAYTEAM_DEFAULT_ID);
        assertEquals("Guest team", away.getName());
        assertEquals("blue", away.getSecondaryColor());
        // false leaves out archived teams, so only the two seeded teams are listed.
        assertEquals(2, teamDS.getAllTeams(false).size());

        List<PlayerListEntry> home = playerDS.getPlayerListEntries(1, 0, DisplayedStatus.All);
        // The six seeded home players are listed by jersey 4 to 9; one of them is not active, as
        // the Active count of 5 shows.
        assertEquals(Arrays.asList("4", "5", "6", "7", "8", "9"), Arrays.asList(home.stream().map(PlayerListEntry::getJerseyNr).toArray()));
        assertEquals(5, playerDS.getPlayerListEntries(1, 0, DisplayedStatus.Active).size());
        assertEquals(6, playerDS.getPlayerListEntries(1, MySQLiteHelper.AWAYTEAM_DEFAULT_ID, DisplayedStatus.All).size());
        assertEquals(5, playerDS.getPlayerListEntries(1, MySQLiteHelper.AWAYTEAM_DEFAULT_ID, DisplayedStatus.Active).size());

        List<EventbuttonAssignment> buttons = buttonDS.getAllAssignments();
        // Seventeen button slots: the first, eventbutton_0, is set to Score3 and the last is left
        // as NoEvent.
        assertEquals(17, buttons.size());
        assertEquals("eventbutton_0", buttons.get(0).getButtonId());
        assertEquals(EventType.Score3, buttons.get(0).getEventtype());
        assertEquals(EventType.Awesome, buttons.get(13).getEventtype());
        assertEquals(EventType.NoEvent, buttons.get(16).getEventtype());

        // Columns are seeded in the enum's declaration order, so adding a ColumnIdentifier also
        // changes the count of 35 below.
        assertEquals(Arrays.asList(ColumnIdentifier.values()), columnDS.getAllIdentifiersOrdered());
        assertEquals(35, columnDS.getAllIdentifiersOrdered().size());

        // Each data source opened above is closed again.
        teamDS.close();
        playerDS.close();
        buttonDS.close();
        columnDS.close();
    }
}
