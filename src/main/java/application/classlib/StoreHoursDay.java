package application.classlib;

import java.util.ArrayList;

/**
 * Opening periods of one weekday; _Day follows Calendar.DAY_OF_WEEK (1 = Sunday ... 7 = Saturday).
 */
public class StoreHoursDay {
    public int _Day;
    public ArrayList<StoreHoursTime> _Times = new ArrayList<>();
}
