package application.classlib;

import java.util.ArrayList;

/**
 * An operation a butler broadcasts to the listed devices of a branch.
 */
public class BoMessage {
    public String _branchID;
    public ArrayList<String> _SelectedDevices;
    public String _Message;
    public String _Timestamp;
}
