package application.classlib;

import java.util.ArrayList;

/**
 * The counts sent with the interval data.
 */
public class DbCountJson {

    public ArrayList<DbCount> _DbCountList = new ArrayList<>();
}
