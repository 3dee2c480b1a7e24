package application.helpers;

import application.classlib.PmButlerOperation;

import java.util.Comparator;

/**
 * Orders butler operations by their numeric _Timestamp, oldest first, so they run in the order
 * they were issued. A missing or non-numeric timestamp counts as 0.
 */
public class OperationsComparator implements Comparator<PmButlerOperation> {

    @Override
    public int compare(PmButlerOperation o1, PmButlerOperation o2) {
        return Long.compare(millis(o1._Timestamp), millis(o2._Timestamp));
    }

    private static long millis(String timestamp) {
        try {
            return Long.parseLong(timestamp.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
