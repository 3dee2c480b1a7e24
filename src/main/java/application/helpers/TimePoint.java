package application.helpers;

/**
 * A store-hours boundary found by a nearest-time search: its time in millis (0 = none found) and
 * whether it is a start (StoreHoursHelper.TIME_TYPE_START) or a finish (TIME_TYPE_FINISH).
 */
public class TimePoint {
    public long nearestMillis = 0;
    public int nearestState = StoreHoursHelper.TIME_TYPE_START;

    public TimePoint() {
    }
}
