package application.classlib.Apps.PickUp;

import java.util.ArrayList;

/**
 * A product that can be picked up (or a PairMe button, when BtnCode is set), with its media items.
 */
public class PickUpDevice {
    public String ID;
    public String BtnCode;
    public ArrayList<PickUpDeviceItem> Items;
}
