/*
 * Room entity holding a campaign's overlay settings: content, colours, sizes, movement, timing and
 * corners. Campaign.loadMyData loads it through CntOverlayRepository by campaign ID. Every column
 * is a public field except the two IDs, which are read lowercased.
 */
package application.library.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import application.helpers.PmHelper;
import application.library.PmDatabase;

import java.util.ArrayList;

@Entity(tableName = PmDatabase.CAMPAIGN_OVERLAY_TABLE)
public class CntOverlay {

    /**
     * Each overlay kind carries a fixed integer returned by getValue. The Type column itself is a
     * String.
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

    @PrimaryKey
    @NonNull
    private String ID;
    private String CampaignID;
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
    /**
     * Percentages, transparency and corners are stored as strings, and their format is not checked
     * here.
     */
    public String DisplayPercentageWidth;
    public String DisplayPercentageHeight;
    public String HtmlStartPage;
    /**
     * Intervals and movement limits are stored as given, with no units or bounds enforced here.
     */
    public long OverlayInterval;
    public long CornerChangeInterval;
    public int Distance;
    public int MaxXMove;
    public int MaxYMove;
    public String Transparency;
    public String Corners;

    /**
     * IDs are kept as given and lowercased on read.
     */
    public String getID() {
        return PmHelper.toLowerCaseOrNull(ID);
    }
    public String getCampaignID() {
        return PmHelper.toLowerCaseOrNull(CampaignID);
    }
    /**
     * The parameter order differs from the field order. For example, DisplayPercentageHeight comes
     * before DisplayPercentageWidth, so callers must follow this signature rather than the field
     * layout.
     */
    public CntOverlay(String ID, String CampaignID,
                      String ContentName, String Name, String Hash, String ChangeTimestamp,
                      String Type, String Path,
                      long OverlayInterval, long CornerChangeInterval,
                      String DisplayPercentageHeight, String DisplayPercentageWidth,
                      int Distance, int MaxXMove, int MaxYMove,
                      String HtmlStartPage, String Transparency, String Corners, String bgColor,
                      String display, String layer, String filePath,
                      int screenWidth, int screenHeight, int imgWidth, int imgHeight) {
        this.ID = ID;
        this.CampaignID = CampaignID;
        this.ContentName = ContentName;
        this.bgColor = bgColor;
        this.display = display;
        this.layer = layer;
        this.filePath = filePath;

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;

        this.Name = Name;
        this.Hash = Hash;
        this.ChangeTimestamp = ChangeTimestamp;
        this.Type = Type;
        this.Path = Path;
        this.DisplayPercentageWidth = DisplayPercentageWidth;
        this.DisplayPercentageHeight = DisplayPercentageHeight;
        this.HtmlStartPage = HtmlStartPage;
        this.OverlayInterval = OverlayInterval;
        this.CornerChangeInterval = CornerChangeInterval;
        this.Distance = Distance;
        this.MaxXMove = MaxXMove;
        this.MaxYMove = MaxYMove;
        this.Transparency = Transparency;
        this.Corners = Corners;
    }

    /**
     * Static, so Room does not map it to a column and all CntOverlay instances share one list. It
     * starts as null.
     */
    public static ArrayList<Integer> availableCorners;

    /**
     * Compares lowercased IDs only, so two overlays with the same ID but different settings count
     * as equal.
     */
    public boolean compare(CntOverlay campElm) {
        return this.getID().equals(campElm.getID());
    }

}
