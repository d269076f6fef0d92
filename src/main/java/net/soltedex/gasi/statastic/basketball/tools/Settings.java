/*
 * Stores and reads the app's user options, dialog-shown dates, free-use counters and purchase data
 * in one private SharedPreferences file named "preferences", through static methods that each open
 * that file from the given Context. Getters supply a default when a key was never written, so no
 * setup call is needed before reading. Dates are kept as formatted strings and come back as the
 * app install date when unset. Setters write through an Editor and apply(), which updates the
 * in-memory values at once and persists them in the background. hasAllFeaturesEnabled combines the
 * purchased SKU, the stored Gmail address and the manual license expiry into one unlock decision,
 * and shouldShowFollowUsOnInstagramDialogAgain uses that decision to pick its reminder interval.
 */
package net.soltedex.gasi.statastic.basketball.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.bbevents.EventType;

/**
 * LongLogTag is needed because TAG is the fully qualified class name, which is longer than the 23
 * characters lint allows for a log tag.
 */
@SuppressLint({"LongLogTag", "CommitPrefEdits"})
public class Settings {

    // Fully qualified class name, used as the log tag for the purchase-state and parse-error
    // messages below.
    private final static String TAG = Settings.class.getName();

    // Name of the single preferences file every accessor opens. Mode 0, used by some methods,
    // equals Context.MODE_PRIVATE, so all calls reach the same file.
    private static final String GENERAL_PREFERENCES = "preferences";
    // The key strings below are the persisted identity of each value. Changing one makes existing
    // installs fall back to the getter's default, as if the value had never been written.
    private static final String PREFNAME_MINUTESPERPERIOD = "statastic.options.quarterDurationMinutes";
    private static final String PREFNAME_AUTOSTARTTIMEONNEWEVENT = "statastic.options.autoStartTimeOnNewEvent";
    private static final String PREFNAME_AUTOPAUSE_TIME_ON_FOULS = "statastic.options.autoPauseTimeOnFouls";
    private static final String PREFNAME_NUMBEROFPERIODS = "statastic.options.numberOfQuarters";
    private static final String PREFNAME_APP_RATING_SESSIN_CNT = "statastic.options.app_rating_dlg.session_cnt";
    private static final String PREFNAME_NUMBER_OF_FOULS_WHEN_TO_SUGGEST_SUBSTITUTION = "statastic.options.fouls.n_fouls";
    private static final String PREFNAME_ENABLE_SUBSTITUTION_SUGGESTION_AFTER_N_FOULS = "statastic.options.fouls.enable_substi_suggestion_after_n_fouls";
    private static final String PREFNAME_LAST_ASKED_FOR_SPONSORING_DIALOG_SHOWN_DATE = "statastic.last_asked_for_sponsoring.dialog_shown_date";
    private static final String PREFNAME_LAST_ASKED_FOR_TRANSLATION_DIALOG_SHOWN_DATE = "statastic.last_asked_for_translation.dialog_shown_date";
    private static final String PREFNAME_NUMBER_OF_FREE_TRACKING_SHARES = "statastic.options.number_of_free_tracking_shares";
    private static final String PREFNAME_NUMBER_OF_FREE_AUTO_ASK_FOR_F_A_R = "statastic.options.number_of_free_auto_ask_for_foultype_assist_rebound";
    private static final String PREFNAME_USER_GMAIL_ADDRESS = "statastic.options.user.gmail_address";
    private static final String PREFNAME_PURCHASED_TOKEN = "statastic.options.purchased_token";
    private static final String PREFNAME_PURCHASED_ORDERID = "statastic.options.purchased_orderid";
    private static final String PREFNAME_PURCHASED_SKU = "statastic.options.purchased_product_id";
    // This key does not share the statastic prefix of its neighbours. It is still read from and
    // written to the same file, so only the exact string matters.
    private static final String PREFNAME_HAS_ALL_PRO_FEATURES_IN_DEBUG = "pegelalarm.settings.debug.has_all_pro_features";
    private static final String PREFNAME_LAST_BACKUP_DIALOG_SHOWN_DATE = "statastic.last_backup.dialog_shown_date";
    private static final String PREFNAME_LAST_BACKUP_DATE = "statastic.last_backup.date";
    private static final String PREFNAME_FOLLOW_US_ON_INSTAGRAM_DIALOG_SHOWN_DATE = "statastic.follow_us_on_instagram_dialog.shown_date";
    private static final String PREFNAME_LAST_GAMECONTRACTOR = "statastic.last.game_contractor";
    private static final String PREFNAME_ASK_FOR_FOUL_SPECIFICATION = "statastic.options.ask_for_foul_specification";
    private static final String PREFNAME_ASK_FOR_TURNOVER_SPECIFICATION = "statastic.options.ask_for_turnover_specification";
    private static final String PREFNAME_ASK_ASSISTER_AFTER_SCORE = "statastic.options.ask_for_assister_after_score";
    private static final String PREFNAME_ASK_REBOUNDER_AFTER_ATTEMPT = "statastic.options.ask_for_rebounder_after_attempt";
    private static final String PREFNAME_ASK_FOULER_AFTER_FOULRECEIVED = "statastic.options.ask_for_foul_after_foulreceived";
    private static final String PREFNAME_ASK_TURNOVERER_AFTER_STEAL = "statastic.options.ask_for_turnoverer_after_steal";
    private static final String PREFNAME_SHOULD_ASK_FOR_SPONSORING_AGAIN = "statastic.should_ask_for_sponsoring_again";
    private static final String PREFNAME_SHOULD_HINT_WRONG_PLAYER_COUNT = "statastic.should_hint_wrong_player_count";
    // Prefix only: the full key is this string followed by an EventType constant name, giving one
    // boolean per event type.
    private static final String PREFNAME_RECORD_COURT_POSITION_FOR_EVENTX = "statastic.options.record_court_position_for_event_";
    private static final String PREFNAME_RECORD_COURT_POSITION_FOR_OPPONENT = "statastic.options.record_court_position_for_opponent";
    private static final String PREFNAME_STATISTICS_PER_DURATION_MINUTES = "statastic.statistics_per_duration.minutes";
    private static final String PREFNAME_PREMIUM_HINT_DIALOG_LAST_SHOWN_DATE = "statastic.premium.hint_dialog.last_shown_date";
    // Stored as a yyyy-MM-dd string; an absent or empty value means there is no manual license.
    private static final String PREFNAME_MANUAL_LICENSE_VALID_UNTIL_DATE = "statastic.manual_license.valid_until_date";

    // Returns true when nothing has been stored yet.
    public static boolean getShouldAskForSponsoringAgain(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFNAME_SHOULD_ASK_FOR_SPONSORING_AGAIN, true);
    }

    // Stores the flag read by getShouldAskForSponsoringAgain. apply() makes the new value visible
    // to reads in this process immediately, while the disk write happens in the background.
    public static void setShouldAskForSponsoringAgain(Context ctx, boolean b) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFNAME_SHOULD_ASK_FOR_SPONSORING_AGAIN, b);
        editor.apply();
    }

    // Writes empty strings rather than removing the keys. The getters then return "" exactly as
    // for a never-purchased install, so hasAllFeaturesEnabled sees no SKU. Each of the three
    // setters applies its own edit.
    public static void clearPurchase(Context ctx) {
        Settings.setPurchasedSku(ctx, "");
        Settings.setPurchasedToken(ctx, "");
        Settings.setPurchasedOrderId(ctx, "");
    }

    // Counts down the free uses and stops at zero, so the value never goes negative. When nothing
    // is stored yet, the getter's default of 24 is read, so the first call stores 23. A stored 0
    // is left untouched.
    public static void decreaseNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(Context ctx) {
        int i = getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(ctx);
        if (i > 0) {
            --i;
            setNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(ctx, i);
        }
    }

    // Same floor-at-zero countdown for free tracking shares. Starting from the default 8, eight
    // calls bring it to 0, and any further call writes nothing.
    public static void decreaseNumberOfLeftFreeTrackingShares(Context ctx) {
        int numberOfLeftFreeTrackingShares = getNumberOfLeftFreeTrackingShares(ctx);
        if (numberOfLeftFreeTrackingShares > 0) {
            --numberOfLeftFreeTrackingShares;
            setNumberOfLeftFreeTrackingShares(ctx, numberOfLeftFreeTrackingShares);
        }
    }

    // Reads firstInstallTime of this app's own package. If the package manager cannot find the
    // package, the exception is swallowed and the current time is returned instead, so callers
    // always get a non-null Date.
    public static Date getAppInstallDate(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long installTimestamp = packageInfo.firstInstallTime;
            return new Date(installTimestamp);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new Date();
    }


    // The default of 25 applies until some value is stored under this key; no setter for it is
    // defined in this class.
    public static int getAppRatingDlgSessionCnt(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getInt(PREFNAME_APP_RATING_SESSIN_CNT, 25);
    }

    // All six ask-for toggles below default to false, so the follow-up prompts stay off until a
    // setter stores true.
    public static boolean getAskForAssisterAfterScore(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFNAME_ASK_ASSISTER_AFTER_SCORE, false);
    }

    public static boolean getAskForFoulSpecification(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFNAME_ASK_FOR_FOUL_SPECIFICATION, false);
    }

    public static boolean getAskForFoulerAfterFoulReceived(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFNAME_ASK_FOULER_AFTER_FOULRECEIVED, false);
    }

    public static boolean getAskForRebounderAfterAttempt(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFNAME_ASK_REBOUNDER_AFTER_ATTEMPT, false);
    }

    public static boolean getAskForTurnOverSpecification(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFNAME_ASK_FOR_TURNOVER_SPECIFICATION, false);
    }

    public static boolean getAskForTurnovererAfterSteal(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFNAME_ASK_TURNOVERER_AFTER_STEAL, false);
    }

    // An unset date defaults to the install date, formatted and then parsed with the same
    // yyyy-MM-dd pattern, so the result carries no time of day. On a fresh install the reminder
    // interval is therefore counted from installation.
    public static Date getFollowUsOnInstagramDialogShownDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        String defaultDtsAppInstalledDate = DtsHelper.format(null, getAppInstallDate(context), "yyyy-MM-dd");
        String strLastShownDate = pref.getString(Settings.PREFNAME_FOLLOW_US_ON_INSTAGRAM_DIALOG_SHOWN_DATE, defaultDtsAppInstalledDate);
        return DtsHelper.parse(null, strLastShownDate, "yyyy-MM-dd");
    }

    // Uses mode 0, which is Context.MODE_PRIVATE, so this is the same file as the other accessors.
    // Returns "" when nothing is stored, which hasGmailAddress treats as no address.
    public static String getGmailAddress(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, 0);
        return pref.getString(PREFNAME_USER_GMAIL_ADDRESS, "");
    }

    // Formats the install-date default with the same pattern it later parses, so stored values and
    // the default round-trip through one format.
    public static Date getLastAskedForSponsoringDialogShownDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        String defaultDtsAppInstalledDate = DtsHelper.format(null, getAppInstallDate(context), "yyyy-MM-dd");
        String strLastShownDate = pref.getString(Settings.PREFNAME_LAST_ASKED_FOR_SPONSORING_DIALOG_SHOWN_DATE, defaultDtsAppInstalledDate);
        return DtsHelper.parse(null, strLastShownDate, "yyyy-MM-dd");
    }

    public static Date getLastAskedForTranslationDialogShownDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        String defaultDtsAppInstalledDate = DtsHelper.format(null, getAppInstallDate(context), "yyyy-MM-dd");
        String strLastShownDate = pref.getString(Settings.PREFNAME_LAST_ASKED_FOR_TRANSLATION_DIALOG_SHOWN_DATE, defaultDtsAppInstalledDate);
        return DtsHelper.parse(null, strLastShownDate, "yyyy-MM-dd");
    }

    // Without a recorded backup the install date is returned, so a fresh install looks as if it
    // was backed up on the day it was installed.
    public static Date getLastBackupDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        String defaultDtsAppInstalledDate = DtsHelper.format(null, getAppInstallDate(context), "yyyy-MM-dd");
        String strLastBackupDate = pref.getString(PREFNAME_LAST_BACKUP_DATE, defaultDtsAppInstalledDate);
        return DtsHelper.parse(null, strLastBackupDate, "yyyy-MM-dd");
    }

    public static Date getLastBackupDialogShownDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        String defaultDtsAppInstalledDate = DtsHelper.format(null, getAppInstallDate(context), "yyyy-MM-dd");
        String strLastShownDate = pref.getString(Settings.PREFNAME_LAST_BACKUP_DIALOG_SHOWN_DATE, defaultDtsAppInstalledDate);
        return DtsHelper.parse(null, strLastShownDate, "yyyy-MM-dd");
    }

    // Returns "" when no contractor has been saved yet.
    public static String getLastGameContractor(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getString(Settings.PREFNAME_LAST_GAMECONTRACTOR, "");
    }

    // Private helper for hasValidManualLicense. An empty or never-written value yields null, which
    // that caller reads as no license, so DtsHelper.parse is never handed an empty string here.
    private static Date getManualLicenseValidUntilDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, 0);
        String strLastShownDate = pref.getString(Settings.PREFNAME_MANUAL_LICENSE_VALID_UNTIL_DATE, "");
        if (TextUtils.isEmpty(strLastShownDate)) {
            return null;
        }
        return DtsHelper.parse(null, strLastShownDate, "yyyy-MM-dd");
    }

    // Falls back to the default_minutes_per_period integer resource, so the default comes from
    // resources while a stored value overrides it.
    public static int getMinutesPerPeriod(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getInt(PREFNAME_MINUTESPERPERIOD, ctx.getResources().getInteger(R.integer.default_minutes_per_period));
    }

    // The default of 4 matches the fallback that setNumberOfFoulsWhenToSuggestSubstitution uses
    // for unparsable input.
    public static int getNumberOfFoulsWhenToSuggestSubstitution(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getInt(PREFNAME_NUMBER_OF_FOULS_WHEN_TO_SUGGEST_SUBSTITUTION, 4);
    }

    // Remaining free uses; reads as 24 until the first decrement writes a value.
    public static int getNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, 0);
        return pref.getInt(PREFNAME_NUMBER_OF_FREE_AUTO_ASK_FOR_F_A_R, 24);
    }

    // Remaining free tracking shares; reads as 8 until the first decrement writes a value.
    public static int getNumberOfLeftFreeTrackingShares(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, 0);
        return pref.getInt(PREFNAME_NUMBER_OF_FREE_TRACKING_SHARES, 8);
    }

    // The default comes from the default_number_of_periods integer resource.
    public static int getNumberOfPeriods(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getInt(PREFNAME_NUMBEROFPERIODS, ctx.getResources().getInteger(R.integer.default_number_of_periods));
    }

    // Unlike the other dialog dates, this one keeps hours and minutes. The pattern yyyy-MM-dd,
    // HH:mm is used both for the install-date default and for parsing, and it must match the
    // pattern in setPremiumHintDialogLastShownDate.
    public static Date getPremiumHintDialogLastShownDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        String defaultDtsAppInstalledDate = DtsHelper.format(null, getAppInstallDate(context), "yyyy-MM-dd, HH:mm");
        String strLastShownDate = pref.getString(Settings.PREFNAME_PREMIUM_HINT_DIALOG_LAST_SHOWN_DATE, defaultDtsAppInstalledDate);
        return DtsHelper.parse(null, strLastShownDate, "yyyy-MM-dd, HH:mm");
    }

    // The purchase fields return "" when none is stored or after clearPurchase.
    public static String getPurchasedOrderId(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, 0);
        return pref.getString(PREFNAME_PURCHASED_ORDERID, "");
    }

    public static String getPurchasedSku(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, 0);
        return pref.getString(PREFNAME_PURCHASED_SKU, "");
    }

    public static String getPurchasedToken(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, 0);
        return pref.getString(PREFNAME_PURCHASED_TOKEN, "");
    }

    // Defaults to true, so the wrong-player-count hint stays active until
    // setShouldHintWrongPlayerCount stores false.
    public static boolean getShouldHintWrongPlayerCountEver(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFNAME_SHOULD_HINT_WRONG_PLAYER_COUNT, true);
    }

    // Stored as a float and widened to double on return. The default 36 is used until
    // setStatisticsPerDurationMinutes writes a value.
    public static double getStatisticsPerDurationMinutes(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getFloat(PREFNAME_STATISTICS_PER_DURATION_MINUTES, 36);
    }

    // Court-position recording for the opponent is off by default.
    public static boolean getTrackCourtPositionForAwayTeam(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFNAME_RECORD_COURT_POSITION_FOR_OPPONENT, false);
    }

    // Reads the per-event key built from the prefix plus eventType.name(). Renaming an EventType
    // constant therefore loses its stored setting, and a null eventType throws when name() is
    // called.
    public static boolean getTrackCourtPositionForEventType(Context ctx, EventType eventType) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFNAME_RECORD_COURT_POSITION_FOR_EVENTX + eventType.name(), false);
    }

    // Features unlock by either of two routes: a non-empty purchased SKU together with a non-empty
    // Gmail address, or a manual license whose expiry lies in the future. The debug flag read by
    // hasAllFeaturesEnabledDebug is not consulted here.
    public static boolean hasAllFeaturesEnabled(Context context) {

        boolean validSku = !TextUtils.isEmpty(Settings.getPurchasedSku(context));
        boolean hasGmailAddress = hasGmailAddress(context);
        // Only whether each value is present is logged, not its content.
        Log.d(TAG, " App has " + (validSku ? "set" : "not set") + " a productId");
        Log.d(TAG, " App has " + (hasGmailAddress ? "set" : "not set") + " a gmail address");

        if (validSku && hasGmailAddress) {
            return true;
        }

        // Checked only after the purchase route fails, so a purchase with a Gmail address unlocks
        // features regardless of the license date.
        if (hasValidManualLicense(context)){
            return true;
        }
        
        return false;
    }

    // True only in the in-between state where a SKU is stored but no Gmail address is. For
    // example, SKU "x" with Gmail "" gives true, while having both set, or an empty SKU, gives
    // false. The manual license is not considered.
    public static boolean hasAllFeaturesEnabledButNoGmailAddress(Context context) {

        boolean validSku = !TextUtils.isEmpty(Settings.getPurchasedSku(context));
        boolean hasGmailAddress = hasGmailAddress(context);
        Log.d(TAG, " App has " + (validSku ? "set" : "not set") + " a productId");
        Log.d(TAG, " App has " + (hasGmailAddress ? "set" : "not set") + " a gmail address");
        return validSku && !hasGmailAddress;
    }

    // A separate boolean, false by default, that none of the other checks in this class read.
    public static boolean hasAllFeaturesEnabledDebug(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, 0);
        return pref.getBoolean(PREFNAME_HAS_ALL_PRO_FEATURES_IN_DEBUG, false);
    }

    // Both null and "" count as no address, since TextUtils.isEmpty covers both.
    public static boolean hasGmailAddress(Context ctx) {
        String gmailAddress = getGmailAddress(ctx);
        return ! TextUtils.isEmpty(gmailAddress);
    }

    // Compares strictly with the current moment: the license counts as valid only while its stored
    // expiry is after now. The expiry is stored with day precision, so the time of day of the Date
    // given to setManualLicenseValidUntilDate is not kept.
    public static boolean hasValidManualLicense(Context context) {
        Date validUntilDate = getManualLicenseValidUntilDate(context);
        if (validUntilDate == null){
            return false;
        }
        return validUntilDate.after(new Date());
    }

    // Both time-handling toggles default to true.
    public static boolean isAutoPauseTimeOnFouls(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFNAME_AUTOPAUSE_TIME_ON_FOULS, true);
    }

    public static boolean isAutoStartTimeOnNewEvent(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFNAME_AUTOSTARTTIMEONNEWEVENT, true);
    }

    // Substitution suggestion is on by default; the foul threshold comes from
    // getNumberOfFoulsWhenToSuggestSubstitution.
    public static boolean isSubstitutionSuggestionAfterNfoulsEnabled(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        return pref.getBoolean(PREFNAME_ENABLE_SUBSTITUTION_SUGGESTION_AFTER_N_FOULS, true);
    }

    public static void setAskForAssisterAfterScore(Context context, boolean b) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFNAME_ASK_ASSISTER_AFTER_SCORE, b);
        editor.apply();
    }

    public static void setAskForFoulSpecification(Context context, boolean b) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFNAME_ASK_FOR_FOUL_SPECIFICATION, b);
        editor.apply();
    }

    public static void setAskForFoulerAfterFoulReceived(Context context, boolean b) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFNAME_ASK_FOULER_AFTER_FOULRECEIVED, b);
        editor.apply();
    }

    public static void setAskForRebounderAfterAttempt(Context context, boolean b) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFNAME_ASK_REBOUNDER_AFTER_ATTEMPT, b);
        editor.apply();
    }

    public static void setAskForTurnOverSpecification(Context context, boolean b) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFNAME_ASK_FOR_TURNOVER_SPECIFICATION, b);
        editor.apply();
    }

    public static void setAskForTurnovererAfterSteal(Context context, boolean b) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFNAME_ASK_TURNOVERER_AFTER_STEAL, b);
        editor.apply();
    }

    public static void setAutoPauseTimeOnFouls(Context ctx, boolean b) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFNAME_AUTOPAUSE_TIME_ON_FOULS, b);
        editor.apply();
    }

    public static void setAutoStartTimeOnNewEvent(Context ctx, boolean b) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFNAME_AUTOSTARTTIMEONNEWEVENT, b);
        editor.apply();
    }

    // Only the calendar day is stored; the yyyy-MM-dd pattern drops the time of day of the given
    // date.
    public static void setFollowUsOnInstagramDialogShownDate(Context context, Date date) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String strDate = DtsHelper.format(null, date, "yyyy-MM-dd");
        editor.putString(PREFNAME_FOLLOW_US_ON_INSTAGRAM_DIALOG_SHOWN_DATE, strDate);
        editor.apply();
    }

    // Storing "" makes hasGmailAddress false again, which turns off the purchase route of
    // hasAllFeaturesEnabled.
    public static void setGmailAddress(Context ctx, String gmailAddress) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREFNAME_USER_GMAIL_ADDRESS, gmailAddress);
        editor.apply();
    }

    public static void setHasAllFeaturesEnabledDebug(Context ctx, boolean b) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFNAME_HAS_ALL_PRO_FEATURES_IN_DEBUG, b);
        editor.apply();
    }

    public static void setLastAskedForSponsoringDialogShownDate(Context ctx, Date shownDate) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String dateStr = DtsHelper.format(null, shownDate, "yyyy-MM-dd");
        editor.putString(PREFNAME_LAST_ASKED_FOR_SPONSORING_DIALOG_SHOWN_DATE, dateStr);
        editor.apply();
    }

    public static void setLastAskedForTranslationDialogShownDate(Context ctx, Date shownDate) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String dateStr = DtsHelper.format(null, shownDate, "yyyy-MM-dd");
        editor.putString(PREFNAME_LAST_ASKED_FOR_TRANSLATION_DIALOG_SHOWN_DATE, dateStr);
        editor.apply();
    }

    // Day precision only, matching what getLastBackupDate parses.
    public static void setLastBackupDate(Context ctx, Date backupDate) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String dateStr = DtsHelper.format(null, backupDate, "yyyy-MM-dd");
        editor.putString(PREFNAME_LAST_BACKUP_DATE, dateStr);
        editor.apply();
    }

    public static void setLastBackupDialogShownDate(Context ctx, Date shownDate) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String dateStr = DtsHelper.format(null, shownDate, "yyyy-MM-dd");
        editor.putString(PREFNAME_LAST_BACKUP_DIALOG_SHOWN_DATE, dateStr);
        editor.apply();
    }

    public static void setLastGameContractor(Context context, String gameContractor) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREFNAME_LAST_GAMECONTRACTOR, gameContractor);
        editor.apply();
    }

    // Only the day is stored, so hasValidManualLicense compares the parsed day, not the original
    // instant, with the current time.
    public static void setManualLicenseValidUntilDate(Context context, Date date) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, 0);
        SharedPreferences.Editor editor = pref.edit();
        String strDate = DtsHelper.format(null, date, "yyyy-MM-dd");
        editor.putString(PREFNAME_MANUAL_LICENSE_VALID_UNTIL_DATE, strDate);
        editor.apply();
    }

    // Stores any int without a range check; from then on getMinutesPerPeriod returns it in place
    // of the resource default.
    public static void setMinutesPerPeriod(Context ctx, int minutes) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREFNAME_MINUTESPERPERIOD, minutes);
        editor.apply();
    }

    // Takes a string so it can accept text input directly. Any value Integer.parseInt rejects,
    // such as "", "4.5" or null, is logged and replaced by 4, the getter's default. Zero and
    // negative numbers parse and are stored unchanged.
    public static void setNumberOfFoulsWhenToSuggestSubstitution(Context context, String foulsStr) {
        int fouls;
        try {
            fouls = Integer.parseInt(foulsStr);
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "invalid number of fouls");
            fouls = 4;
        }
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREFNAME_NUMBER_OF_FOULS_WHEN_TO_SUGGEST_SUBSTITUTION, fouls);
        editor.apply();
    }

    // Stores any int, including negatives. Only the decrease method keeps this counter at or above
    // zero.
    public static void setNumberOfLeftFreeAutoAskForFoultypeAssistReboundTurnOver(Context ctx, int numberOfLeftFreeTrackingShares) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREFNAME_NUMBER_OF_FREE_AUTO_ASK_FOR_F_A_R, numberOfLeftFreeTrackingShares);
        editor.apply();
    }

    public static void setNumberOfLeftFreeTrackingShares(Context ctx, int numberOfLeftFreeTrackingShares) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREFNAME_NUMBER_OF_FREE_TRACKING_SHARES, numberOfLeftFreeTrackingShares);
        editor.apply();
    }

    public static void setNumberOfPeriods(Context ctx, int nPeriods) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREFNAME_NUMBEROFPERIODS, nPeriods);
        editor.apply();
    }

    // Must use the same yyyy-MM-dd, HH:mm pattern as getPremiumHintDialogLastShownDate so the
    // stored value parses back.
    public static void setPremiumHintDialogLastShownDate(Context context, Date date){
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String strDate = DtsHelper.format(null, date, "yyyy-MM-dd, HH:mm");
        editor.putString(PREFNAME_PREMIUM_HINT_DIALOG_LAST_SHOWN_DATE, strDate);
        editor.apply();
    }

    // Writes the SKU, token and order id as three separate edits. The SKU is the field
    // hasAllFeaturesEnabled checks, and clearPurchase resets all three.
    public static void setPurchase(Context ctx, String sku, String purchaseToken, String orderId) {
        Settings.setPurchasedSku(ctx, sku);
        Settings.setPurchasedToken(ctx, purchaseToken);
        Settings.setPurchasedOrderId(ctx, orderId);
    }

    private static void setPurchasedOrderId(Context ctx, String orderId) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREFNAME_PURCHASED_ORDERID, orderId);
        editor.apply();
    }

    private static void setPurchasedSku(Context ctx, String sku) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREFNAME_PURCHASED_SKU, sku);
        editor.apply();
    }

    private static void setPurchasedToken(Context ctx, String purchaseToken) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREFNAME_PURCHASED_TOKEN, purchaseToken);
        editor.apply();
    }

    // The key is the prefix followed by eventType.name(), so a constant named N is stored under
    // the prefix plus N. getTrackCourtPositionForEventType must build the same key to read it
    // back.
    public static void setRecordCourtPositionForEvent(Context ctx, EventType eventType, boolean enabled) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFNAME_RECORD_COURT_POSITION_FOR_EVENTX + eventType.name(), enabled);
        editor.apply();
    }

    public static void setRecordCourtPositionForOpponent(Context ctx, boolean enabled) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFNAME_RECORD_COURT_POSITION_FOR_OPPONENT, enabled);
        editor.apply();
    }

    public static void setShouldHintWrongPlayerCount(Context ctx, boolean b) {
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFNAME_SHOULD_HINT_WRONG_PLAYER_COUNT, b);
        editor.apply();
    }

    // The parsed integer is stored as a float, matching the getFloat read. Text such as "abc",
    // "30.5" or null fails parseInt, is logged and is replaced by 36, the getter's default.
    public static void setStatisticsPerDurationMinutes(Context ctx, String minutesStr) {
        int minutes;
        try {
            minutes = Integer.parseInt(minutesStr);
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "invalid number");
            minutes = 36;
        }
        SharedPreferences pref = ctx.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(PREFNAME_STATISTICS_PER_DURATION_MINUTES, minutes);
        editor.apply();
    }

    public static void setSubstitutionSuggestionAfterNfoulsEnabled(Context context, boolean b) {
        SharedPreferences pref = context.getSharedPreferences(GENERAL_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFNAME_ENABLE_SUBSTITUTION_SUGGESTION_AFTER_N_FOULS, b);
        editor.apply();
    }

    // Returns true only when strictly more days than the threshold have passed since the stored
    // date, or since installation if none was stored. For a full-feature user, a difference of 182
    // days gives false and 183 gives true; for others, 90 gives false and 91 gives true.
    public static boolean shouldShowFollowUsOnInstagramDialogAgain(Context ctx) {

        // about half a year for full-feature users, a quarter of a year otherwise
        int daysWhenToWarnAgain;
        if (hasAllFeaturesEnabled(ctx)) {
            daysWhenToWarnAgain = 182;
        } else {
            daysWhenToWarnAgain = 90;
        }

        Date lastShownDate = Settings.getFollowUsOnInstagramDialogShownDate(ctx);

        int diff = DtsHelper.timeDiffDays(lastShownDate, new Date());

        return (diff > daysWhenToWarnAgain);
    }
}
