/*
 * Turns a game's events into CSV text. It writes a header taken from a string resource, then one
 * line per event built by CsvGenerator.toCsvLine, so cells get the same ';' separator and quoting
 * as the statistics export. Players are found in the given map by the event's player id. An event
 * whose player is not in the map gets empty name and number cells.
 */
package net.soltedex.gasi.statastic.basketball.export;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.soltedex.gasi.statastic.basketball.PlayerListEntry;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.Event;
import net.soltedex.gasi.statastic.basketball.tools.Helper;

/**
 * The events of a game as CSV, one line each: period, game time, player, jersey number, event,
 * value and the relative court position (empty when none was recorded).
 */
public class CsvEventGenerator {

    private final Context context;

    public CsvEventGenerator(Context context) {
        this.context = context;
    }

    private static String formatPosition(Double position) {
        // Locale.US gives a '.' decimal point on every device, with three decimals; 0.5 becomes
        // "0.500" and null becomes an empty cell.
        return position == null ? "" : String.format(Locale.US, "%.3f", position);
    }

    public String generate(List<Event> events, Map<Long, PlayerListEntry> playerById) {
        // The header line is appended as the resource holds it, without escaping.
        StringBuilder ret = new StringBuilder(context.getString(R.string.csv_events_header)).append("\n");
        for (Event event : events) {
            PlayerListEntry player = playerById.get(event.getPlayer_id());
            ret.append(CsvGenerator.toCsvLine(Arrays.asList(
                    Integer.toString(event.getQuarterIndex() + 1),
                    Helper.getTimeFormatted((double) event.getTime()),
                    player == null ? "" : player.getPlayername(),
                    player == null ? "" : player.getJerseyNr(),
                    context.getString(event.getEventType().getEventStrFullId()),
                    Integer.toString(event.getScore()),
                    formatPosition(event.getRelativeCourtPositionX()),
                    formatPosition(event.getRelativeCourtPositionY()))));
        }
        return ret.toString();
    }
}
