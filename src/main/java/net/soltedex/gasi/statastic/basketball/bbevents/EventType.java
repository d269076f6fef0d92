/*
 * Lists every event kind with three label resource ids, the points it adds and whether a court
 * position may be recorded for it. getRecordables relies on declaration order: every constant from
 * Score3 to Awesome is recordable, so where a new constant is inserted decides whether users can
 * pick it. The predicate methods compare identities and ignore the constructor values, so a new
 * shot or foul kind must also be added to them.
 */
package net.soltedex.gasi.statastic.basketball.bbevents;

import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import net.soltedex.gasi.statastic.basketball.R;

/**
 * The kinds of events a game records. The constant names are stored in event rows, button
 * assignments, preference keys and Firestore, so they must never be renamed. The declaration order
 * is the order of heatmaps and legends.
 */
public enum EventType {
    /**
     * Ordinal 0; getRecordables excludes it by name. It scores nothing and takes no court
     * position.
     */
    NoEvent(R.string.eventtype_noevent_full, R.string.eventtype_noevent_sized, R.string.eventtype_noevent_button, 0, false),
    /**
     * These are the only three constants with a non-zero score: 3, 2 and 1 points for a made shot.
     */
    Score3(R.string.eventtype_score3_full, R.string.eventtype_score3_sized, R.string.eventtype_score3_button, 3, true),
    Score2(R.string.eventtype_score2_full, R.string.eventtype_score2_sized, R.string.eventtype_score2_button, 2, true),
    Score1(R.string.eventtype_score1_full, R.string.eventtype_score1_sized, R.string.eventtype_score1_button, 1, true),
    /**
     * Misses score 0 but, like made shots, are court position trackable.
     */
    Attempt3(R.string.eventtype_attempt3_full, R.string.eventtype_attempt3_sized, R.string.eventtype_attempt3_button, 0, true),
    Attempt2(R.string.eventtype_attempt2_full, R.string.eventtype_attempt2_sized, R.string.eventtype_attempt2_button, 0, true),
    Attempt1(R.string.eventtype_attempt1_full, R.string.eventtype_attempt1_sized, R.string.eventtype_attempt1_button, 0, true),
    OffensiveRebound(R.string.eventtype_offensiverebound_full, R.string.eventtype_offensiverebound_sized, R.string.eventtype_offensiverebound_button, 0, true),
    DefensiveRebound(R.string.eventtype_defensiverebound_full, R.string.eventtype_defensiverebound_sized, R.string.eventtype_defensiverebound_button, 0, true),
    Assist(R.string.eventtype_assist_full, R.string.eventtype_assist_sized, R.string.eventtype_assist_button, 0, true),
    Block(R.string.eventtype_block_full, R.string.eventtype_block_sized, R.string.eventtype_block_button, 0, true),
    Steal(R.string.eventtype_steal_full, R.string.eventtype_steal_sized, R.string.eventtype_steal_button, 0, true),
    TurnOver(R.string.eventtype_turnover_full, R.string.eventtype_turnover_sized, R.string.eventtype_turnover_button, 0, true),
    TurnOverForced(R.string.eventtype_turnoverforced_full, R.string.eventtype_turnoverforced_sized, R.string.eventtype_turnoverforced_button, 0, true),
    TurnOverFundamental(R.string.eventtype_turnoverfundamental_full, R.string.eventtype_turnoverfundamental_sized, R.string.eventtype_turnoverfundamental_button, 0, true),
    DoubleDribbling(R.string.eventtype_doubledribbling_full, R.string.eventtype_doubledribbling_sized, R.string.eventtype_doubledribbling_button, 0, true),
    Traveling(R.string.eventtype_traveling_full, R.string.eventtype_traveling_sized, R.string.eventtype_traveling_button, 0, true),
    Foul(R.string.eventtype_foul_full, R.string.eventtype_foul_sized, R.string.eventtype_foul_button, 0, true),
    FoulTechnical(R.string.eventtype_foultechnical_full, R.string.eventtype_foultechnical_sized, R.string.eventtype_foultechnical_button, 0, true),
    FoulUnsportsmanlike(R.string.eventtype_foulunsportsmanlike_full, R.string.eventtype_foulunsportsmanlike_sized, R.string.eventtype_foulunsportsmanlike_button, 0, true),
    FoulDisqualification(R.string.eventtype_fouldisqualification_full, R.string.eventtype_fouldisqualification_sized, R.string.eventtype_fouldisqualification_button, 0, true),
    FoulReceived(R.string.eventtype_foulreceived_full, R.string.eventtype_foulreceived_sized, R.string.eventtype_foulreceived_button, 0, true),
    /**
     * This is the last recordable constant: getRecordables keeps ordinals 1 through this one's, 22
     * types in all.
     */
    Awesome(R.string.eventtype_awesome_full, R.string.eventtype_awesome_sized, R.string.eventtype_awesome_button, 0, false),
    /**
     * From here on no type is recordable and none takes a court position.
     */
    SubstituteIn(R.string.eventtype_substitutein_full, R.string.eventtype_substitutein_sized, R.string.eventtype_substitutein_button, 0, false),
    SubstituteOut(R.string.eventtype_substituteout_full, R.string.eventtype_substituteout_sized, R.string.eventtype_substituteout_button, 0, false),
    /**
     * Its score is 0 here even though an Event of this type carries its +/- in the event's own
     * value slot.
     */
    PlusMinusIndex(R.string.eventtype_plusminusindex_full, R.string.eventtype_plusminusindex_sized, R.string.eventtype_plusminusindex_button, 0, false),
    TimeEvent(R.string.eventtype_timeevent_full, R.string.eventtype_timeevent_sized, R.string.eventtype_timeevent_button, 0, false),
    AllEvents(R.string.eventtype_allevents_full, R.string.eventtype_allevents_sized, R.string.eventtype_allevents_button, 0, false);

    /**
     * These are resource ids only; the texts come from the app's string resources.
     */
    private final int eventStrFullId;
    private final int eventStrSizedId;
    private final int eventButtonStrId;
    /**
     * Fixed per constant and independent of any Event's own stored value.
     */
    private final int score;
    private final boolean courtPositionTrackable;

    /**
     * Enum constructors run once per constant when the class loads, so these values never change.
     */
    EventType(@StringRes int eventStrFullId, @StringRes int eventStrSizedId, @StringRes int eventButtonStrId, int score, boolean courtPositionTrackable) {
        this.eventStrFullId = eventStrFullId;
        this.eventStrSizedId = eventStrSizedId;
        this.eventButtonStrId = eventButtonStrId;
        this.score = score;
        this.courtPositionTrackable = courtPositionTrackable;
    }

    /**
     * The types a user can put on an event button or add by hand, in declaration order.
     */
    public static List<EventType> getRecordables() {
        List<EventType> recordables = new ArrayList<>();
        for (EventType eventType : values()) {
            // Uses an ordinal comparison rather than a set: for example Assist (9) and
            // FoulReceived (21) pass, while SubstituteIn (23) and NoEvent (0) do not.
            if (eventType != NoEvent && eventType.ordinal() <= Awesome.ordinal()) {
                recordables.add(eventType);
            }
        }
        return recordables;
    }

    @StringRes
    public int getEventStrFullId() {
        return eventStrFullId;
    }

    @StringRes
    public int getEventStrSizedId() {
        return eventStrSizedId;
    }

    @StringRes
    public int getEventButtonStrId() {
        return eventButtonStrId;
    }

    /**
     * Points a made shot of this type adds; 0 for every other type.
     */
    public int getScore() {
        return score;
    }

    public boolean isScoreType() {
        // Checks identity rather than score > 0, though for the current constants both give the
        // same three types.
        return this == Score3 || this == Score2 || this == Score1;
    }

    /**
     * A missed shot.
     */
    public boolean isAttemptType() {
        return this == Attempt3 || this == Attempt2 || this == Attempt1;
    }

    /**
     * A personal foul of any kind. A received foul is not one.
     */
    public boolean isFoulType() {
        // Four types in all: Foul and the three subtypes.
        return this == Foul || isFoulSubtype();
    }

    public boolean isFoulSubtype() {
        // Plain Foul is not a subtype, so isFoulType is true for it while this returns false.
        return this == FoulTechnical || this == FoulUnsportsmanlike || this == FoulDisqualification;
    }

    public boolean isSubstitutionType() {
        // Covers both directions of a substitution; the statistics counting in EventDataSource
        // skips these.
        return this == SubstituteIn || this == SubstituteOut;
    }

    public boolean isCourtPositionTrackable() {
        // Set per constant: true for Score3 through FoulReceived and false for the rest.
        return courtPositionTrackable;
    }
}
