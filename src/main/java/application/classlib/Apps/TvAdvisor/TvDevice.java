/*
 * Plain data for one TV screen: its identity, pixel dimensions, size and overlay settings.
 */
package application.classlib.Apps.TvAdvisor;

public class TvDevice {
    public String ID;
    public String Code;
    public String Description;
    public int ScreenWidth;
    public int ScreenHeight;
    public int ScreenSize;
    public String OvPath;
    public String OvTransparency;
    public Long OverlayMaxChangeTimestamp;
}
