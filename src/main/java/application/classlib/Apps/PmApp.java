/*
 * Describes one installed app packet and derives what other code needs from it. UiID gives the app
 * kind, and the packet gives the logo, button icon, start page and a configuration JSON that Gson
 * can parse. Paths come from AppsHelper.getAppPacketPath, so the icon and start-page lookups
 * resolve inside the same packet folder.
 */
package application.classlib.Apps;

import android.graphics.Bitmap;

import application.classlib.BitmapHelper;
import application.helpers.AppsHelper;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.library.models.PmAppButtonIcon;
import application.library.models.PmAppFile;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

public class PmApp {
    public String ID;
    public int UiID;
    public String PacketName;
    public String PacketID;
    public String AppPacketJson;
    public boolean isGlobalTemplate;
    public String TemplateID;
    public String TemplateName;
    public int No;
    public int Type;
    public String Name;
    public PmAppButtonIcon ButtonIcon;

    //----------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------Files

    public ArrayList<PmAppFile> AppTemplateFiles = new ArrayList<>();
    public ArrayList<PmAppFile> AppPacketFiles = new ArrayList<>();
    public ArrayList<PmAppFile> AppPacketObjects = new ArrayList<>();

    //----------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------Helpers

    public boolean isPlayMe() {
        return UiID == 1;
    }

    public boolean isTvAdvisor() {
        return UiID == 4;
    }

    public boolean isPickUp() {
        return UiID == 5;
    }

    public boolean isYamaha() {
        return UiID == 6;
    }

    /**
     * Returns the first packet object whose _Type is LOGO_ICON, or null when there is none or the
     * list is null.
     */
    public PmAppFile getLogo() {
        if (AppPacketObjects != null) {
            for (PmAppFile file : AppPacketObjects) {
                if (file._Type.equals("LOGO_ICON")) {
                    return file;
                }
            }
        }
        return null;
    }

    public String getButtonIconPath() {
        return AppsHelper.getAppPacketPath(this) + ButtonIcon._Name;
    }

    public Bitmap getButtonIconBitmap(int maxSize) {

        Bitmap icon = null;
        File iconFile = new File(getButtonIconPath());

        if (iconFile.exists()) {

            String iconFilePath = iconFile.getAbsolutePath();
            double dpIcon = 0.12;
            // The target edge is 12% of maxSize minus 20 pixels and is used for both width and
            // height: maxSize 1000 gives 1000*0.12-20 = 100. The method decodes only when the file
            // exists and returns null otherwise.
            double buttonMaxSize = maxSize * dpIcon - 20;
            int iconWidth = (int)Math.round(buttonMaxSize);
            int iconHeight = (int)Math.round(buttonMaxSize);
            icon = BitmapHelper.decodeSampledBitmapFromFile(iconFilePath, iconWidth, iconHeight);
        }

        return icon;
    }

    public String getStartPage() {
        String url;

        // PlayMe apps read the stored mode, which defaults to "j". Modes b and x load the packet's
        // local index.html, and any other mode loads index.html from a remote web address. Every
        // other app kind always uses the local copy.
        if (isPlayMe()) {

            String playMeMode = Prefs.getString(PDec.PLAYME_MODE, "j");

            if (playMeMode.equals("b") || playMeMode.equals("x")) {
                url = "file://" + new File(AppsHelper.getAppPacketPath(this) + AppsHelper.AppTemplateFiles + "/index.html")
                        .getAbsolutePath();
            } else {
                url = "http://webapp.example/" + AppsHelper.AppTemplateFiles + "/index.html";
            }
        } else {
            url = "file://" + new File(AppsHelper.getAppPacketPath(this) + AppsHelper.AppTemplateFiles + "/index.html")
                    .getAbsolutePath();
        }

        return url;
    }

    public String getRawJson() {

        String jsonResponse = AppPacketJson;

        // prepare json for GSON
        String appJsonString = "var appJsonString=\"";
        // AppPacketJson is stored as a JavaScript assignment. Removing the variable prefix,
        // dropping the last two characters and undoing JavaScript escapes leaves plain JSON for
        // Gson, as PickUpHelper.getActivePickUp expects.
        jsonResponse = jsonResponse.replace(appJsonString, ""); // remove js code for printing in website
        jsonResponse = StringEscapeUtils.unescapeJavaScript(jsonResponse.substring(0, jsonResponse.length() - 2));

        return jsonResponse;
    }

}
