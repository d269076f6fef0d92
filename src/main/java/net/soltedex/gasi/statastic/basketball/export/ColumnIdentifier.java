/*
 * Lists the columns a statistics table can show, each tied to the string resource of its displayed
 * name. StatisticsColumnDataSource finds a constant by comparing its toString() with stored text.
 * Renaming a constant therefore makes rows saved under the old name match nothing, and those rows
 * drop out of the saved order. A new constant also needs a stored row before it can be ordered,
 * because updateStatisticsColumn only updates existing rows and never inserts.
 */
package net.soltedex.gasi.statastic.basketball.export;

import androidx.annotation.StringRes;

import net.soltedex.gasi.statastic.basketball.R;

/**
 * The columns of a statistics table. The statistics_column rows store these names, written through
 * toString(), which is left as name().
 */
public enum ColumnIdentifier {
    PlayerOrTeamName(R.string.column_playerorteamname),
    TimePlayed(R.string.column_timeplayed),
    Score(R.string.column_score),
    TotalRebound(R.string.column_totalrebound),
    Assist(R.string.column_assist),
    Steal(R.string.column_steal),
    TurnOver(R.string.column_turnover),
    TurnOverForced(R.string.column_turnoverforced),
    TurnOverFundamental(R.string.column_turnoverfundamental),
    Block(R.string.column_block),
    FieldGoalMade(R.string.column_fieldgoalmade),
    FieldGoalAttempt(R.string.column_fieldgoalattempt),
    FieldGoalRelative(R.string.column_fieldgoalrelative),
    Score3Made(R.string.column_score3made),
    Score3Attempt(R.string.column_score3attempt),
    Score3Relative(R.string.column_score3relative),
    Score2Made(R.string.column_score2made),
    Score2Attempt(R.string.column_score2attempt),
    Score2Relative(R.string.column_score2relative),
    Score1Made(R.string.column_score1made),
    Score1Attempt(R.string.column_score1attempt),
    Score1Relative(R.string.column_score1relative),
    OffensiveRebound(R.string.column_offensiverebound),
    DefensiveRebound(R.string.column_defensiverebound),
    DoubleDribbling(R.string.column_doubledribbling),
    Traveling(R.string.column_traveling),
    Foul(R.string.column_foul),
    FoulTechnical(R.string.column_foultechnical),
    FoulUnsportsmanlike(R.string.column_foulunsportsmanlike),
    FoulReceived(R.string.column_foulreceived),
    Awesome(R.string.column_awesome),
    NbaEfficiency(R.string.column_nbaefficiency),
    PerformanceIndexRating(R.string.column_performanceindexrating),
    PlusMinusIndex(R.string.column_plusminusindex),
    GamesPlayed(R.string.column_gamesplayed);

    @StringRes
    public final int columnNameStringResId;

    ColumnIdentifier(@StringRes int columnNameStringResId) {
        this.columnNameStringResId = columnNameStringResId;
    }
}
