package application.classlib;

import java.util.ArrayList;

/**
 * The store-hours schedule as the server sends it (pref storeHoursSchedule): one entry per
 * weekday and the schedule version.
 */
public class StoreHoursJsonDb {
    public String _Version;
    public ArrayList<StoreHoursDay> _Days;
}
