/*
 * Converts between Calendar, Date and strings in the fixed yyyy-MM-dd'T'HH:mm:ss pattern, read in
 * the default time zone, and picks the earlier or later of two optional Calendars.
 */
package application.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeHelper {

    final private static SimpleDateFormat simpleDateformatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Returns null for null or unparseable input; parsing starts at the beginning, so trailing
     * text such as a zone suffix is ignored.
     */
    public static Calendar stringToCalendar(String dateInFormat) {
        Date dt;

        if (dateInFormat == null)
            return null;

        try {
            dt = simpleDateformatter.parse(dateInFormat);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dt);
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }

    public static Calendar dateToCalendar(Date d) {
        if (d == null)
            return null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar;
    }

    public static String calendarToString(Calendar c) {
        if (c == null)
            return null;

        Date date = c.getTime();
        return simpleDateformatter.format(date);
    }

    /**
     * A null argument counts as absent: one null returns the other, both null return null, and
     * equal times return c2; maxNoneNullCalendar behaves alike.
     */
    public static Calendar minNoneNullCalendar(Calendar c1, Calendar c2) {
        if (c1 == null)
            return c2;
        if (c2 == null)
            return c1;

        return c1.before(c2) ? c1 : c2;
    }

    public static Calendar maxNoneNullCalendar(Calendar c1, Calendar c2) {
        if (c1 == null)
            return c2;
        if (c2 == null)
            return c1;

        return c1.after(c2) ? c1 : c2;
    }
}
