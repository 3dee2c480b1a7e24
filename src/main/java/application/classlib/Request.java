package application.classlib;

/**
 * A device's request to a butler.
 */
public class Request {
    public String _Message;
    public String _deviceID;
}
