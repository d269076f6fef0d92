/*
 * Static helpers for a basketball statistics app. They create teams with default players, build
 * the timer, period and score texts shown during game recording, parse "#RRGGBB" colour strings
 * and map jersey colour names to drawables, check runtime permissions and Google Play Services,
 * and open share choosers and dialogs. No state is shared between calls except the log tag.
 * Several helpers feed each other: getGameTimerText formats through getTimeFormatted,
 * setImageJerseyNr relies on isDarkColor, sendExceptionInfoToDevelopers sends through
 * shareContents, showPremiumVersionDialog uses the tinted shield icon, and the two player-id CSV
 * methods are meant to round-trip.
 */
package net.soltedex.gasi.statastic.basketball.tools;

import com.codemybrainsout.ratingdialog.RatingDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.soltedex.gasi.statastic.basketball.ActivityBilling;
import net.soltedex.gasi.statastic.basketball.ActivityGameRecording;
import net.soltedex.gasi.statastic.basketball.ActivityGameStatisticsHost;
import net.soltedex.gasi.statastic.basketball.BuildConfig;
import net.soltedex.gasi.statastic.basketball.ColorListEntry;
import net.soltedex.gasi.statastic.basketball.PlayerListEntry;
import net.soltedex.gasi.statastic.basketball.R;
import net.soltedex.gasi.statastic.basketball.db.EventDataSource;
import net.soltedex.gasi.statastic.basketball.db.Game;
import net.soltedex.gasi.statastic.basketball.db.PlayerDataSource;
import net.soltedex.gasi.statastic.basketball.db.Team;
import net.soltedex.gasi.statastic.basketball.db.TeamDataSource;
import net.soltedex.gasi.statastic.basketball.export.StatisticsRow;

/**
 * All members are static, and the methods read app resources through the Context, Activity or
 * Resources they are given.
 */
public class Helper
{
	/**
	 * The fully qualified class name serves as the log tag for most log calls here.
	 */
	private static final String TAG = Helper.class.getName();
	
	/**
	 * Delegates to the four-argument overload with the localized default team name taken from
	 * resources.
	 */
	public static Team createTeam(Resources resources, TeamDataSource teamDataSource, PlayerDataSource playerDataSource)
	{
        return createTeam(resources, teamDataSource, playerDataSource, resources.getString(R.string.green_team));
	}
	
	/**
	 * Joins the parts with spaces into a line such as "4:32 Foul Anna (#7)".
	 */
	public static String getEventTextForUndoButton(String periodTimeLeft, String eventName, String playerFirstName, String playerJerseyNr)
    {
    	return periodTimeLeft + " " + eventName + " " + playerFirstName + " (#" + playerJerseyNr + ")";
    }
	
	/**
	 * Short form for events without a player, e.g. "4:32 Timeout ...".
	 */
	public static String getEventTextForUndoButton(String periodTimeLeft, String eventInfo)
    {
    	return periodTimeLeft + " " + eventInfo + " ...";
    }
	
	/**
	 * Trims the name first, so a name made only of spaces counts as empty and falls back to the
	 * default-name overload. Otherwise the team row is created and then filled with as many
	 * default entries as the three integer resources add up to.
	 */
	public static Team createTeam(Resources resources, TeamDataSource teamDataSource, PlayerDataSource playerDataSource, String myTeam)
	{
		Team newTeam;
		myTeam = myTeam.trim();
		if (myTeam.length() == 0)
		{
			// use default team name if no name was entered.
			newTeam = createTeam(resources, teamDataSource, playerDataSource); 
		}
		else
		{
			// The team must exist before the loop, because every default player is linked through
			// newTeam.getId().
			newTeam = teamDataSource.createTeam(myTeam);
			int playerCountStarting = resources.getInteger(R.integer.default_player_count_start);			
			int playerCountReserve = resources.getInteger(R.integer.default_player_count_reserve);			
			int playerCountCoach = resources.getInteger(R.integer.default_player_count_coach);			

			// Creates the starting, reserve and coach players. With 5, 7 and 2, i runs from 0 to
			// 13: the flag is true for the 12 entries below 12 and false for the last 2.
			for (int i = 0; i < playerCountStarting + playerCountReserve + playerCountCoach; i++)
			{
				playerDataSource.createDefaultPlayer(newTeam.getId(), i < playerCountStarting + playerCountReserve);
			}
		}
		
		return newTeam;
	}

	/**
	 * Returns true when Play Services report SUCCESS, and also when the build flag says they are
	 * not required. Returns false only when they are required and missing; in that case the
	 * install or repair flow starts only if the caller allows it and the error is user-resolvable.
	 */
	public static boolean checkGooglePlayServicesAvailable(final Activity activity, final boolean will_lead_to_play_store_install_activity)
	{
		// check for Google Play Services availability ------------------------------------
		final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		
		final int googlePlayCheckResult = googleAPI.isGooglePlayServicesAvailable(activity.getApplicationContext());

		if (googlePlayCheckResult == ConnectionResult.SUCCESS)
		{
			// Google Play is available.
			return true;
		}
		
		if (BuildConfig.google_play_services_required)
		{
			// Unable to resolve our request, leave the activity.
			Log.d(TAG, activity.getString(R.string.error_play_services));
			if (will_lead_to_play_store_install_activity && googleAPI.isUserResolvableError(googlePlayCheckResult))
			{
				// This starts the resolution flow on the activity, but the method still returns
				// false, so the caller must not carry on as if the services were present.
				googleAPI.makeGooglePlayServicesAvailable(activity);
			}
			return false;
		}
		else
		{
			// The services are missing, but this build does not require them, so the check passes
			// anyway.
			Log.d(TAG, "Google Play Services sind nicht verfügbar, werden aber aus diversen Gründen (DEBUG-Modus?) nicht gebraucht.");
			return true; 
		}
	}

	/**
	 * Masks off the alpha byte and prints six upper-case, zero-padded hex digits, e.g. 0xFF3366CC
	 * gives "#3366CC" and 0xFF0000FF gives "#0000FF".
	 */
	public static String color2colorHexString(int color)
	{
		return String.format("#%06X", (0xFFFFFF & color));
	}

	/**
	 * Expects the "#RRGGBB" layout that color2colorHexString produces and reads characters 5 and
	 * 6, e.g. "#3366CC" gives "CC", which is 204. A shorter string throws
	 * StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
	 */
	public static int getBluePart(String colorHexString)
	{
		return Integer.parseInt(colorHexString.substring(5, 7), 16);
	}
	
	/**
	 * Splits the choice at its first '#': the text before it becomes the id, and the rest goes to
	 * Color.parseColor. For example, "red#FF0000" gives the id "red" and 0xFFFF0000. A string
	 * without '#' makes indexOf return -1, so substring(0, -1) throws.
	 */
	public static ColorListEntry getColorListEntryFromString(String choice)
	{		
		int colorPartStartIndex = choice.indexOf("#");
		String colorId = choice.substring(0, colorPartStartIndex);
		
		String colorPart = choice.substring(colorPartStartIndex);
		int colorARGB = Color.parseColor(colorPart);
		
		// The entry's numeric id is the hash of the whole choice string, so equal strings get
		// equal ids.
		return new ColorListEntry(choice.hashCode(), colorId, colorARGB);
	}

	/**
	 * Builds a new ArrayList in the source's iteration order. Each element is a new StatisticsRow
	 * built from the original row, so the returned list does not hold the caller's row objects.
	 */
	public static List<StatisticsRow> getDeepCopy(Collection<StatisticsRow> toCopy)
	{
		List<StatisticsRow> deepCopy = new ArrayList<StatisticsRow>();
		
		for (StatisticsRow eachRow : toCopy)
		{
			deepCopy.add(new StatisticsRow(eachRow));
		}
		
		return deepCopy;
	}

	/**
	 * Counts of two or less, negatives included, give transparent; exactly three gives amber; four
	 * or more gives dark red.
	 */
	public static int getFoulCountBgrColor(Context context, int currentPersonalFoulCount)
	{
		int colorResource = android.R.color.transparent;
		if (currentPersonalFoulCount <= 2)
		{
			colorResource = android.R.color.transparent;
		}
		else if (currentPersonalFoulCount == 3)
		{
			colorResource = R.color.material_amber_600;
		}
		else
		{
			colorResource = R.color.material_red_900;
		}
		return context.getResources().getColor(colorResource);
	}

	/**
	 * Time left is the period length minus the seconds passed, and during overtime the overtime
	 * length is used instead. For example, 600 - 125.5 = 474.5, which getTimeFormatted renders as
	 * "7:54".
	 */
	public static String getGameTimerText(Game game)
	{
		double game_time_left = game.getPeriodDurationSeconds() - game.getPeriodTimePassedSeconds();
		if (game.isOvertimeActive())
		{
			game_time_left = game.getOvertimePeriodDurationSeconds() - game.getPeriodTimePassedSeconds();
		}
		
		return Helper.getTimeFormatted(game_time_left);
	}

	/**
	 * Reads the permissions requested in the manifest together with their flags; index i refers to
	 * the same permission in both arrays. Any exception is caught and logged, and whatever was
	 * collected up to that point is returned, possibly an empty array.
	 */
	public static String[] getGrantedPermissions(Context context)
	{
		 List<String> granted = new ArrayList<>();
	    try
	    {
	        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
	        for (int i = 0; i < pi.requestedPermissions.length; i++)
	        {
	            if ((pi.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0)
	            {
	                granted.add(pi.requestedPermissions[i]);
	            }
	        }
	    } catch (Exception e)
	    {
	        Log.w(TAG, "Failed to retrieve permissions!");
	    }
		return granted.toArray(new String[0]);
	}

	/**
	 * Reads characters 3 and 4 of "#RRGGBB", e.g. "#3366CC" gives "66", which is 102.
	 */
	public static int getGreenPart(String colorHexString)
	{
		return Integer.parseInt(colorHexString.substring(3, 5), 16);
	}

	/**
	 * Compares the colour name case-insensitively against eight names; any other name gets the
	 * white main drawable.
	 */
	public static int getJerseyMainDrawableID(String actionBarColor)
	{
		if (actionBarColor.equalsIgnoreCase("black"))
		{
			return R.drawable.jersey_main_black;
		}
		else if (actionBarColor.equalsIgnoreCase("blue"))
		{
			return R.drawable.jersey_main_blue;
		}
		else if (actionBarColor.equalsIgnoreCase("green"))
		{
			return R.drawable.jersey_main_green;
		}
		else if (actionBarColor.equalsIgnoreCase("orange"))
		{
			return R.drawable.jersey_main_orange;
		}
		else if (actionBarColor.equalsIgnoreCase("red"))
		{
			return R.drawable.jersey_main_red;
		}
		else if (actionBarColor.equalsIgnoreCase("violet"))
		{
			return R.drawable.jersey_main_violet;
		}
		else if (actionBarColor.equalsIgnoreCase("white"))
		{
			return R.drawable.jersey_main_white;
		}
		else if (actionBarColor.equalsIgnoreCase("yellow"))
		{
			return R.drawable.jersey_main_yellow;
		}
		else
		{
			return R.drawable.jersey_main_white;
		}
	}

	/**
	 * Same eight names as getJerseyMainDrawableID, but an unknown name falls back to the orange
	 * overlay, not white.
	 */
	public static int getJerseyOverlayDrawableID(String actionBarColor)
	{
		if (actionBarColor.equalsIgnoreCase("black"))
		{
			return R.drawable.jersey_overlay_black;
		}
		else if (actionBarColor.equalsIgnoreCase("blue"))
		{
			return R.drawable.jersey_overlay_blue;
		}
		else if (actionBarColor.equalsIgnoreCase("green"))
		{
			return R.drawable.jersey_overlay_green;
		}
		else if (actionBarColor.equalsIgnoreCase("orange"))
		{
			return R.drawable.jersey_overlay_orange;
		}
		else if (actionBarColor.equalsIgnoreCase("red"))
		{
			return R.drawable.jersey_overlay_red;
		}
		else if (actionBarColor.equalsIgnoreCase("violet"))
		{
			return R.drawable.jersey_overlay_violet;
		}
		else if (actionBarColor.equalsIgnoreCase("white"))
		{
			return R.drawable.jersey_overlay_white;
		}
		else if (actionBarColor.equalsIgnoreCase("yellow"))
		{
			return R.drawable.jersey_overlay_yellow;
		}
		else
		{
			return R.drawable.jersey_overlay_orange;
		}
	}

	/**
	 * Outside overtime it shows the 1-based current period and the period count, e.g. index 2 of 4
	 * gives 3 and 4. During overtime periodCount already includes the overtime periods added by
	 * showOvertimeProposalDialog, so subtracting them gives the regular count. With 4 regular
	 * periods and 1 overtime, both numbers are 4 and " +1" is appended.
	 */
	public static String getPeriodInfoText(Context context, Game currentGame)
	{
		int num_current_period = currentGame.getCurrentPeriodIndex()  + 1;
		int num_last_period = currentGame.getPeriodCount();
		if (currentGame.isOvertimeActive())
		{
			num_current_period = currentGame.getPeriodCount() - currentGame.getOvertimePeriodCount();
			num_last_period = num_current_period;
		}
		String otAppendix = currentGame.isOvertimeActive() ? " +" + currentGame.getOvertimePeriodCount() : "";
		return String.format(context.getString(R.string.period_info_template), num_current_period, num_last_period) + otAppendix;
	}
	
	/**
	 * Truncates to nine characters unless a space sits at index 1 to 8. "Anna Maria" gives "Anna",
	 * a long name whose first space is at index 12 is cut to its first nine characters, and a
	 * leading space at index 0 is ignored.
	 */
	public static String getPlayerFirstName(String playerName)
	{
		String playerFirstName = playerName.substring(0, Math.min(playerName.length(), 9));
		// if a space appears within the first 9 chars,
		// the part before it is regarded as first name.
		int spaceIndex = playerName.indexOf(" ");
		if (spaceIndex > 0 && spaceIndex < 9)
		{
			playerFirstName = playerName.substring(0, spaceIndex); 
		}
        return playerFirstName;
	}
	
	/**
	 * Maps each entry to its player id, keeping the list order; the result list is presized to the
	 * input size.
	 */
	public static List<Long> getPlayerIds(List<PlayerListEntry> activeTeamPlayerList)
	{
        List<Long> ids = new ArrayList<Long>(activeTeamPlayerList.size());
        activeTeamPlayerList.forEach(playerListEntry -> ids.add(playerListEntry.getPlayer_id()));
        return ids;
	}
	
	/**
	 * Sorts the caller's list in place so that equal id sets always give the same string. Every id
	 * is followed by a comma, e.g. [7, 3] gives "3,7,". A null list gives "".
	 */
	public static String getPlayerIdsAsCSV(List<Long> ids)
	{
		StringBuilder builder = new StringBuilder();
		if (ids != null)
		{
			Collections.sort(ids);
			for (Long playerId : ids)
			{
				builder.append(playerId).append(",");
			}
		}
		return builder.toString();
	}

	/**
	 * Reverses getPlayerIdsAsCSV. split drops the trailing empty piece, so "3,7," gives [3, 7],
	 * and a null or empty string gives an empty list. An empty middle piece such as in "3,,7", or
	 * a non-numeric piece, throws NumberFormatException.
	 */
	public static List<Long> getPlayerIdsCsvAsList(String savedPlayerIdsCsv)
	{
		List<Long> idList = new ArrayList<Long>();
		if (!TextUtils.isEmpty(savedPlayerIdsCsv))
		{
			String[] playerIdStrings = savedPlayerIdsCsv.split(",");
			for (String id : playerIdStrings)
			{
				idList.add(Long.parseLong(id));
			}
		}
		return idList;
	}
	
	/**
	 * Reads characters 1 and 2 of "#RRGGBB", e.g. "#3366CC" gives "33", which is 51.
	 */
	public static int getRedPart(String colorHexString)
	{
		return Integer.parseInt(colorHexString.substring(1, 3), 16);
	}
	
	/**
	 * Asks the event source for home and away points once per period, from index 0 up to
	 * maxPeriodIndexToDisplay; a negative value means up to the current period. For periods of
	 * 10:8 and 12:15, the list is "10:8  12:15  " with per-period points and "10:8  22:23  " with
	 * running totals. When the total is wanted, "22 : 23   " is placed in front.
	 */
	public static String getScoresPerPeriod(Game currentGame, EventDataSource eventDataSource, int maxPeriodIndexToDisplay, boolean displayTotalMatchScore, boolean displayScoresInBaseTenPeriodSystem)
	{
		// The -1 style sentinel lets callers ask for "all periods so far" without knowing the
		// current index.
		if (maxPeriodIndexToDisplay < 0)
		{
			maxPeriodIndexToDisplay = currentGame.getCurrentPeriodIndex();
		}

		StringBuilder scoresPerPeriod = new StringBuilder();
		int myScoreSum = 0;
		int myOpponentScoreSum = 0;
		for (int i = 0; i <= maxPeriodIndexToDisplay; i++)
		{
			int myScorePointsForPeriod = eventDataSource.getTeamScore(currentGame.getId(), currentGame.getHomeTeamId(), i);
			int opponentScorePointsForPeriod = eventDataSource.getTeamScore(currentGame.getId(), currentGame.getAwayTeamId(), i);
			myScoreSum += myScorePointsForPeriod;
			myOpponentScoreSum += opponentScorePointsForPeriod;

			int numMyScoreDisplay = displayScoresInBaseTenPeriodSystem ? myScorePointsForPeriod : myScoreSum; 
			scoresPerPeriod.append(numMyScoreDisplay);
			scoresPerPeriod.append(":");
			int numOpponentScoreDisplay = displayScoresInBaseTenPeriodSystem ? opponentScorePointsForPeriod : myOpponentScoreSum; 
			scoresPerPeriod.append(numOpponentScoreDisplay);
			scoresPerPeriod.append("  ");
		}
		String gameScores = myScoreSum + " : " + myOpponentScoreSum + "   ";
		if (displayTotalMatchScore)
		{
			gameScores = gameScores + scoresPerPeriod.toString();
		}
		else
		{
			gameScores = scoresPerPeriod.toString();
		}
		return gameScores;
	}

	/**
	 * The four values fill the template's placeholders in this order: player, event, period, time.
	 */
	public static String getSharedText(Context context, String playerFirstName, String strEventName, String strPeriodName, String timeLeftFormated)
	{
		return String.format(context.getString(R.string.recording_template_shared_via_app_event_info), playerFirstName, strEventName, strPeriodName, timeLeftFormated);
	}

	/**
	 * The arguments must stay in the template's order: my team, opponent, my points, opponent
	 * points.
	 */
	public static String getStatisticMailSubject(Context context, String myTeam, String opponentTeam, int myScorePoints, int opponentScorePoints)
	{
		return String.format(context.getString(R.string.statistic_mail_subject), myTeam, opponentTeam, myScorePoints, opponentScorePoints);
	}

	/**
	 * Pads with three spaces so names shorter than three characters do not throw, e.g. "Ox" gives
	 * "OX " with a trailing space. Upper-casing follows the device's default locale.
	 */
	public static String getTeamnameShort(String teamname)
	{
		// return first 3 chars of teamname, in uppercase
		return (teamname + "   ").substring(0,3).toUpperCase(Locale.getDefault());
	}
	
	/**
	 * A null value gives the placeholder "-:--". Minutes are padded to at least three characters,
	 * cut to the last three and trimmed; seconds are zero-padded to two digits. For 474.5, the
	 * minutes are 7 and the seconds (int)54.5 = 54, giving "7:54"; 65 seconds gives "1:05".
	 */
	public static String getTimeFormatted(Double remainingTime)
	{
		if (remainingTime == null)
		{
            return "-:--";
		}
            
		String timerText = "   " + (int)(remainingTime / 60);
        int length = timerText.length();
		timerText = timerText.substring(length-3,length).trim();
        String sec = "0" + (int)(remainingTime % 60);
        length = sec.length();
        sec = sec.substring (length-2, length);
        timerText += ":" + sec;
        return timerText;
	}

	/**
	 * Leaves out the minutes part when it is zero, e.g. 125 gives "2m 5s" and 45 gives "45s".
	 */
	public static String getTimeLeftFormatted(int periodTimeLeft)
	{
		int minutes = periodTimeLeft / 60;
		int seconds = periodTimeLeft % 60;
		
		String timeLeftMsg = minutes > 0 ? minutes + "m " : "";
		timeLeftMsg += seconds + "s";
		return timeLeftMsg;
	}
	
	/**
	 * Reads the given string with English resources as the reference. Then it builds Resources for
	 * every locale bundled in the assets and keeps each language whose text differs from English.
	 * English is always included, and a language whose text happens to equal the English one is
	 * not counted.
	 */
	public static Set<String> getTranslatedLanguages(Context context, int stringResourceId_to_check)
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		Configuration configuration = context.getResources().getConfiguration();
		// The Configuration is the context's live object and is changed in place below, so the
		// original locale is saved to restore it at the end.
		Locale oldLocale = configuration.locale;
		Locale englishLocale = Locale.ENGLISH;
		configuration.locale = englishLocale;
		Resources res = new Resources(context.getAssets(), displayMetrics, configuration);
		String reference = res.getString(stringResourceId_to_check);

		Set<String> translatedLanguages = new HashSet<String>(); 
		translatedLanguages.add(englishLocale.getLanguage());

		for (String locale : context.getAssets().getLocales())
		{
			// The empty locale string stands for the default resources and is skipped.
			if (!locale.isEmpty())
			{
				Locale forLanguageTag = Locale.forLanguageTag(locale);
				configuration.locale = forLanguageTag;
				res = new Resources(context.getAssets(), displayMetrics, configuration);
				if (!reference.equals(res.getString(stringResourceId_to_check)))
				{
					// Only the language part is stored, so regional variants of one language
					// collapse into one entry in the set.
					translatedLanguages.add(forLanguageTag.getLanguage());
				}
			}
		}
		
		configuration.locale = oldLocale;
		// Each probe set the shared asset manager's configuration too, so it is reset the same way.
		new Resources(context.getAssets(), displayMetrics, configuration);
		
		return translatedLanguages;
	}

	/**
	 * Checks each requested permission at runtime through the application context and returns the
	 * missing ones in input order.
	 */
	public static String[] getUngrantedPermissions(Context context, String[] permissionsToCheck)
	{
		List<String> ungranted = new ArrayList<>();
		for (String perm : permissionsToCheck)
			if (ContextCompat.checkSelfPermission(context.getApplicationContext(), perm) != PackageManager.PERMISSION_GRANTED)
				ungranted.add(perm);
		return ungranted.toArray(new String[0]);
	}

	/**
	 * Adds a "* " bullet in front so the message can be listed among other checklist warnings.
	 */
	public static String getWrongPeriodChangeWarnMessage(int expectedPeriodCount, int currentPeriodIndex, Context context)
	{
		String msg = String.format(context.getString(R.string.checklist_check_periodcount_warn_message), expectedPeriodCount, currentPeriodIndex);
		msg = "* " + msg;
		return msg;
	}

	public static String getWrongPlayerCountWarnMessage(int numExpectedPlayers, int numCurrentPlayers, Context context)
	{
		// The template gets the current count first and the expected count second, the reverse of
		// the parameter order.
		return String.format(context.getString(R.string.checklist_check_team_complete_warn_message), numCurrentPlayers, numExpectedPlayers);
	}

	/**
	 * SRC_IN keeps the icon's shape and alpha but replaces its colour with the premium accent. The
	 * result is null if the drawable cannot be loaded.
	 */
	public static Drawable getYellowPremiumShieldIcon(Context context)
	{
		Drawable shield = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_shield, context.getTheme());
		if (shield != null)
		{
			shield.setColorFilter(ContextCompat.getColor(context, R.color.premium_accent_color), PorterDuff.Mode.SRC_IN);
		}
		return shield;
	}

	/**
	 * Checks, if the view is really "on" the screen or just located at top 0,0.
	 * 
	 * @return true, if the view is completely part of the displayed area, not parked(outside of the screen dimensions).
	 */
	public static boolean isViewOnScreen(View view)
	{
        // A view that is partly clipped has a smaller visible rectangle than its measured size, so
        // the result is false.
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return ((rect.right-rect.left == view.getMeasuredWidth()) && (rect.bottom-rect.top == view.getMeasuredHeight()));
	}

	/**
	 * This works kind of a Oracle SQL NVL function.
	 * @return object_to_check, if it is not null. <br> fallback, if objectToCheck is null.
	 */
	public static <T> T nvl(T object_to_check, T fallback)
	{
		return object_to_check == null ? fallback : object_to_check;
	}

	/**
	 * Exactly five colour names count as dark; white, yellow, orange, any other name and null give
	 * false, because the constant is the receiver of equalsIgnoreCase.
	 */
	public static boolean isDarkColor(String jerseyMainColorText)
	{
		return
				"black".equalsIgnoreCase(jerseyMainColorText) ||
						"violet".equalsIgnoreCase(jerseyMainColorText) ||
						"blue".equalsIgnoreCase(jerseyMainColorText) ||
						"green".equalsIgnoreCase(jerseyMainColorText) ||
						"red".equalsIgnoreCase(jerseyMainColorText);
	}

	/**
	 * Keeps spaces, ASCII letters, digits, '#' and the Cyrillic range а-я/А-Я, replaces every
	 * other character on its own, then trims. For example, "Köln!" with "_" gives "K_ln_", and ё
	 * lies outside the range, so it is replaced too.
	 */
	public static String replaceSpecialChars(String text, String replaceBy)
	{
		return text.replaceAll("[^ a-zA-Z\\d#а-яА-Я]", replaceBy).trim();
	}

	/**
	 * Puts the location, the exception message (which may show as "null") and the stack-trace
	 * array into a plain-text body. It hands this to shareContents with the support address from
	 * resources and no attachments.
	 */
	public static void sendExceptionInfoToDevelopers(Activity activity, String where, Exception e)
	{
		String ticket_email_text = "Hello,\n\n" +
				"I have a problem with the app. Please help me.\n\n" +
				"This message was shown is:\n" +
				where +
				"\n\nThe exception message is:\n" +
				e.getMessage() +
				"\n\nThe stack trace is:\n" +
				Arrays.toString(e.getStackTrace()) +
				"\n\n"+
				"Thanks,\n" +
				"Your user";
		Helper.shareContents(activity, activity.getString(R.string.contact_developers),
				new String[] { activity.getString(R.string.support_mail_address) },
				activity.getString(R.string.app_name) + " Exception infos",
				ticket_email_text , null, "text/plain");
	}

	/**
	 * Makes the number view visible, then picks a light number colour for dark jersey colours and
	 * a dark one otherwise, through isDarkColor.
	 */
	public static void setImageJerseyNr(Context ctx, String jerseyNr, String jerseyMainColor, TextView tv_jersey_nr)
	{
		tv_jersey_nr.setVisibility(View.VISIBLE);
		tv_jersey_nr.setText(jerseyNr);
		@ColorRes int jerseyNrColor = R.color.color_jersey_nr_center_dark;
		if (isDarkColor(jerseyMainColor))
		{
			jerseyNrColor = R.color.color_jersey_nr_center_light;
		}
		tv_jersey_nr.setTextColor(ctx.getResources().getColor(jerseyNrColor));
	}

	/**
	 * Calls the ACTION_SEND_MULTIPLE intent to share the provided content.
	 * @param toEmails the email(s) if the sharing target is a mail app
	 * @param emailSubject the subject if the sharing target is a mail app
	 * @param attachedFilesUris Strings with the local paths to file to share. May be null.
	 * @param contentType the MIME type of the content (no "*"!)
	 */
	public static void shareContents(Activity activity, String activitySharePopupTitle, String[] toEmails, String emailSubject, String emailBody, String[] attachedFilesUris, String contentType)
	{
		// SEND_MULTIPLE is used even without attachments, so one code path covers both cases.
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		if ((toEmails != null) && (toEmails.length > 0))
		{
			intent.putExtra(Intent.EXTRA_EMAIL, toEmails);
		}
		if (!TextUtils.isEmpty(emailSubject))
		{
			intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		}

		intent.putExtra(Intent.EXTRA_TEXT, emailBody);

		intent.setType(contentType);

		// The chooser is built from the intent before the file streams and the read-permission
		// flag are added to that intent below.
		Intent shareIntent = Intent.createChooser(intent, activitySharePopupTitle);

		if (attachedFilesUris != null)
		{
			ArrayList<Uri> fileUris = new ArrayList<>();
			for (String filepath : attachedFilesUris)
			{
				File eachFile = new File(filepath);
				// The authority is the package name plus ".provider" and has to match the
				// FileProvider declared for the app; a path outside its configured folders makes
				// getUriForFile throw IllegalArgumentException.
				Uri uri = FileProvider.getUriForFile(
						activity.getApplicationContext(),
						activity.getApplicationContext().getPackageName() + ".provider", eachFile);
				fileUris.add(uri);
				HelperFS.scanMedia(activity, eachFile);
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
			// Lets the app picked in the chooser read the content URIs.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		activity.startActivity(shareIntent);
		Log.d("Stats", "Content was shared!");
	}

	/**
	 * Builds a plain-text chooser from emailBody alone; the other arguments do not affect the
	 * intent. When no activity resolves, it silently does nothing.
	 */
	public static void shareContentsNew20230110_2(Activity activity, String activitySharePopupTitle, String[] toEmails, String emailSubject, String emailBody, String[] attachedFilesUris, String contentType)
	{
		ShareCompat.IntentBuilder shareContentsChooserIntent = new ShareCompat.IntentBuilder(activity).setText(emailBody).setType("text/plain");

		Intent intent = shareContentsChooserIntent.createChooserIntent();

		if (intent.resolveActivity(activity.getPackageManager()) != null)
		{
			activity.startActivity(intent);
		}
	}

	/**
	 * ShareCompat builds the send intent from all the arguments, and each file is added as a
	 * stream through the same FileProvider authority as in shareContents. Checking resolveActivity
	 * first means a missing handler is logged instead of throwing ActivityNotFoundException.
	 */
	public static void shareContents_v2(Activity activity, String activitySharePopupTitle, String[] toEmails, String emailSubject, String emailBody, String[] attachedFilesUris, String contentType)
	{
		ShareCompat.IntentBuilder shareContentsChooserIntent = new ShareCompat.IntentBuilder(activity)
				.setText(emailBody)
				.setType(contentType)
				.setEmailTo(toEmails)
				.setSubject(emailSubject)
				.setChooserTitle(activitySharePopupTitle);

		if (attachedFilesUris != null)
		{
			for (String filepath : attachedFilesUris)
			{
				File eachFile = new File(filepath);
				Uri uri = FileProvider.getUriForFile(
						activity.getApplicationContext(),
						activity.getApplicationContext().getPackageName() + ".provider", eachFile);
				shareContentsChooserIntent.addStream(uri);
				HelperFS.scanMedia(activity, eachFile);
			}
		}

		Intent intent = shareContentsChooserIntent.createChooserIntent();

		if (intent.resolveActivity(activity.getPackageManager()) != null)
		{
			activity.startActivity(intent);
			Log.d(TAG, "Content was shared!");
		}
		else
		{
			Log.e(TAG, "Failed to share!");
		}
	}

	/**
	 * An empty subject or body is left out of the intent instead of being sent as an empty extra.
	 */
	public static void shareText(Context context, String title, String subject, String body)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (!TextUtils.isEmpty(subject))
		{
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (!TextUtils.isEmpty(body))
		{
			intent.putExtra(Intent.EXTRA_TEXT, body);
		}
		context.startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * Offers one option per whole minute of the regular period length, so a 600-second period
	 * gives the options 1 to 10. Confirming adds an overtime period; cancelling closes the game
	 * and opens the statistics screen.
	 */
	public static void showOvertimeProposalDialog(ActivityGameRecording activity, Game game)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(R.string.overtime_proposal_title);
		builder.setMessage(R.string.overtime_proposal);
		builder.setIcon(R.drawable.ic_basketball_green);

		// There is one option per minute, so a 600-second period gives the options 1 to 10.
		int maxOvertimePeriodMinutes = game.getPeriodDurationSeconds() / 60; 
		String[] options = new String[maxOvertimePeriodMinutes];
		for (int i = 0; i < options.length; i++)
		{
			options[i] = (i+1) + " " + activity.getString(R.string.minutes);
		}

		ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, options);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = new Spinner(activity);
		spinner.setPadding(100, 0 , 0, 0);
		spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		spinner.setAdapter(spinnerArrayAdapter);
		// With fewer than five options, the last one is preselected, e.g. index 2 of 3.
		spinner.setSelection(Math.min(4, options.length-1), true);  // preselect "5 minutes"
		builder.setView(spinner);

		builder.setPositiveButton(R.string.action_overtime_init, (dialog, which) ->
		{
			// The current index, period count and overtime count rise together; getPeriodInfoText
			// depends on periodCount including the overtime periods.
			game.setCurrentPeriodIndex(game.getCurrentPeriodIndex() + 1);
			game.setPeriodCount(game.getPeriodCount() + 1);
			game.setOvertimePeriodCount(game.getOvertimePeriodCount() + 1);
			String selectedOption = (String)spinner.getSelectedItem();
			// Reads the leading number before the first space, e.g. "5 minutes" gives "5", which
			// becomes 300 seconds, and "10 minutes" gives 600.
			game.setOvertimePeriodDurationSeconds( Integer.parseInt
			(
					selectedOption.substring
					(
							0,
							Math.min(selectedOption.indexOf(" "), selectedOption.length()-1)
					)
			)*60);
			// The timer restarts at zero for the new overtime period before the activity redraws
			// its period info.
			game.setPeriodTimePassedSeconds(0);

			activity.updatePeriodTimeInfo();
		});

		builder.setNegativeButton
		(
				android.R.string.cancel,
				( dialog,  which) ->
				{
					// Declining overtime marks the game as no longer open before switching to the
					// statistics host.
					game.setOpen(false);
					activity.startActivityByClass(ActivityGameStatisticsHost.class);
				}
		);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Only a purchase button is offered, and only BUTTON_POSITIVE opens the billing screen; the
	 * dialog is otherwise closed by back or by tapping outside.
	 */
	public static void showPremiumVersionDialog(Activity activity, String premiumHint)
	{
		DialogInterface.OnClickListener onClickListener = (dialog, which) ->
		{
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				activity.startActivity(new Intent(activity, ActivityBilling.class));
			}
		};

		new AlertDialog.Builder(activity)
        		.setMessage(premiumHint)
        		.setIcon(Helper.getYellowPremiumShieldIcon(activity))
                .setTitle(activity.getString(R.string.menu_premiumversion))
		        .setPositiveButton(R.string.action_purchase, onClickListener)
        		.show();
	}

	
	/**
	 * Passes the session counter stored in Settings and a threshold of 5.0 to the rating library.
	 * Colours are given as resource ids, and both callbacks only write to the log.
	 */
	public static void showRatingDialog(Activity activity)
	{
		@ColorRes int colorLightGreen = R.color.color_basketball_logo_green;
		@ColorRes int colorBlackText = R.color.textcolor_dark;
		
		new RatingDialog.Builder(activity)
			.session(Settings.getAppRatingDlgSessionCnt(activity))
	        .threshold(5.0F)
	        .title(String.format(activity.getString(R.string.review_user_popup_text), activity.getString(R.string.app_name)))
	        .titleTextColor(R.color.textcolor_rating_title)
	        .positiveButtonText(activity.getString(R.string.review_title))
	        .negativeButtonText(activity.getString(R.string.give_feedback))
			.positiveButtonTextColor(colorLightGreen)
			.negativeButtonTextColor(colorBlackText)
	        .formTitle(activity.getString(R.string.submit))
	        .formHint(activity.getString(R.string.thankyou))
	        .formSubmitText(activity.getString(R.string.problem))
	        .formCancelText(activity.getString(android.R.string.cancel))
	        .ratingBarColor(R.color.premium_accent_color)
	        .onRatingChanged((rating, explanationUpdated) -> Log.d(TAG, "rating selected"))
	        .onRatingBarFormSumbit(subject -> Log.d(TAG, "form submitted"))
	        .build()
	        .show();
	}
	
	/**
	 * Joins the non-empty names with ", ", e.g. "A" and "B" give "A, B"; one name alone is
	 * returned as it is, and two empty names give "".
	 */
	public static String stringifyCoachnames(String cHead, String cSup)
	{
		String s = "";
		if (!cHead.isEmpty() && cSup.isEmpty())
		{
			s = cHead;
		}
		if (cHead.isEmpty() && !cSup.isEmpty())
		{
			s = cSup;
		}
		if (!cHead.isEmpty() && !cSup.isEmpty())
		{
			s = cHead + ", " + cSup;
		}
		return s;
	}
	
	/**
	 * Sends the recommendation text from string resources to a chooser with an empty recipient
	 * list. The analytics "userAction" event with content_type "invite" is logged as soon as
	 * startActivity returns, whether or not anything is actually sent.
	 */
	public static void tellAfriend(Context context)
	{
		Intent mailIntent = new Intent(Intent.ACTION_SEND);
		String chooserTitle = context.getString(R.string.your_friends);
		String mailSubject = context.getString(R.string.share_title);
		String mailText = context.getString(R.string.share_message) +  "\n" + context.getString(R.string.share_link) + "\n\n" +
			    			     context.getString(R.string.share_message_market) + "\n\n"+
								 context.getString(R.string.share_message2);
		mailIntent.setType("text/plain");
		mailIntent.putExtra(Intent.EXTRA_EMAIL   , new String[0] );
		mailIntent.putExtra(Intent.EXTRA_SUBJECT , mailSubject);
		mailIntent.putExtra(Intent.EXTRA_TEXT    , mailText);
		
		// launch the mail app.
		context.startActivity(Intent.createChooser(mailIntent, chooserTitle));
		
		Bundle params = new Bundle();
		params.putString("content_type", "invite");
        FirebaseAnalytics.getInstance(context).logEvent("userAction", params);
	}
}
