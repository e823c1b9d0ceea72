package com.calrelio.sslessonstudy.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {
    /**
     * The same string names both the preferences file and the key inside it, so every value lives
     * in its own file. commit writes synchronously on the calling thread, and its result is
     * ignored.
     */
    public static void REG_SHAREDPREFERENCE(final Context context, final String REGPREF, final String value) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;
        sharedPreferences = context.getSharedPreferences(REGPREF, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(REGPREF, value);
        editor.commit();

    }

    /**
     * This method is used for getting the data which is stored in sharedpreference as a string value
     *
     * @param context current context
     * @param REGPREF name of the key
     * @return returns the string which present on name of the key
     */
    public static String GET_SHAREDPREFERENCE(final Context context, final String REGPREF) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(REGPREF, Context.MODE_PRIVATE);
        // A key never written reads back as "" rather than null.
        return sharedPreferences.getString(REGPREF, "");
    }

    /**
     * These are ints; a day is 86,400,000 ms, which fits in int range.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time) {
        // Values under 10^12 are taken as seconds, so 1,500,000,000 becomes 1,500,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        long now = System.currentTimeMillis();
        // Future or non-positive times return null, so callers must handle null.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < DAY_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            return diff / DAY_MILLIS + " days ago";
        }
    }
}
