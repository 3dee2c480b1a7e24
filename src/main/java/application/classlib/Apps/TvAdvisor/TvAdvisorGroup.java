package application.classlib.Apps.TvAdvisor;

import java.util.ArrayList;

/**
 * A TV group: the player device it belongs to, its screen size and its TV devices.
 */
public class TvAdvisorGroup {
    public String DeviceID;
    public String Description;
    public int ScreenWidth;
    public int ScreenHeight;
    public ArrayList<TvDevice> Devices;
}
