/*
 * Carries one overlay's settings as public fields that callers read and write directly. An
 * instance is filled from the Room model of the same simple name through the copying constructor,
 * or from another instance through setOverlay. Both assign the same 24 fields one by one, so the
 * two must change together. OverlayType ties each overlay kind to a fixed int code, and allCorners
 * turns the free-text Corners setting into an ordered list of corner ids without repeats.
 */
package application.overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay that OverlayController runs: an old-schema overlay (DeviceData._Overlays, a CntOverlayTable row)
 * or one built from the Room overlay of a campaign. Type is an OverlayType value as text.
 */
public class CntOverlay {

    /**
     * Codes are set explicitly: 0 for Image, 1 for Html and 2 for DefaultLabel, and getValue
     * returns them. Reordering the constants would not change these codes.
     */
    public enum OverlayType {

        Image(0),
        Html(1),
        DefaultLabel(2);

        private final int value;

        OverlayType(final int newValue) {
            value = newValue;
        }
        public int getValue() { return value; }
    }

    public String ContentName;
    public String bgColor;
    public String display;
    public String layer;
    public String filePath;

    public int screenWidth;
    public int screenHeight;
    public int imgWidth;
    public int imgHeight;

    public String Name;
    public String Hash;
    public String ChangeTimestamp;
    public String Type;
    public String Path;
    public String DisplayPercentageWidth;
    public String DisplayPercentageHeight;
    public String HtmlStartPage;
    public long OverlayInterval;
    public long CornerChangeInterval;
    public int Distance;
    public int MaxXMove;
    public int MaxYMove;
    public String Transparency;
    /**
     * The corners (OverlayCorners.UL..DR) the overlay may visit, e.g. "0,3"; empty means all four.
     */
    public String Corners;

    public CntOverlay() {
    }

    /**
     * The parameter type is fully qualified because the Room model has the same simple name as
     * this class. A field added to either class needs its own line here and in setOverlay.
     */
    public CntOverlay(application.library.models.CntOverlay o) {
        ContentName = o.ContentName;
        bgColor = o.bgColor;
        display = o.display;
        layer = o.layer;
        filePath = o.filePath;
        screenWidth = o.screenWidth;
        screenHeight = o.screenHeight;
        imgWidth = o.imgWidth;
        imgHeight = o.imgHeight;
        Name = o.Name;
        Hash = o.Hash;
        ChangeTimestamp = o.ChangeTimestamp;
        Type = o.Type;
        Path = o.Path;
        DisplayPercentageWidth = o.DisplayPercentageWidth;
        DisplayPercentageHeight = o.DisplayPercentageHeight;
        HtmlStartPage = o.HtmlStartPage;
        OverlayInterval = o.OverlayInterval;
        CornerChangeInterval = o.CornerChangeInterval;
        Distance = o.Distance;
        MaxXMove = o.MaxXMove;
        MaxYMove = o.MaxYMove;
        Transparency = o.Transparency;
        Corners = o.Corners;
    }

    /**
     * Takes over every value of o.
     */
    public void setOverlay(CntOverlay o) {
        // Assigns the same fields in the same order as the constructor. A field missing here would
        // keep this instance's previous value after the call.
        ContentName = o.ContentName;
        bgColor = o.bgColor;
        display = o.display;
        layer = o.layer;
        filePath = o.filePath;
        screenWidth = o.screenWidth;
        screenHeight = o.screenHeight;
        imgWidth = o.imgWidth;
        imgHeight = o.imgHeight;
        Name = o.Name;
        Hash = o.Hash;
        ChangeTimestamp = o.ChangeTimestamp;
        Type = o.Type;
        Path = o.Path;
        DisplayPercentageWidth = o.DisplayPercentageWidth;
        DisplayPercentageHeight = o.DisplayPercentageHeight;
        HtmlStartPage = o.HtmlStartPage;
        OverlayInterval = o.OverlayInterval;
        CornerChangeInterval = o.CornerChangeInterval;
        Distance = o.Distance;
        MaxXMove = o.MaxXMove;
        MaxYMove = o.MaxYMove;
        Transparency = o.Transparency;
        Corners = o.Corners;
    }

    /**
     * The corner ids found in Corners, in their order; all four when it names none.
     */
    public List<Integer> allCorners() {
        List<Integer> corners = new ArrayList<>();
        if (Corners != null) {
            // Splits on runs of non-digits, so any separator works: "0,3" gives "0" and "3". A
            // leading separator, as in ";1", yields an empty first piece that the next check
            // skips.
            for (String s : Corners.split("\\D+")) {
                if (!s.isEmpty()) {
                    int c = Integer.parseInt(s);
                    // Ids outside UL..DR are dropped, and a repeated id is kept once at its first
                    // position, so "3,0,3" gives [3, 0] when both are valid ids.
                    if (c >= OverlayCorners.UL && c <= OverlayCorners.DR && !corners.contains(c))
                        corners.add(c);
                }
            }
        }
        // Also reached when Corners is null or every id was dropped. The fallback lists the four
        // corners in the order UL, UR, DL, DR.
        if (corners.isEmpty()) {
            corners.add(OverlayCorners.UL);
            corners.add(OverlayCorners.UR);
            corners.add(OverlayCorners.DL);
            corners.add(OverlayCorners.DR);
        }
        return corners;
    }
}
