package application.classlib;

import java.util.Calendar;
import java.util.TimeZone;

public class HelperUtils {

    /**
     * The same instant as a Calendar in the device's time zone, so its fields (hour, day) are
     * local. Count, proof-of-play and try-me keys are taken from it; PmHelper uses the same rule.
     */
    public static Calendar CalendarToLocalTime(Calendar calendar) {
        Calendar local = Calendar.getInstance(TimeZone.getDefault());
        local.setTimeInMillis(calendar.getTimeInMillis());
        return local;
    }
}
