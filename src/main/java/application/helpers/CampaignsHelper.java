/*
 * Decides which campaign should show now and schedules one wake-up alarm for the next moment that
 * choice could change. loadCampaigns walks the non-content campaigns: weekly ones are checked per
 * configured weekday and time window, and consecutive ones as one continuous start-to-finish span.
 * Each candidate alarm time is folded into the earliest future one through setMinimum. The parsing
 * helpers turn slash-separated date and time strings into Calendar values. nextTimeFrame and
 * daysToAdd move a time forward to the right weekday. setNextAlarm and cancelCampaignAlarms build
 * the same PendingIntent aimed at CampaignOnAlarmReceiver.
 */
package application.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import application.library.models.Campaign;
import application.library.models.CampaignDay;
import application.library.models.CampaignTime;
import application.receivers.CampaignOnAlarmReceiver;

import java.util.Calendar;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CampaignsHelper {

    /**
     * Returns the active scheduled campaign; if none is active, the first content campaign; if
     * neither exists, null. When several scheduled campaigns are active, the last one in the list
     * wins, because each overwrites mainActiveCampaign. nextAlarmTime stays 0 until setMinimum
     * accepts a future time.
     */
    public static Campaign loadCampaigns(List<Campaign> campaignsList, Context context) {
        Campaign mainActiveCampaign = null;
        List<Campaign> scheduledCampaigns = campaignsList.stream().filter(c -> !c.IsContent).collect(Collectors.toList());
        long nextAlarmTime = 0;
        boolean hasMainActive = false;
        if (scheduledCampaigns != null && !scheduledCampaigns.isEmpty()) {
            Calendar calendarCampaignTimeStart = Calendar.getInstance();
            Calendar calendarCampaignTimeFinish = Calendar.getInstance();
            Calendar calStartInitWeeklyScheduling = Calendar.getInstance();
            Calendar calFinishInitWeeklyScheduling = Calendar.getInstance();
            Calendar now = Calendar.getInstance();

            for (Campaign mCampaign : scheduledCampaigns) {
                mCampaign.loadSchedule();

                // The date bounds cover whole days: from 00:00:00 on StartDay to 23:59:00 on
                // FinishDay.
                final Calendar calendarCampaignStart = setDate(mCampaign.StartDay, "start");
                final Calendar calendarCampaignFinish = setDate(mCampaign.FinishDay, "finish");

                if(!mCampaign.Consecutive){
                    for (CampaignDay mDay : mCampaign.DateTimes) {
                        // An all-day entry gets an extra time built from "23/59/59" and "0/0",
                        // appended to that day's own _Times list.
                        if (mDay._AllDay) {
                            CampaignTime mTime = new CampaignTime("", mDay.get_ID(), "23/59/59", "0/0");
                            mDay._Times.add(mTime);
                        }
                        for (CampaignTime mTime : mDay._Times) {
                            // Both times are placed on today's date, so the window test below only
                            // looks at today.
                            calendarCampaignTimeStart = setTime(mTime._StartTime);
                            calendarCampaignTimeFinish = setTime(mTime._FinishTime);
                            now = Calendar.getInstance();

                            if (now.getTimeInMillis() >= calendarCampaignTimeStart.getTimeInMillis() &&
                                    now.getTimeInMillis() < calendarCampaignTimeFinish.getTimeInMillis()) {

                                if (calendarCampaignStart.getTimeInMillis() <= now.getTimeInMillis() &&
                                        now.getTimeInMillis() <= calendarCampaignFinish.getTimeInMillis()) {
                                    // _Day counts from 0 for Sunday, while Calendar.DAY_OF_WEEK
                                    // runs from 1 (Sunday) to 7 (Saturday), hence the +1. For
                                    // example, _Day 2 matches Tuesday (3).
                                    int currentDay = mDay._Day + 1;
                                    if(currentDay == now.get(Calendar.DAY_OF_WEEK)){

                                        String daysToAdd = String.valueOf(mDay._Day);

                                        // The campaign is active right now, so the next change
                                        // comes when today's window closes; the alarm candidate is
                                        // the finish time.
                                        long nextTime = nextTimeFrame(now, calendarCampaignTimeFinish, daysToAdd);
                                        nextAlarmTime = setMinimum(nextTime, nextAlarmTime);
                                        mainActiveCampaign = mCampaign;
                                        hasMainActive = true;
                                    } else {
                                        String daysToAdd = String.valueOf(mDay._Day);

                                        // Now is inside the time window but it is the wrong
                                        // weekday, so the candidate is the window start on the
                                        // next matching weekday.
                                        long nextTime = nextTimeFrame(now, calendarCampaignTimeStart, daysToAdd);
                                        nextAlarmTime = setMinimum(nextTime, nextAlarmTime);
                                    }
                                } else if (now.getTimeInMillis() < calendarCampaignStart.getTimeInMillis()) {
                                    // The campaign has not begun yet, so days are counted forward
                                    // from its start date instead of from now.
                                    calStartInitWeeklyScheduling = calendarCampaignStart;
                                    String daysToAdd = String.valueOf(mDay._Day);


                                    long nextTime = nextTimeFrame(calStartInitWeeklyScheduling, calendarCampaignTimeStart, daysToAdd);
                                    nextAlarmTime = setMinimum(nextTime, nextAlarmTime);

                                }
                            } else if(calendarCampaignStart.getTimeInMillis() <= now.getTimeInMillis() &&
                                    now.getTimeInMillis() <= calendarCampaignFinish.getTimeInMillis()) {

                                String daysToAdd = String.valueOf(mDay._Day);


                                // Now is outside today's window but inside the date range. The
                                // candidate is the next start on the campaign weekday, pushed a
                                // week ahead if today is that weekday and today's start has
                                // already passed.
                                long nextTime = nextTimeFrame(now, calendarCampaignTimeStart, daysToAdd);
                                nextAlarmTime = setMinimum(nextTime, nextAlarmTime);
                            } else if (now.getTimeInMillis() < calendarCampaignStart.getTimeInMillis()) {
                                calStartInitWeeklyScheduling = calendarCampaignStart;
                                String daysToAdd = String.valueOf(mDay._Day);


                                long nextTime = nextTimeFrame(calStartInitWeeklyScheduling, calendarCampaignTimeStart, daysToAdd);
                                nextAlarmTime = setMinimum(nextTime, nextAlarmTime);
                            }
                        }
                    }
                }
                else {
                    Calendar simpleCal = Calendar.getInstance();
                    // Consecutive campaigns run without a break from StartDay at StartTime to
                    // FinishDay at FinishTime, ignoring weekdays.
                    Calendar calStart = getCampConsecutiveDateTime(mCampaign.StartDay, mCampaign.StartTime);
                    Calendar calFinish = getCampConsecutiveDateTime(mCampaign.FinishDay, mCampaign.FinishTime);

                    // An active span gives an alarm at its end. A span not yet started gives an
                    // alarm at its start. A span already over adds no candidate.
                    if(simpleCal.getTimeInMillis() >= calStart.getTimeInMillis() && simpleCal.getTimeInMillis() < calFinish.getTimeInMillis()){
                        nextAlarmTime = setMinimum(calFinish.getTimeInMillis(), nextAlarmTime);
                        mainActiveCampaign = mCampaign;
                        hasMainActive = true;

                    } else if(simpleCal.getTimeInMillis() < calStart.getTimeInMillis()){
                        nextAlarmTime = setMinimum(calStart.getTimeInMillis(), nextAlarmTime);

                    }
                }

            }
        }
        if (!hasMainActive) {
            // Content campaigns are the fallback. If there is none, the result stays null.
            Optional<Campaign> mainC = campaignsList.stream().filter(camp -> camp.IsContent).findFirst();
            if (mainC.isPresent()) {
                mainActiveCampaign = mainC.get();
            }
        }

        Calendar nowCheck = Calendar.getInstance();
        // 0 means no candidate was found; only a time still in the future is passed on to the
        // alarm.
        if (nextAlarmTime > 0 && nextAlarmTime > nowCheck.getTimeInMillis()) {
            setNextAlarm(nextAlarmTime, context);
        }

        return mainActiveCampaign;
    }

    private static void setNextAlarm(long millis, Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        AlarmManager alarmMgr0;
        PendingIntent alarmIntent0;
        alarmMgr0 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, CampaignOnAlarmReceiver.class);

        // cancelCampaignAlarms uses the same request code 0, flags 0 and receiver intent, so both
        // resolve to the same PendingIntent. As a result, each new set replaces the earlier alarm
        // rather than adding another.
        alarmIntent0 = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        // RTC_WAKEUP fires at the wall-clock millis and wakes the device. set() is one-shot, so
        // the following alarm only comes from another loadCampaigns call.
        alarmMgr0.set(AlarmManager.RTC_WAKEUP, millis, alarmIntent0);
    }

    public static void cancelCampaignAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(context, CampaignOnAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);

        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Returns, in millis, the time of day from timeFramFinishCal placed on the first date that
     * falls on weekday daysToAdd+1, counting from timeFramStartCal's date. For example, a start on
     * Friday with index "1" (Monday) gives daysToAdd(6, 2) = 3, so the time lands three days
     * later.
     */
    public static long nextTimeFrame(Calendar timeFramStartCal, Calendar timeFramFinishCal, String daysToAdd) {
        int dayCamp = Integer.parseInt(daysToAdd)+1;
        Calendar updateCal = Calendar.getInstance();
        updateCal.set(Calendar.YEAR, timeFramStartCal.get(Calendar.YEAR));
        updateCal.set(Calendar.MONTH, timeFramStartCal.get(Calendar.MONTH));
        updateCal.set(Calendar.DAY_OF_MONTH, timeFramStartCal.get(Calendar.DAY_OF_MONTH));
        updateCal.set(Calendar.HOUR_OF_DAY,timeFramFinishCal.get(Calendar.HOUR_OF_DAY));
        updateCal.set(Calendar.MINUTE,timeFramFinishCal.get(Calendar.MINUTE));
        updateCal.set(Calendar.SECOND,timeFramFinishCal.get(Calendar.SECOND));

        int daysToAddCount = daysToAdd(timeFramStartCal.get(Calendar.DAY_OF_WEEK), dayCamp);

        // A count of 0 means the same weekday. The time then stays on that date unless it has
        // already passed, in which case it moves a week ahead.
        if (daysToAddCount > 0 && daysToAddCount < 7) {
            updateCal.add(Calendar.DAY_OF_MONTH,daysToAddCount);
        } else {
            Calendar nowCheck = Calendar.getInstance();
            // This aliases the caller's calendar, so that calendar's date is changed to
            // timeFramStartCal's date as a side effect.
            Calendar calend_time = timeFramFinishCal;
            calend_time.set(Calendar.YEAR, timeFramStartCal.get(Calendar.YEAR));
            calend_time.set(Calendar.MONTH, timeFramStartCal.get(Calendar.MONTH));
            calend_time.set(Calendar.DAY_OF_MONTH, timeFramStartCal.get(Calendar.DAY_OF_MONTH));
            if (calend_time.getTimeInMillis() < nowCheck.getTimeInMillis()) {
               updateCal.add(Calendar.DAY_OF_MONTH,7);
            }
        }
        return updateCal.getTimeInMillis();
    }

    /**
     * Folds one candidate into the running earliest alarm. Candidates at or before now are
     * ignored; a current value of 0 means none yet; otherwise the earlier of the two wins. For
     * example, current 0 with a candidate 5 minutes ahead gives the candidate, and current 2
     * minutes ahead with a candidate 5 minutes ahead keeps current.
     */
    public static long setMinimum(long nextTime, long currentTime) {
        Calendar cal = Calendar.getInstance();
        long logic = 0;
        if (nextTime <= cal.getTimeInMillis()) {
            return currentTime;
        }else{
            if(currentTime == 0){
                logic = nextTime;
            } else if(nextTime >= currentTime || currentTime <= 0){
                logic = currentTime;
            } else{
                logic = nextTime;
            }
        }
        return logic;
    }

    /**
     * The day is month/day/year, and only the first four characters of the year part are parsed,
     * so anything after them is ignored. The month is reduced by 1 because Calendar months start
     * at 0. The time is hours/minutes, with seconds set to 0. Malformed text throws from the split
     * indexing or from parseInt.
     */
    public static Calendar getCampConsecutiveDateTime(String finishDay, String finishTime) {
        String year = finishDay.split("/")[2].substring(0, 4);
        String month = finishDay.split("/")[0];
        String day = finishDay.split("/")[1];
        Calendar cal;
        cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(year));
        cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
        String hours = finishTime.split("/")[0];
        String minutes = finishTime.split("/")[1];
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
        cal.set(Calendar.MINUTE, Integer.parseInt(minutes));
        cal.set(Calendar.SECOND, 0);

        return cal;
    }

    /**
     * Gives today's date at the given time, in either hours/minutes/seconds or hours/minutes form.
     * For example, "23/59/59" gives 23:59:59 today and "0/0" gives midnight today.
     */
    public static Calendar setTime(String time) {
        Calendar cal = Calendar.getInstance();
        if (time.split("/").length == 3) {
            String hours = time.split("/")[0];
            String minutes = time.split("/")[1];
            String seconds = time.split("/")[2];
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
            cal.set(Calendar.MINUTE, Integer.parseInt(minutes));
            cal.set(Calendar.SECOND, Integer.parseInt(seconds));
        } else {
            String hours = time.split("/")[0];
            String minutes = time.split("/")[1];
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
            cal.set(Calendar.MINUTE, Integer.parseInt(minutes));
            cal.set(Calendar.SECOND, 0);
        }
        return cal;
    }

    /**
     * Parses the date the same way as getCampConsecutiveDateTime. "start" sets 00:00, "finish"
     * sets 23:59, and any other identifier keeps the current hour and minute.
     */
    public static Calendar setDate(String date, String identifier) {
        String year = date.split("/")[2].substring(0, 4);
        String month = date.split("/")[0];
        String day = date.split("/")[1];
        Calendar cal;
        cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, Integer.parseInt(year));
        cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
        if (identifier.equals("start")) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
        }
        if (identifier.equals("finish")) {
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
        }
        cal.set(Calendar.SECOND, 0);
        return cal;
    }

    /**
     * Counts the days to step forward from startDay to reach targetDay, both from 1 to 7, wrapping
     * from 7 back to 1. For example, 6 to 2 steps 6→7→1→2 and gives 3, 2 to 5 gives 3, and equal
     * days give 0. For valid input the result is always between 0 and 6.
     */
    private static int daysToAdd(int startDay, int targetDay) {
        int daysToIncrement = 0;
        int currentDay = startDay;
        if (currentDay > targetDay) {
            while (currentDay != targetDay) {
                if (currentDay < 7) {
                    currentDay++;
                    daysToIncrement++;
                } else {
                    if (currentDay == 7) {
                        daysToIncrement++;
                        currentDay = 1;
                    }
                }
            }
        } else {
            daysToIncrement = targetDay - currentDay;
        }
        return daysToIncrement;
    }
}
