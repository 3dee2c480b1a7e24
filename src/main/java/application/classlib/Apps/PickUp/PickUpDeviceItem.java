package application.classlib.Apps.PickUp;

/**
 * A media item shown for a pick-up device; Name is the file name in the device's data folder.
 */
public class PickUpDeviceItem {
    public String Name;
}
