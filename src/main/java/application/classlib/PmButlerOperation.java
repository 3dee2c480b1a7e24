package application.classlib;

/**
 * An operation the back office asks the device to run (row of the ButlerOperations table), with
 * the timestamp of its last run as text.
 */
public class PmButlerOperation {

    public String _Operation, _Timestamp;

    public PmButlerOperation() {
    }

    public PmButlerOperation(String operation, String timestamp) {
        this._Operation = operation;
        this._Timestamp = timestamp;
    }
}
