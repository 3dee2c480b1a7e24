/*
 * Lets Room store Calendar columns as text through DateTimeHelper; PmDatabase registers it with
 * @TypeConverters.
 */
package application.library;

import androidx.room.TypeConverter;

import application.helpers.DateTimeHelper;

import java.util.Calendar;

public class DatabaseConverters {

    /**
     * Any parse failure is caught, so malformed stored text reads back as null rather than
     * throwing.
     */
    @TypeConverter
    public static Calendar fromString(String value) {
        Calendar date = null;
        try {
            date = DateTimeHelper.stringToCalendar(value);
        } catch (Exception ex) {
            date = null;
        }
        return date;
    }

    @TypeConverter
    public static String calendarToString(Calendar calendar) {
        return DateTimeHelper.calendarToString(calendar);
    }

}
