/*
 * Describes one table column: how it reads a number from a StatisticsRow, how that number is
 * printed, and its headers with an optional unit. The create factory maps each ColumnIdentifier to
 * an implementation. Generator calls it with the long header from the identifier's string resource
 * and the short header from a resource array. Some columns are built here as anonymous subclasses
 * that compute a value. The others are count columns over one or more event types, built from the
 * sum and anyOccurred helpers.
 */
package net.soltedex.gasi.statastic.basketball.export.columns;

import android.text.TextUtils;

import java.util.List;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;
import net.soltedex.gasi.statastic.basketball.export.StatisticsRow;

/**
 * One column of a statistics table: its headers and the value it reads from a row. A null short
 * header falls back to the long one.
 */
public abstract class Column {

    /**
     * Shared type groups, so the TurnOver and Foul columns and the two ratings count the same
     * event types.
     */
    private static final EventType[] TURNOVER_TYPES = {EventType.TurnOver, EventType.TurnOverForced, EventType.TurnOverFundamental, EventType.DoubleDribbling, EventType.Traveling};
    private static final EventType[] FOUL_TYPES = {EventType.Foul, EventType.FoulTechnical, EventType.FoulUnsportsmanlike, EventType.FoulDisqualification};

    private final ColumnIdentifier identifier;
    private final String header;
    private final String headerShort;

    public Column(ColumnIdentifier identifier, String header, String headerShort) {
        this.identifier = identifier;
        this.header = header;
        // A null short header falls back to the long one, so getHeaderShort never formats null.
        this.headerShort = headerShort == null ? header : headerShort;
    }

    /**
     * The column of an identifier. Points, time, games played and the two ratings are computed
     * here; the other columns count event types.
     */
    public static Column create(ColumnIdentifier identifier, String header, String headerShort) {
        switch (identifier) {
            case PlayerOrTeamName:
                return new PlayerOrTeamNameColumn(identifier, header, headerShort);
            case TimePlayed:
                return new Column(identifier, header, headerShort) {
                    @Override
                    public double getValue(StatisticsRow row) {
                        return row.getTimePlayed();
                    }

                    @Override
                    public String getStringValue(StatisticsRow row) {
                        // Rounded to whole seconds before splitting, since averaged rows hold
                        // fractions, e.g. 754.6 becomes 755 and then "12:35".
                        long seconds = Math.round(row.getTimePlayed());
                        return String.format("%d:%02d", seconds / 60, seconds % 60);
                    }
                };
            case Score:
                return new Column(identifier, header, headerShort) {
                    @Override
                    public double getValue(StatisticsRow row) {
                        // Points from made shots only: 3 per Score3, 2 per Score2, 1 per Score1.
                        return row.getPoints();
                    }
                };
            case TotalRebound:
                return new SummingColumn(identifier, header, headerShort, EventType.OffensiveRebound, EventType.DefensiveRebound);
            case TurnOver:
                return new SummingColumn(identifier, header, headerShort, TURNOVER_TYPES);
            case FieldGoalMade:
                // Free throws (Score1) are left out of field goals.
                return new SummingColumn(identifier, header, headerShort, EventType.Score3, EventType.Score2);
            case FieldGoalAttempt:
                // Missed shots are counted under the Attempt types, so attempts are made plus
                // missed, e.g. 1 Score3, 4 Score2 and 3 Attempt2 give 8.
                return new SummingColumn(identifier, header, headerShort, EventType.Score3, EventType.Score2, EventType.Attempt3, EventType.Attempt2);
            case Score3Made:
                return new SimpleColumn(identifier, header, headerShort, EventType.Score3);
            case Score3Attempt:
                return new SummingColumn(identifier, header, headerShort, EventType.Score3, EventType.Attempt3);
            case Score2Made:
                return new SimpleColumn(identifier, header, headerShort, EventType.Score2);
            case Score2Attempt:
                return new SummingColumn(identifier, header, headerShort, EventType.Score2, EventType.Attempt2);
            case Score1Made:
                return new SimpleColumn(identifier, header, headerShort, EventType.Score1);
            case Score1Attempt:
                return new SummingColumn(identifier, header, headerShort, EventType.Score1, EventType.Attempt1);
            case FieldGoalRelative:
            case Score3Relative:
            case Score2Relative:
            case Score1Relative:
                // One class serves all four ratios and tells them apart by the identifier it is
                // given.
                return new FieldGoalRatioColumn(identifier, header, headerShort);
            case Foul:
                return new SummingColumn(identifier, header, headerShort, FOUL_TYPES);
            case NbaEfficiency:
                // points + rebounds + assists + steals + blocks - missed shots - turnovers
                return new Column(identifier, header, headerShort) {
                    @Override
                    public double getValue(StatisticsRow row) {
                        // Example: 10 points, 5 rebounds, assists, steals and blocks, 3 misses and
                        // 2 turnovers give 10.
                        return row.getPoints() + getPositives(row) - getMisses(row) - getTurnovers(row);
                    }
                };
            case PerformanceIndexRating:
                // as the efficiency, plus fouls received and minus fouls committed
                return new Column(identifier, header, headerShort) {
                    @Override
                    public double getValue(StatisticsRow row) {
                        // Example: the values above plus 4 fouls received and 3 committed give 11.
                        return row.getPoints() + getPositives(row) + row.getCount(EventType.FoulReceived)
                                - getMisses(row) - getTurnovers(row) - getFouls(row);
                    }
                };
            case GamesPlayed:
                return new Column(identifier, header, headerShort) {
                    @Override
                    public double getValue(StatisticsRow row) {
                        return row.getGamesPlayed();
                    }
                };
            // EventType.valueOf throws IllegalArgumentException when no event type has the
            // identifier's exact name, so any identifier reaching this branch must match one.
            default:
                // the columns named like the one event type they count
                return new SimpleColumn(identifier, header, headerShort, EventType.valueOf(identifier.name()));
        }
    }

    private static double getPositives(StatisticsRow row) {
        return sum(row, EventType.OffensiveRebound, EventType.DefensiveRebound, EventType.Assist, EventType.Steal, EventType.Block);
    }

    private static double getMisses(StatisticsRow row) {
        return sum(row, EventType.Attempt3, EventType.Attempt2, EventType.Attempt1);
    }

    private static double getTurnovers(StatisticsRow row) {
        return sum(row, TURNOVER_TYPES);
    }

    private static double getFouls(StatisticsRow row) {
        return sum(row, FOUL_TYPES);
    }

    /**
     * Types without a count add 0, because getCount returns 0 for them.
     */
    static double sum(StatisticsRow row, EventType... eventTypes) {
        double sum = 0;
        for (EventType eventType : eventTypes) {
            sum += row.getCount(eventType);
        }
        return sum;
    }

    /**
     * Returns on the first match; with no types given it returns false.
     */
    static boolean anyOccurred(List<EventType> occuredEventtypes, EventType... eventTypes) {
        for (EventType eventType : eventTypes) {
            if (occuredEventtypes.contains(eventType)) {
                return true;
            }
        }
        return false;
    }

    public ColumnIdentifier getIdentifier() {
        return identifier;
    }

    public abstract double getValue(StatisticsRow row);

    /**
     * Whole numbers without decimals, averages with one.
     */
    public String getStringValue(StatisticsRow row) {
        double value = getValue(row);
        // A whole value prints without decimals, e.g. 7.0 gives "7". Others get one decimal in the
        // default locale, e.g. 3.333 gives "3.3".
        if (value == Math.rint(value)) {
            return Long.toString((long) value);
        }
        return String.format("%.1f", value);
    }

    public String getStringValueHtml(StatisticsRow row) {
        // Encodes HTML special characters of the printed value for the HTML output.
        return TextUtils.htmlEncode(getStringValue(row));
    }

    /**
     * Columns without event types are reported always, the others once one of their types occurred.
     */
    public boolean isReportable(List<EventType> occuredEventtypes) {
        // The base version ignores the list; overrides decide from it.
        return true;
    }

    /**
     * The unit a header may carry, e.g. "%"; empty for counts.
     */
    protected String getUnit() {
        // Overrides return the unit; the base version has none.
        return "";
    }

    public String getHeader(boolean withUnit, boolean html) {
        return format(header, withUnit, html);
    }

    public String getHeaderShort(boolean withUnit, boolean html) {
        return format(headerShort, withUnit, html);
    }

    private String format(String text, boolean withUnit, boolean html) {
        // The unit is added after a space, e.g. header "FG" with unit "%" gives "FG %", and it is
        // added before HTML encoding so the unit is encoded too.
        if (withUnit && !getUnit().isEmpty()) {
            text += " " + getUnit();
        }
        return html ? TextUtils.htmlEncode(text) : text;
    }
}
