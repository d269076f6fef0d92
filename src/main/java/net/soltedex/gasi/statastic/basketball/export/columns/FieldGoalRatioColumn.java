/*
 * Computes a shooting percentage for one statistics row. The constructor picks the made and
 * attempt event types from the column identifier. getValue divides made shots by made plus attempt
 * counts, and getStringValue shows the result as a whole number, or "-" when nothing was shot.
 * isReportable lets the column appear only if any of its event types occurred.
 */
package net.soltedex.gasi.statastic.basketball.export.columns;

import java.util.List;

import net.soltedex.gasi.statastic.basketball.bbevents.EventType;
import net.soltedex.gasi.statastic.basketball.export.ColumnIdentifier;
import net.soltedex.gasi.statastic.basketball.export.StatisticsRow;

/**
 * Made shots as a percentage of all attempts. The identifier picks the shots: field goals (2 and 3
 * points), 3, 2 or 1 points; any other identifier takes all shots. With no attempts the value is 0
 * and the text "-".
 */
public class FieldGoalRatioColumn extends Column {

    private final EventType[] madeTypes;
    /**
     * Counted as misses: getValue adds them to the made count to get all attempts.
     */
    private final EventType[] missedTypes;

    public FieldGoalRatioColumn(ColumnIdentifier identifier, String header, String headerShort) {
        super(identifier, header, headerShort);
        switch (identifier) {
            case FieldGoalRelative:
                madeTypes = new EventType[]{EventType.Score3, EventType.Score2};
                missedTypes = new EventType[]{EventType.Attempt3, EventType.Attempt2};
                break;
            case Score3Relative:
                madeTypes = new EventType[]{EventType.Score3};
                missedTypes = new EventType[]{EventType.Attempt3};
                break;
            case Score2Relative:
                madeTypes = new EventType[]{EventType.Score2};
                missedTypes = new EventType[]{EventType.Attempt2};
                break;
            case Score1Relative:
                madeTypes = new EventType[]{EventType.Score1};
                missedTypes = new EventType[]{EventType.Attempt1};
                break;
            // Any other identifier lands here, and this branch also gives both final fields a
            // value on every path.
            default:
                madeTypes = new EventType[]{EventType.Score3, EventType.Score2, EventType.Score1};
                missedTypes = new EventType[]{EventType.Attempt3, EventType.Attempt2, EventType.Attempt1};
        }
    }

    @Override
    public double getValue(StatisticsRow row) {
        double made = sum(row, madeTypes);
        double attempts = made + sum(row, missedTypes);
        // Zero attempts return 0 instead of dividing 0 by 0. Example: 3 Score2 and 5 Attempt2 give
        // 3 / 8 * 100 = 37.5.
        return attempts > 0 ? made / attempts * 100 : 0;
    }

    @Override
    public String getStringValue(StatisticsRow row) {
        // Tested on the raw sums, so a row with no shots shows "-" rather than the 0 that getValue
        // returns.
        if (sum(row, madeTypes) + sum(row, missedTypes) == 0) {
            return "-";
        }
        // No decimals, rounding half up, so 37.5 becomes "38".
        return String.format("%.0f", getValue(row));
    }

    @Override
    public boolean isReportable(List<EventType> occuredEventtypes) {
        return anyOccurred(occuredEventtypes, madeTypes) || anyOccurred(occuredEventtypes, missedTypes);
    }

    @Override
    protected String getUnit() {
        return "%";
    }
}
