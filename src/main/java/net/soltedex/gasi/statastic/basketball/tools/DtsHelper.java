package net.soltedex.gasi.statastic.basketball.tools;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date and time formatting and parsing. The context argument is unused by format and parse, whose
 * callers pass null.
 */
public class DtsHelper {

    private static final String TAG = DtsHelper.class.getName();

    /**
     * An empty string for a null date.
     */
    public static String format(Context ctx, Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Null when the text does not match the pattern.
     */
    public static Date parse(Context ctx, String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            Log.w(TAG, "Cannot parse '" + text + "' as " + pattern);
            return null;
        }
    }

    /**
     * The date in the user's short date format.
     */
    public static String formatLocalDate(Context ctx, Date date) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateFormat(ctx).format(date);
    }

    /**
     * Whole days from one date to the other, negative when to lies before from.
     */
    public static int timeDiffDays(Date from, Date to) {
        return (int) TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
    }
}
