package application.classlib;

/**
 * One row of the UserCount table: the number of counts in the hour bucket _TimestampL (local-time
 * millis as text).
 */
public class DbCount {

    public String _TimestampL;
    public int _CountSum;

    public DbCount() {
    }

    public DbCount(String timestampL, int countSum) {
        this._TimestampL = timestampL;
        this._CountSum = countSum;
    }
}
