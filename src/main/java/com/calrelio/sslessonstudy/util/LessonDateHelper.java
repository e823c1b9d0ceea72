package com.calrelio.sslessonstudy.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A lesson's ref is its day's key in REF_FORMAT, used as lesson/<ref> and as its comments' topic.
 */
public class LessonDateHelper {
    public static final String REF_FORMAT = "yyyy-MM-dd";

    public static String GET_REF(Calendar day) {
        return new SimpleDateFormat(REF_FORMAT, Locale.US).format(day.getTime());
    }

    /**
     * The lesson's day as the text shown under its title, e.g. "Sunday, December 20"; a ref that
     * is not a day's key comes back as it is.
     */
    public static String GET_DATE(String lessonRef) {
        try {
            return new SimpleDateFormat("EEEE, MMMM d", Locale.US)
                    .format(new SimpleDateFormat(REF_FORMAT, Locale.US).parse(lessonRef));
        } catch (ParseException e) {
            return lessonRef;
        }
    }
}
