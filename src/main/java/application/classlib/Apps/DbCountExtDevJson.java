package application.classlib.Apps;

import java.util.ArrayList;

/**
 * The external-device counts sent with the interval data.
 */
public class DbCountExtDevJson {

    public ArrayList<DbCountExtDev> _DbCountExtDevList = new ArrayList<>();
}
