/*
 * Keeps a weekly store-hours schedule as JSON in preferences and decides from it whether to send a
 * wake or a sleep message for the current moment. executeStoreHours saves or clears the schedule
 * and then hands the parsed schedule to checkStoreHours. checkStoreHours calls findNearestTime
 * twice, once for the latest boundary before now and once for the earliest boundary after now, and
 * picks a message from the kinds of those two boundaries. findNearestTime walks the weekdays and
 * uses getTimeMillis to turn "hour/minute" strings into timestamps. The only shared state is in
 * preferences: the schedule string, the enabled flag, the sleep flags and the recorded sleep
 * execute time.
 */
package application.helpers;

import application.classlib.StoreHoursDay;
import application.classlib.StoreHoursJsonDb;
import application.classlib.StoreHoursTime;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import mqtt.MqttMessageHandler;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.DAY_OF_WEEK;
import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MILLISECOND;
import static java.util.Calendar.MINUTE;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SATURDAY;
import static java.util.Calendar.SECOND;
import static java.util.Calendar.SUNDAY;
import static java.util.Calendar.YEAR;

public class StoreHoursHelper {

    /**
     * Returns true only when the stored JSON parses and at least one day has a non-empty time
     * list; an empty string, or days with no times, give false.
     */
    public static boolean hasStoreHours() {
        String json = Prefs.getString(PDec.STORE_HOURS_SCHEDULE, "");

        if (json == null || json.isEmpty()) {
            return false;
        }

        Gson gson = new Gson();
        StoreHoursJsonDb _SchedulesJSDB = gson.fromJson(json, StoreHoursJsonDb.class);

        if (_SchedulesJSDB == null || _SchedulesJSDB._Days == null)
            return false;

        for (StoreHoursDay day : _SchedulesJSDB._Days) {
            if (day._Times != null && !day._Times.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    public static void executeStoreHours(String storeHoursJson, boolean addStoreHours) {
        // Any exception thrown inside, such as one from malformed JSON, ends the call silently,
        // and a schedule already saved stays saved.
        try {
            if (addStoreHours) {
                Gson gson = new Gson();
                String zoneHoursFromPrefs = Prefs.getString(PDec.STORE_HOURS_SCHEDULE, "");
                // A null or empty argument, or one equal to the stored value, falls back to the
                // stored schedule, so an empty argument re-evaluates what is saved; a new schedule
                // is persisted before it is evaluated.
                if (storeHoursJson == null || storeHoursJson.isEmpty() || zoneHoursFromPrefs.equals(storeHoursJson)) {
                    storeHoursJson = zoneHoursFromPrefs;
                } else {
                    Prefs.setPref(PDec.STORE_HOURS_SCHEDULE, storeHoursJson);
                }

                // An empty schedule skips evaluation entirely.
                if (!storeHoursJson.isEmpty()){
                    StoreHoursJsonDb storeHoursJsonDb = gson.fromJson(storeHoursJson, StoreHoursJsonDb.class);
                    checkStoreHours(storeHoursJsonDb);
                }


            } else {
                Prefs.setPref(PDec.STORE_HOURS_SCHEDULE, "");
                long sleepExecuteTimePref = Prefs.getLong(MqttMessageHandler.SLEEP_WAKE_EXECUTE_TIME_PREF, 0);

                // After clearing, wake only when no other sleep source is flagged and no sleep
                // execute time is recorded, since the default of 0 is below 1.
                if (!Prefs.getBoolean(PDec.SLEEP_FROM_BUTLER, false)
                        && !Prefs.getBoolean(PDec.SLEEP_FROM_BATTERY_LIMIT, false)
                        && sleepExecuteTimePref < 1)

                {
                    HandleMessages.ExecuteMsg(HandleMessages.TAG_WAKE_UP_STORE_HOURS);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void checkStoreHours(StoreHoursJsonDb storeHoursJsonDb) {

        // The flag defaults to true when unset, so evaluation runs unless it was explicitly
        // disabled.
        if (!Prefs.getBoolean(PDec.STORE_HOURS_ENABLED, true)) {
            return;
        }
        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();

        TimePoint nearestLeftTimePoint = findNearestTime(TAG_PREVIOUS,
                storeHoursJsonDb,
                currentTimeInMillis);

        TimePoint nearestRightTimePoint = findNearestTime(TAG_NEXT,
                storeHoursJsonDb,
                currentTimeInMillis);

        long sleepExecuteTimePref = Prefs.getLong(MqttMessageHandler.SLEEP_WAKE_EXECUTE_TIME_PREF, 0);

        // Inside an open interval, because the last boundary was a start and the next is a finish.
        // Example: the start is 9:00, the finish is 17:00 and now is 12:00. A sleep recorded at
        // 10:00 is not earlier than 9:00, so no wake is sent, and that later sleep stands.
        if (nearestLeftTimePoint.nearestState == TIME_TYPE_START && nearestRightTimePoint.nearestState == TIME_TYPE_FINISH) {
            if (!Prefs.getBoolean(PDec.SLEEP_FROM_BATTERY_LIMIT, false) && sleepExecuteTimePref < nearestLeftTimePoint.nearestMillis) {
                HandleMessages.ExecuteMsg(HandleMessages.TAG_WAKE_UP_STORE_HOURS);
            }
        } else if (nearestLeftTimePoint.nearestState == TIME_TYPE_FINISH && nearestRightTimePoint.nearestState == TIME_TYPE_START) {
            if (sleepExecuteTimePref < nearestLeftTimePoint.nearestMillis) {
                HandleMessages.ExecuteMsg(HandleMessages.TAG_SLEEP_KEEP_SETTINGS_STORE_HOURS);
            }
        } else if (!Prefs.getBoolean(PDec.SLEEP_FROM_BATTERY_LIMIT, false)) {
            HandleMessages.ExecuteMsg(HandleMessages.TAG_WAKE_UP_STORE_HOURS);
        }
    }

    public static int TIME_TYPE_START = 0;
    public static int TIME_TYPE_FINISH = 1;

    public static int TAG_PREVIOUS = 0;
    public static int TAG_NEXT = 1;

    /**
     * Scans day by day from today, with the weekday number and tempCalendar's date moving
     * together. PREVIOUS keeps the latest start or finish strictly before now, and NEXT keeps the
     * earliest one strictly after now. The loop stops at the first day that yields a boundary.
     * Example, Mon–Fri 9/0–17/0 at Wednesday 20:00: PREVIOUS finds Wednesday 17:00 (FINISH) and
     * NEXT finds Thursday 9:00 (START).
     */
    private static TimePoint findNearestTime(int tag, StoreHoursJsonDb storeHoursJsonDb, long currentTimeInMillisOfFind) {


        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(currentTimeInMillisOfFind);

        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTimeInMillis(currentTimeInMillisOfFind);

        TimePoint result = new TimePoint();

        // Keys are looked up with Calendar.DAY_OF_WEEK values, Sunday 1 to Saturday 7, so only
        // _Day values in that numbering match; a duplicate day overwrites the earlier entry.
        Map<Integer, ArrayList<StoreHoursTime>> dbhoursList = new HashMap<>();

        for (StoreHoursDay item : storeHoursJsonDb._Days) {
            dbhoursList.put(item._Day, item._Times);
        }

        int times = 0;
        int day = now.get(DAY_OF_WEEK);

        do {

            ArrayList<StoreHoursTime> storeHoursTimeArray = dbhoursList.get(day);

            // A day with no entry is treated as having no times.
            for (StoreHoursTime time : storeHoursTimeArray != null ? storeHoursTimeArray : new ArrayList<StoreHoursTime>()) {

                long startTimeUnixTimestampGregorianCalender = getTimeMillis(time._Start, tempCalendar);

                // A nearestMillis of 0 means nothing has been found yet. For NEXT it admits the
                // first later time, and for PREVIOUS any earlier positive time beats it.
                if ((tag == TAG_PREVIOUS
                        && startTimeUnixTimestampGregorianCalender < currentTimeInMillisOfFind
                        && startTimeUnixTimestampGregorianCalender > result.nearestMillis) ||
                        (tag == TAG_NEXT
                                && startTimeUnixTimestampGregorianCalender > currentTimeInMillisOfFind
                                && (result.nearestMillis == 0
                                || startTimeUnixTimestampGregorianCalender < result.nearestMillis))) {
                    result.nearestMillis = startTimeUnixTimestampGregorianCalender;
                    result.nearestState = TIME_TYPE_START;
                }

                long endTimeUnixTimestampGregorianCalender = getTimeMillis(time._Finish, tempCalendar);
                if ((tag == TAG_PREVIOUS
                        && endTimeUnixTimestampGregorianCalender < currentTimeInMillisOfFind
                        && endTimeUnixTimestampGregorianCalender > result.nearestMillis) ||
                        (tag == TAG_NEXT
                                && endTimeUnixTimestampGregorianCalender > currentTimeInMillisOfFind
                                && (result.nearestMillis == 0
                                || endTimeUnixTimestampGregorianCalender < result.nearestMillis))) {
                    result.nearestMillis = endTimeUnixTimestampGregorianCalender;
                    result.nearestState = TIME_TYPE_FINISH;
                }

            }

            // Sunday wraps back to Saturday and Saturday+1 wraps forward to Sunday, while the
            // calendar date moves one day the same way.
            if (tag == TAG_PREVIOUS) {
                if (day == SUNDAY) {
                    day = SATURDAY;
                } else {
                    day--;
                }
                tempCalendar.add(DAY_OF_MONTH, -1);
            } else {
                day++;
                if (day == SATURDAY + 1) {
                    day = SUNDAY;
                }
                tempCalendar.add(DAY_OF_MONTH, 1);
            }

            times++;

            // Eight passes cover today and the next seven days in the chosen direction; if the
            // schedule has no times, the result still has nearestMillis 0.
            if (times == 8) {
                break;
            }
        }
        while (result.nearestMillis == 0);

        return result;
    }

    /**
     * Expects "hour/minute" and builds that time at zero seconds on tempCalendar's date in the
     * default zone, so "9/30" gives 09:30:00.000 that day. A missing "/" or a non-numeric part
     * throws.
     */
    public static long getTimeMillis(String fullTimeHoursAndMinutes, Calendar tempCalendar) {
        Calendar calendar = Calendar.getInstance();
        String hour = fullTimeHoursAndMinutes.split("/")[0];
        String minute = fullTimeHoursAndMinutes.split("/")[1];
        calendar.set(YEAR, tempCalendar.get(YEAR));
        calendar.set(MONTH, tempCalendar.get(MONTH));
        calendar.set(DAY_OF_MONTH, tempCalendar.get(DAY_OF_MONTH));

        calendar.set(HOUR_OF_DAY, Integer.parseInt(hour));
        calendar.set(MINUTE, Integer.parseInt(minute));
        calendar.set(SECOND, 0);
        calendar.set(MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Returns the stored schedule's _Version as text, or "0" when no schedule is stored.
     */
    public static String getStoreHoursVersion() {
        Gson gson = new Gson();
        String storeHoursJson = Prefs.getString(PDec.STORE_HOURS_SCHEDULE, "");
        if (!storeHoursJson.isEmpty()) {

            StoreHoursJsonDb storeHoursJsonDb = gson.fromJson(storeHoursJson, StoreHoursJsonDb.class);
            return String.valueOf(storeHoursJsonDb._Version);
        }

        return "0";
    }
}
