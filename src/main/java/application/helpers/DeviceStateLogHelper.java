/*
 * Records the device's state as a series of time intervals in a local log table and turns them
 * into JSON for sending. A main-thread Handler posts a runnable every INTERVAL ms. Each tick runs
 * on a new single-thread executor. It takes a snapshot of the current state into sld and compares
 * it with the newest stored row, then either leaves that row open or closes it and opens a new
 * one. When the last check is far in the past, the old row is closed and the gap is filled with
 * rows split at store-hours boundaries. start, stop and handleStatesFromService control the
 * schedule from prefs JSON, and the store-hours helpers search the stored weekly schedule day by
 * day.
 */
package application.helpers;

import android.os.Handler;
import android.os.SystemClock;

import application.classlib.DeviceStateLog;
import application.classlib.DeviceStateLogJson;
import application.classlib.DeviceStateLogPrefs;
import application.classlib.StoreHoursDay;
import application.classlib.StoreHoursJsonDb;
import application.classlib.StoreHoursTime;
import application.classlib.db.DeviceStateLogTable;
import application.productmedev.MyApplication;
import application.productmedev.ShowMeActivityFactory;
import application.productmedev.ShowMeActivityInterface;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceStateLogHelper {

    private static DeviceStateLogHelper mInstance = null;
    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static DeviceStateLogHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceStateLogHelper();
        }
        return mInstance;
    }

    private DeviceStateLogHelper() { }

    /**
     * A Handler built with no Looper uses the Looper of the thread that constructs the helper, so
     * the first getInstance call must come from a thread that has one. doWorkRunnable then runs on
     * that thread.
     */
    private final Handler workHandler = new Handler();
    private final Runnable doWorkRunnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before the work is handed off, so ticks keep coming every
            // INTERVAL even if the work throws or runs long; only stop() or start() cancels them.
            workHandler.postDelayed(this, INTERVAL);

            // Each tick gets its own executor. shutdown() at the end lets the submitted task
            // finish and then releases the thread.
            ExecutorService tickExecutor = Executors.newSingleThreadExecutor();
            tickExecutor.execute(() -> {
                try {
                    if (MyApplication.loggedIn()) {
                        long timeAtNow = PmHelper.GetTimeInMillisNowLong();
                        // The lower bound is either the fixed constant or, when the stored server
                        // time is later, a point 18,000,000 ms before it. If the device clock
                        // reads earlier than this bound, the tick does nothing, and
                        // LAST_STATE_CHECK is not updated either.
                        long serverTime = Prefs.getLong(PDec.SERVER_TIME, 0);

                        long fromDate = 1561928400000L; // 2019-07-01 00:00 UTC+3
                        if (serverTime > fromDate)
                            fromDate = serverTime - 18_000_000;

                        if (timeAtNow > fromDate) {

                            // Compares uptime since boot with the real time since the last check.
                            // For example, an uptime of 3,600,000 and a gap of 120,000 make
                            // isRestart true and isNotRestart false; the two are always exact
                            // opposites.
                            long deltaClockCurrently = SystemClock.elapsedRealtime(); //elapsed time (since last reboot)
                            long lastStateCheck = Prefs.getLong(PDec.LAST_STATE_CHECK, 0);
                            long deltaLastStateNow = timeAtNow - lastStateCheck;

                            boolean isRestart = deltaClockCurrently > deltaLastStateNow; // elapsed > real
                            boolean isNotRestart = deltaClockCurrently <= deltaLastStateNow;
                            // True when at least one tick was missed. With INTERVAL 120000 the gap
                            // must exceed 121,000 ms. A LAST_STATE_CHECK of 0 makes the gap the
                            // whole clock value, so this is then always true.
                            boolean isRestartOfTheClockJustComeBack = deltaLastStateNow > INTERVAL + 1000;


                            // A null result means the table is empty, which takes the first-row
                            // branch.
                            DeviceStateLog lastLog = DeviceStateLogTable.getLastDeviceStateLog();
                            boolean isThisFirstLogData = (lastLog == null);

                            // sld must be filled before the comparisons below, which read it. This
                            // call can block for about 3 s inside getShow.
                            loadStateLogData(timeAtNow);

                            boolean isTimeToCreateNewLog = false;
                            boolean isTimeToUpdateLogTail = false;
                            if (isThisFirstLogData) {
                                // The first row is left open (null end date) and marked as powered
                                // on and logging.
                                createDeviceStateLog(timeAtNow, null,
                                        sld.show, sld.hasInternet, true, true,
                                        sld.inStoreHours, sld.sleepFromBattery,
                                        sld.batteryState, sld.batteryLevel, sld.batteryTemp, sld.CecStatus);
                            } else {
                                // _FromDate holds epoch millis as a string. With TIME_WINDOW
                                // 180000, a row started 200,000 ms ago whose show flag changed
                                // makes both flags true. A row at least 12 hours old sets the tail
                                // flag even when nothing changed.
                                long msTimeFromNow = timeAtNow - Long.parseLong(lastLog._FromDate);
                                isTimeToCreateNewLog = msTimeFromNow > TIME_WINDOW;
                                isTimeToUpdateLogTail = (
                                        lastLog._Show != sld.show
                                        || lastLog._SleepFromBattery != sld.sleepFromBattery
                                        || lastLog._InStoreHours != sld.inStoreHours)
                                        || msTimeFromNow >= halfDayInMillis;
                            }

                            if (!isThisFirstLogData) { //i have something loaded
                                // A row is only closed once it is older than TIME_WINDOW and
                                // either the state changed or a tick was missed; otherwise the
                                // open row simply carries on.
                                if (isTimeToCreateNewLog && (isTimeToUpdateLogTail || isRestartOfTheClockJustComeBack)) {
                                    if (isRestartOfTheClockJustComeBack) {
                                        long deltaLastState = timeAtNow - lastStateCheck;
                                        // A gap of at most TIME_WINDOW changes nothing here. A gap
                                        // under twice TIME_WINDOW closes the row at now. A larger
                                        // gap closes it at lastStateCheck + TIME_WINDOW and fills
                                        // the rest. Example: window 180000, last check 1,000,000,
                                        // now 1,500,000 gives a gap of 500,000 ≥ 360,000, so the
                                        // row ends at 1,180,000 and fill rows cover 1,180,000 to
                                        // 1,500,000.
                                        if (deltaLastState > TIME_WINDOW) {
                                            if (deltaLastState >= TIME_WINDOW * 2) {
                                                // close the last log and fill the gap with store hours periods
                                                lastLog._ToDate = String.valueOf(lastStateCheck + TIME_WINDOW);
                                                DeviceStateLogTable.updateDeviceStateLog(lastLog);

                                                long startTimeToUse = lastStateCheck + TIME_WINDOW;
                                                long endTimeToUse = timeAtNow;

                                                ArrayList<StoreHoursTimePoint> timePoints = getStoreHoursTimePointsForPeriod(startTimeToUse, endTimeToUse);

                                                // Each pair of consecutive points becomes one closed
                                                // row; the last point only serves as an end. Points
                                                // [s, b, e] give rows s→b and b→e.
                                                for (StoreHoursTimePoint tp : timePoints) {
                                                    if (timePoints.indexOf(tp) < timePoints.size() - 1) {
                                                        StoreHoursTimePoint nextTp = timePoints.get(timePoints.indexOf(tp) + 1);
                                                        // With store hours, only state 0 is logged as in store
                                                        // hours.
                                                        boolean inStoreHours = StoreHoursHelper.hasStoreHours() && tp.PointState == 0;

                                                        // Fill rows record not showing and no internet, use
                                                        // the battery values saved by the previous tick, and
                                                        // set CEC to 0. Their power and running flags are
                                                        // isRestart and isNotRestart.
                                                        createDeviceStateLog(tp.PointMillis, nextTp.PointMillis,
                                                                false, false, !isNotRestart, !isRestart,
                                                                inStoreHours, false, sld.batteryStateBeforeClose,
                                                                sld.batteryLevelBeforeClose, sld.batteryTempBeforeClose, 0);
                                                    }
                                                }

                                            } else {
                                                lastLog._ToDate = String.valueOf(timeAtNow);
                                                DeviceStateLogTable.updateDeviceStateLog(lastLog);
                                            }

                                            // After the old row is closed, a new open row with the
                                            // current state starts at now.
                                            createDeviceStateLog(timeAtNow, null,
                                                    sld.show, sld.hasInternet, true, true,
                                                    sld.inStoreHours, sld.sleepFromBattery,
                                                    sld.batteryState, sld.batteryLevel, sld.batteryTemp, sld.CecStatus);
                                        }
                                    } else {
                                        // Without a missed tick, the open row ends at now and the
                                        // next row starts at that same instant, so there is no gap
                                        // between them.
                                        lastLog._ToDate = String.valueOf(timeAtNow);
                                        DeviceStateLogTable.updateDeviceStateLog(lastLog);
                                        createDeviceStateLog(timeAtNow, null,
                                                sld.show, sld.hasInternet, true, true,
                                                sld.inStoreHours, sld.sleepFromBattery,
                                                sld.batteryState, sld.batteryLevel, sld.batteryTemp, sld.CecStatus);
                                    }
                                }
                            }
                            // Saved on every tick that passes the clock bound, even when no row
                            // was written. The next tick's gap and the delay chosen in start()
                            // both depend on it.
                            Prefs.setPref(PDec.LAST_STATE_CHECK, timeAtNow);
                        }
                    }
                } catch (Exception ex) {
                    // Any failure ends the tick's work. If it happens before the save above,
                    // LAST_STATE_CHECK keeps its old value and the next tick sees a larger gap.
                    MyExceptionHandler.SaveCrash(ex, "DEVICE_STATE_LOG");
                }
            });
            tickExecutor.shutdown();
        }
    };

    /**
     * These are defaults that start() overwrites. INTERVAL is two thirds of TIME_WINDOW, so 180000
     * gives 120000 and at least one tick falls inside every window.
     */
    private long INTERVAL = 120000L;
    private long TIME_WINDOW = 180000L;
    private final long halfDayInMillis = 43200000L;

    public void start(DeviceStateLogPrefs deviceStateLogPrefs) {
        // Removing any pending tick first means calling start() again never leaves two chains of
        // ticks running.
        workHandler.removeCallbacks(doWorkRunnable);

        if (deviceStateLogPrefs != null && deviceStateLogPrefs.Enabled) {
            TIME_WINDOW = deviceStateLogPrefs.Interval;

            INTERVAL = (TIME_WINDOW * 2) / 3;
            long lastStateCheck = Prefs.getLong(PDec.LAST_STATE_CHECK, 0);
            if (lastStateCheck == 0)
                workHandler.postDelayed(doWorkRunnable, 1000);
            else {
                long now = PmHelper.GetTimeInMillisNowLong();
                long diff = now - lastStateCheck;
                // Keeps the tick timing across restarts. With INTERVAL 120000 and a last check
                // 50,000 ms ago, the first tick runs after 70,000 ms. If there was never a check,
                // or the tick is overdue, it runs after 1 s.
                long newInterval = INTERVAL - diff;
                if (newInterval > 0)
                    workHandler.postDelayed(doWorkRunnable, newInterval);
                else
                    workHandler.postDelayed(doWorkRunnable, 1000);
            }
        } else {
            stop();
        }
    }

    public void stop() {
        workHandler.removeCallbacks(doWorkRunnable);
    }

    public void handleStatesFromService(String stateJson) {
        DeviceStateLogPrefs prefs = getPrefsFromString(stateJson);
        DeviceStateLogPrefs activePref = getPrefs();
        // Only a change in Enabled or Interval has any effect. A payload with the same values is
        // ignored and is not saved. A null or empty string reads as disabled with Interval 0.
        if (prefs.Enabled != activePref.Enabled || prefs.Interval != activePref.Interval) {
            if (prefs.Enabled) {
                stop();
                Prefs.setPref(PDec.DEVICE_STATE_LOG_PREFS, stateJson);
                start(prefs);
            } else {
                stop();
                Prefs.setPref(PDec.DEVICE_STATE_LOG_PREFS, stateJson);
            }
        }
    }

    public DeviceStateLogPrefs getPrefs() {
        // Falls back to disabled with Interval 0 when nothing is stored or the JSON parses to
        // null.
        String stateJson = Prefs.getString(PDec.DEVICE_STATE_LOG_PREFS, "");
        DeviceStateLogPrefs prefs = null;
        if (stateJson != null && !stateJson.isEmpty()) {
            Gson gson = new Gson();
            prefs = gson.fromJson(stateJson, DeviceStateLogPrefs.class);
        }
        if (prefs == null) {
            prefs = new DeviceStateLogPrefs();
            prefs.Enabled = false;
            prefs.Interval = 0;
        }

        return prefs;
    }

    /**
     * Same fallback as getPrefs, but it parses the given string instead of the stored one.
     */
    public DeviceStateLogPrefs getPrefsFromString(String stateJson) {
        DeviceStateLogPrefs prefs = null;
        if (stateJson != null && !stateJson.isEmpty()) {
            Gson gson = new Gson();
            prefs = gson.fromJson(stateJson, DeviceStateLogPrefs.class);
        }
        if (prefs == null) {
            prefs = new DeviceStateLogPrefs();
            prefs.Enabled = false;
            prefs.Interval = 0;
        }

        return prefs;
    }

    /**
     * Fills in company and branch from the logged-in user and the device id. A null toDate leaves
     * the row open; later ticks close it by setting _ToDate and updating the row.
     */
    private void createDeviceStateLog(Long fromDate, Long toDate, boolean show, boolean hasInternetAccess,
                                      boolean powerOn, boolean logRunning, boolean inStoreHours,
                                      boolean sleepFromBattery, boolean batteryState,
                                      Integer batteryLevel, Integer batteraTemp, Integer cecStatus) {
        DeviceStateLog dsl = new DeviceStateLog();
        dsl._CompanyID = MyApplication.getPmUser()._CompanyID;
        dsl._BranchID = MyApplication.getPmUser()._BranchID;
        dsl._DeviceID = MyApplication.getDevice()._ID;
        dsl._FromDate = String.valueOf(fromDate);
        if (toDate != null)
            dsl._ToDate = String.valueOf(toDate);
        else
            dsl._ToDate = null;
        dsl._Show = show;
        dsl._HasInternet = hasInternetAccess;
        dsl._PowerOn = powerOn;
        dsl._LogRunning = logRunning;
        dsl._InStoreHours = inStoreHours;
        dsl._SleepFromBattery = sleepFromBattery;
        dsl._BatteryState = batteryState;
        dsl._BatteryLevel = batteryLevel;
        dsl._BatteryTemp = batteraTemp;
        dsl._CecStatus = cecStatus;

        DeviceStateLogTable.addDeviceSatateLog(dsl);
    }

    /**
     * Reports showing only when lock-device is not running, the mode is show, and the current
     * activity says it is showing. A negative answer is asked again after 3 s, which blocks the
     * tick's thread. Any exception, including an interrupted sleep, counts as not showing.
     */
    private boolean getShow() {

        boolean show = false;
        boolean realShow = false;
        try {
            boolean lockDeviceEnabled = Prefs.getBoolean(PDec.LOCK_DEVICE_RUNNING, false);
            boolean modeIsShow = PDec.Mode.isShow();

            ShowMeActivityInterface activity = ShowMeActivityFactory.getActivity();
            if (activity != null){
                realShow = activity.getShowDetailsForStateLogs();
                if (!realShow) {// wait 3 secs and get again
                    Thread.sleep(3000);
                    realShow = activity.getShowDetailsForStateLogs();
                }
            }


            if (!lockDeviceEnabled && modeIsShow && realShow) show = true;
        } catch (Exception ex) {
            // ignored, report as not showing
        }

        return show;
    }

    /**
     * Returns true only when the nearest earlier boundary is a start and the nearest later one is
     * a finish. Any other pairing, no store hours or an empty stored schedule gives false.
     */
    private boolean iAmInStoreHours(long nowDate) {
        if (StoreHoursHelper.hasStoreHours()) {
            Gson gson = new Gson();
            TimePoint previousTime;
            TimePoint nextTime;

            // With no stored schedule string, the device counts as outside store hours even when
            // hasStoreHours() is true.
            String store = Prefs.getString(PDec.STORE_HOURS_SCHEDULE, "");
            if (!store.isEmpty()) {
                StoreHoursJsonDb storeHoursSchedule = gson.fromJson(store, StoreHoursJsonDb.class);
                previousTime = findNearestTime(StoreHoursHelper.TAG_PREVIOUS, storeHoursSchedule, nowDate);
                nextTime = findNearestTime(StoreHoursHelper.TAG_NEXT, storeHoursSchedule, nowDate);
                if (previousTime.nearestState == StoreHoursHelper.TIME_TYPE_START && nextTime.nearestState == StoreHoursHelper.TIME_TYPE_FINISH)
                    return true;
                else if (previousTime.nearestState == StoreHoursHelper.TIME_TYPE_FINISH && nextTime.nearestState == StoreHoursHelper.TIME_TYPE_START)
                    return false;
                else
                    return false;
            } else return false;
        } else
            return false;
    }

    /**
     * A boundary instant used to split fill rows; getStoreHoursTimePointsForPeriod sets PointState
     * from iAmSleeping for the two ends and from the found boundary type in between.
     */
    private static class StoreHoursTimePoint {

        StoreHoursTimePoint(Long pointMillis, int pointState) {
            PointMillis = pointMillis;
            PointState = pointState;
        }

        Long PointMillis;
        int PointState; //0=up    1=down
    }

    /**
     * A snapshot taken in one tick. The BeforeClose fields hold the battery values saved by the
     * previous tick, and these are what fill rows use.
     */
    private static class StateLogData {
        boolean show;
        boolean hasInternet;
        boolean batteryState;
        Integer batteryLevel;
        Integer batteryTemp;
        boolean batteryStateBeforeClose;
        Integer batteryLevelBeforeClose;
        Integer batteryTempBeforeClose;
        boolean sleepFromBattery;
        boolean inStoreHours;
        Integer CecStatus;
    }

    /**
     * Created lazily and reused on every tick; loadStateLogData overwrites all fields except
     * CecStatus.
     */
    private StateLogData sld;

    private void loadStateLogData(Long timeAtNow) {
        if (sld == null)
            sld = new StateLogData();

        sld.sleepFromBattery = Prefs.getBoolean(PDec.SLEEP_FROM_BATTERY_LIMIT, false);
        sld.inStoreHours = iAmInStoreHours(timeAtNow);
        sld.show = getShow();
        sld.hasInternet = PmHelper.hasInternetAccess();
        sld.batteryState = PmHelper.getBatteryStateBool();
        // The previous value must be read before it is overwritten; in the other order BeforeClose
        // would equal the current value. On the first run the default is the current value.
        sld.batteryStateBeforeClose = Prefs.getBoolean(PDec.LAST_BATTERY_STATE, sld.batteryState);
        Prefs.setPref(PDec.LAST_BATTERY_STATE, sld.batteryState);
        sld.batteryLevel = PmHelper.getBatteryLevelInt();
        sld.batteryLevelBeforeClose = Prefs.getInt(PDec.LAST_BATTERY_LEVEL, sld.batteryLevel);
        Prefs.setPref(PDec.LAST_BATTERY_LEVEL, sld.batteryLevel);
        sld.batteryTemp = PmHelper.getBatteryTempInt();
        sld.batteryTempBeforeClose = Prefs.getInt(PDec.LAST_BATTERY_TEMP, sld.batteryTemp);
        Prefs.setPref(PDec.LAST_BATTERY_TEMP, sld.batteryTemp);
    }

    /**
     * Returns the start point with its sleeping state, then each boundary strictly between start
     * and end, then the end point. Without store hours it returns just two points, both with state
     * 0, so the gap becomes one row.
     */
    private ArrayList<StoreHoursTimePoint> getStoreHoursTimePointsForPeriod(long startingTime, long endingTime) {

        ArrayList<StoreHoursTimePoint> result = new ArrayList<>();

        if (StoreHoursHelper.hasStoreHours()) {
            Gson gson = new Gson();
            String store = Prefs.getString(PDec.STORE_HOURS_SCHEDULE, "");

            StoreHoursJsonDb storeHoursSchedule = gson.fromJson(store, StoreHoursJsonDb.class);
            boolean isSleeping = iAmSleeping(startingTime, storeHoursSchedule);
            result.add(new StoreHoursTimePoint(startingTime, (isSleeping) ? 1 : 0));
            TimePoint nextTime = findNearestTime(StoreHoursHelper.TAG_NEXT, storeHoursSchedule, startingTime);
            // Found boundaries are added in time order because each search starts from the
            // previous hit. A result with nearestMillis 0 (nothing found) is not added.
            while (nextTime.nearestMillis < endingTime) {
                if (nextTime.nearestMillis > 0)
                    result.add(new StoreHoursTimePoint(nextTime.nearestMillis, nextTime.nearestState));
                nextTime = findNearestTime(StoreHoursHelper.TAG_NEXT, storeHoursSchedule, nextTime.nearestMillis);
            }
            isSleeping = iAmSleeping(endingTime, storeHoursSchedule);
            result.add(new StoreHoursTimePoint(endingTime, (isSleeping) ? 1 : 0));
        } else {
            result.add(new StoreHoursTimePoint(startingTime, 0));
            result.add(new StoreHoursTimePoint(endingTime, 0));
        }
        return result;
    }

    /**
     * Searches day by day from the day of time, backwards or forwards, and stops at the first day
     * with a match. nearestMillis 0 means nothing was found. A weekday missing from
     * schedule._Days has no times.
     */
    private TimePoint findNearestTime(int previousOrNext, StoreHoursJsonDb schedule, long time) {

        boolean isNext = (previousOrNext == StoreHoursHelper.TAG_NEXT);
        boolean isPrevious = (previousOrNext == StoreHoursHelper.TAG_PREVIOUS);
        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTimeInMillis(time);

        Calendar calendarIterator = Calendar.getInstance();
        calendarIterator.setTimeInMillis(time);

        TimePoint thenTimePoint = new TimePoint();

        // Maps each weekday to its start/finish pairs. If a weekday appears twice in _Days, the
        // later entry wins.
        Map<Integer, ArrayList<StoreHoursTime>> storeDays = new HashMap<>();
        for (StoreHoursDay store : schedule._Days) {
            storeDays.put(store._Day, store._Times);
        }

        // Calendar weekdays run from 1 to 7. The wrap-arounds at 422 and 425 keep dayOfWeek in
        // that range while calendarIterator moves by the same day, so times are placed on the
        // correct date.
        int dayOfWeek = calendarTime.get(Calendar.DAY_OF_WEEK);
        int loopCounter = 0;

        do {
            ArrayList<StoreHoursTime> thisDayTimes = storeDays.get(dayOfWeek);

            // Both the start and the finish of each pair are candidates. The previous search keeps
            // the latest candidate before time, and the next search keeps the earliest candidate
            // after it. With 09/00–17/00 and time 12:00, the previous boundary is 09:00 (start)
            // and the next is 17:00 (finish).
            for (StoreHoursTime shour : thisDayTimes != null ? thisDayTimes : new ArrayList<StoreHoursTime>()) { //for each start-end time in a single day
                long millisStart = getTimeMillis(shour._Start, calendarIterator);
                if ((isPrevious && millisStart < time && millisStart > thenTimePoint.nearestMillis)
                        || (isNext && millisStart > time && (thenTimePoint.nearestMillis == 0 || millisStart < thenTimePoint.nearestMillis))) {
                    thenTimePoint.nearestMillis = millisStart;
                    thenTimePoint.nearestState = StoreHoursHelper.TIME_TYPE_START;
                }
                long millisFinish = getTimeMillis(shour._Finish, calendarIterator);
                if ((isPrevious && millisFinish < time && millisFinish > thenTimePoint.nearestMillis)
                        || (isNext && millisFinish > time && (thenTimePoint.nearestMillis == 0 || millisFinish < thenTimePoint.nearestMillis))) {
                    thenTimePoint.nearestMillis = millisFinish;
                    thenTimePoint.nearestState = StoreHoursHelper.TIME_TYPE_FINISH;
                }
            }

            if (isPrevious) {
                dayOfWeek = (dayOfWeek == 1) ? 7 : dayOfWeek - 1;
                calendarIterator.add(Calendar.DATE, -1);
            } else {
                dayOfWeek = (dayOfWeek == 7) ? 1 : dayOfWeek + 1;
                calendarIterator.add(Calendar.DATE, 1);
            }

            loopCounter++;

        } while (loopCounter != 8 && thenTimePoint.nearestMillis == 0);

        return thenTimePoint;
    }

    private long getTimeMillis(String timeToSet, Calendar timeToGet) {

        Calendar calendarStart = Calendar.getInstance();
        // Expects hour and minute separated by "/". A string without "/" throws
        // ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        String hour = timeToSet.split("/")[0];
        String min = timeToSet.split("/")[1];
        // "23/59" becomes 23:59:59.999 so a finish at end of day covers the whole last minute. Any
        // other time gets zero seconds, e.g. "09/30" becomes 09:30:00.000 on the date of
        // timeToGet.
        boolean isFinish = (hour.equals("23") && min.equals("59"));
        calendarStart.set(Calendar.YEAR, timeToGet.get(Calendar.YEAR));
        calendarStart.set(Calendar.MONTH, timeToGet.get(Calendar.MONTH));
        calendarStart.set(Calendar.DAY_OF_MONTH, timeToGet.get(Calendar.DAY_OF_MONTH));
        calendarStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        calendarStart.set(Calendar.MINUTE, Integer.parseInt(min));
        if (!isFinish) {
            calendarStart.set(Calendar.SECOND, 0);
            calendarStart.set(Calendar.MILLISECOND, 0);
        } else {
            calendarStart.set(Calendar.SECOND, 59);
            calendarStart.set(Calendar.MILLISECOND, 999);
        }

        // The result comes from PmHelper.CalendarToLocalTime, not directly from the calendar that
        // was just built.
        Calendar calendarServer = PmHelper.CalendarToLocalTime(calendarStart);
        return calendarServer.getTimeInMillis();
    }

    /**
     * Uses the same boundary pairs as iAmInStoreHours, but returns true between a finish and the
     * next start, on a schedule already parsed by the caller.
     */
    private boolean iAmSleeping(long date, StoreHoursJsonDb schedule) {
        TimePoint previousTime;
        TimePoint nextTime;
        previousTime = findNearestTime(StoreHoursHelper.TAG_PREVIOUS, schedule, date);
        nextTime = findNearestTime(StoreHoursHelper.TAG_NEXT, schedule, date);
        if (previousTime.nearestState == StoreHoursHelper.TIME_TYPE_START && nextTime.nearestState == StoreHoursHelper.TIME_TYPE_FINISH)
            return false;
        else if (previousTime.nearestState == StoreHoursHelper.TIME_TYPE_FINISH && nextTime.nearestState == StoreHoursHelper.TIME_TYPE_START)
            return true;
        else
            return false;
    }

    /**
     * Static, so it needs no instance or running ticks. It calls the table's
     * deleteOldFromErrorDeviceSatateLog first, then wraps the rows returned for sending in
     * DeviceStateLogJson and serializes that with Gson.
     */
    public static String GetDeviceStateLogsInJson() {
        DeviceStateLogTable.deleteOldFromErrorDeviceSatateLog();
        DeviceStateLogJson dslj = new DeviceStateLogJson();
        dslj._DeviceStateLogs = DeviceStateLogTable.getDeviceStateLogs2Send();

        Gson gson = new Gson();
        return gson.toJson(dslj);
    }
}
