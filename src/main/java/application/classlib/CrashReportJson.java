package application.classlib;

import java.util.ArrayList;

/**
 * The crash reports sent with the interval data.
 */
public class CrashReportJson {

    public ArrayList<CrashReport> _CrashReports = new ArrayList<>();
}
