/*
 * Records timed sessions in a table. The start method stores a row with the local start time in
 * milliseconds and no finish. The finish method then compares the real elapsed time with the
 * expected time, keeping the session with a finish time when the drift is at least three seconds
 * and deleting it otherwise. The finish method reads the last stored session, so it relies on a
 * prior start.
 */
package application.classlib;

import application.classlib.db.TryMeSessionTable;
import application.helpers.PDec;
import application.helpers.Prefs;

import java.util.Calendar;

public class TryMeSession {

    /**
     * Both times are millisecond counts kept as decimal strings, and _Finish stays null until a
     * session is finished.
     */
    public String _Start,_Finish;

    public TryMeSession(String start, String finish) {
        this._Start = start;
        this._Finish = finish;
    }

    public TryMeSession(){
    }

    /**
     * Only logs when LOG_TRY_ME_SESSIONS is enabled, and the time is first converted to local time
     * so start and finish use the same clock.
     */
    public static void startNewTryMeSession(){
        try{
            if(Prefs.getBoolean(PDec.LOG_TRY_ME_SESSIONS,false)){
                Calendar cal = Calendar.getInstance();
                cal = HelperUtils.CalendarToLocalTime(cal);
                long localmillis = cal.getTimeInMillis();

                TryMeSessionTable.addTryMeSession(new TryMeSession(Long.toString(localmillis),null));
            }
        }catch(Exception e){

        }
    }

    /**
     * timeElapsed is in seconds. Example: start 10000, now 25000, timeElapsed 10 gives diff 15000,
     * awaited 10000, drift 5000, which is at least 3000, so the finish becomes 10000 + 5000 =
     * 15000. A drift of 2999 or less deletes the session instead. A start that cannot be parsed
     * throws, and the catch swallows it.
     */
    public static void finishNewTryMeSession(long timeElapsed){
        try{
            TryMeSession lastTrySession = TryMeSessionTable.getLastTryMeSession();
            if(lastTrySession!=null){
                Calendar cal = Calendar.getInstance();
                cal = HelperUtils.CalendarToLocalTime(cal);
                long localmillis = cal.getTimeInMillis();
                long diffMillis = localmillis - Long.parseLong(lastTrySession._Start);
                long awaitedMillis = timeElapsed * 1000;
                long timeDriftMillis = diffMillis - awaitedMillis;
                if(timeDriftMillis>=3000) {
                    long sessionTimeMillis = Long.parseLong(lastTrySession._Start) + timeDriftMillis;
                    lastTrySession._Finish = Long.toString(sessionTimeMillis);
                    TryMeSessionTable.updateTryMeSession(lastTrySession);
                }else{
                    TryMeSessionTable.deleteTryMeSession(lastTrySession);
                }
            }

        }catch(Exception e){

        }
    }
}
