package application.classlib.Apps.PickUp;

import java.util.ArrayList;

/**
 * PickUp app settings, parsed from the app's JSON.
 */
public class PickUp {
    public String PairMeID;
    public boolean IsPlayer;
    public boolean VideoOnlyMode;
    public ArrayList<PickUpDevice> Devices;

    public ArrayList<PickUpDevice> getDevices() {
        return Devices;
    }
}
