/*
 * Reply holding the branch's devices and paired devices, filled by Gson. Either list is null when
 * its key is absent.
 */
package RalvoNor;

import application.classlib.Device;
import application.classlib.PairedDevice;

import java.util.ArrayList;

public class GetDevicesWithDetailsResponse {
    public ArrayList<Device> _Devices;
    public ArrayList<PairedDevice> _PairedDevices;
}
