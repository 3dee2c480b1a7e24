/*
 * Holds a synchronisation reply: the data payload, the previous device data and a schema version
 * number.
 */
package RalvoNor;

import application.classlib.DeviceData;
import application.library.Data;

public class SynchronizeResponse {
    public Data data;
    public DeviceData oldDeviceData;
    public int SchemaVersion;

}
