package application.classlib;

/**
 * One opening period, start and finish as "HH/mm" ("23/59" = end of day).
 */
public class StoreHoursTime {
    public String _Start;
    public String _Finish;
}
