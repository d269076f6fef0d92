package net.soltedex.gasi.statastic.basketball.export.columns;

import android.text.TextUtils;

import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;
import net.soltedex.gasi.statastic.basketball.export.StatisticsRow;

/**
 * The name of the player, with the jersey number, or of the team. In HTML a player of the starting
 * or closing lineup gets the footnote mark S or C.
 */
public class PlayerOrTeamNameColumn extends Column {

    public PlayerOrTeamNameColumn(ColumnIdentifier identifier, String header, String headerShort) {
        super(identifier, header, headerShort);
    }

    @Override
    public double getValue(StatisticsRow row) {
        return 0;
    }

    @Override
    public String getStringValue(StatisticsRow row) {
        if (row.isTeamStatistic() || TextUtils.isEmpty(row.getJerseyNr())) {
            return row.getPlayerName();
        }
        return row.getPlayerName() + " #" + row.getJerseyNr();
    }

    @Override
    public String getStringValueHtml(StatisticsRow row) {
        String html = TextUtils.htmlEncode(getStringValue(row));
        if (row.isInStartingLineup()) {
            html += "<sup>S</sup>";
        }
        if (row.isInClosingingLineup()) {
            html += "<sup>C</sup>";
        }
        return html;
    }
}
