package application.classlib;

import java.util.ArrayList;

/**
 * A butler's pending operations for one device.
 */
public class AllPmBos {
    public String _deviceID;
    public String _branchID;
    public ArrayList<PmButlerOperation> _MyOperations;
}
