package application.overlay;

/**
 * One html overlay to render (request) or its rendered image to download (reply). Width and Height are pixels.
 */
public class DeviceOverlayFile {
    public String ContentName;
    public String CampaigID;
    public String Path;
    public String HtmlStartPage;
    public String Width;
    public String Height;
}
