/*
 * Models an app packet: its IDs, template data, the packet JSON wrapped as a JavaScript
 * assignment, a button icon, and three categorized file lists. loadAllFilesWithCategory merges the
 * three lists into AllFiles, tagging each file with its category and prefixing its local path with
 * StorageHelper.root. fillFileLists does the reverse and splits AllFiles back by category.
 * getStartPage picks a remote or local template index URI from UiID and the PLAYME_MODE
 * preference.
 */
package application.library.models;

import application.helpers.AppsHelper;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.helpers.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;

public class PmApp {

    /**
     * Private IDs are stored raw; their getters normalize them with PmHelper.toLowerCaseOrNull.
     */
    private String PacketID, PacketSecID, CampaignID, TemplateID;
    public String Name, PacketName;
    public int Type;
    public String AppPacketJson, TemplateName;
    public boolean isGlobalTemplate;
    public int UiID; // 1 für PLAY.ME
    public int No;

    public PmAppButtonIcon ButtonIcon;
    /**
     * AllFiles holds the union built by loadAllFilesWithCategory and is the only source
     * fillFileLists reads.
     */
    public ArrayList<PmAppFile> AppTemplateFiles, AppPacketFiles, AppPacketObjects, AllFiles;

    /**
     * Tag strings stored in PmAppFile.Category, recording which of the three lists a file belongs
     * to.
     */
    public enum CATEGORY {
        APP_TEMPLATE_FILES("APP_TEMPLATE_FILES"), APP_PACKET_FILES("APP_PACKET_FILES"), APP_PACKET_OBJECTS("APP_PACKET_OBJECTS");

        private final String value;

        private CATEGORY(String value) {
            this.value = value;
        }

        public String get() {
            return value;
        }
    }

    public PmApp(String PacketID, String PacketSecID, String CampaignID, String Name, String PacketName,
                 int Type, String AppPacketJson, String TemplateName, String TemplateID, boolean isGlobalTemplate, int UiID, int No) {
        this.PacketID = PacketID;
        this.PacketSecID = PacketSecID;
        this.CampaignID = CampaignID;
        this.Name = Name;
        this.PacketName = PacketName;
        this.Type = Type;
        this.AppPacketJson = AppPacketJson;
        this.TemplateName = TemplateName;
        this.TemplateID = TemplateID;
        this.isGlobalTemplate = isGlobalTemplate;
        this.UiID = UiID;
        this.No = No;
    }

    /**
     * UiID values 1, 4 and 5 select these UI kinds; getStartPage also branches on 1.
     */
    public boolean isPlayMe() {
        return this.UiID == 1;
    }
    public boolean isTvAdvisor() {
        return this.UiID == 4;
    }
    public boolean isPickUp() {
        return this.UiID == 5;
    }

    public String getRawJson() {
        // Removes the prefix var appJsonString=" and the last two characters, then undoes
        // JavaScript escapes. For example, var appJsonString="{\"a\":1}"; becomes {"a":1}.
        String card = this.AppPacketJson.replace("var appJsonString=\"", "");
        card = StringEscapeUtils.unescapeJavaScript(card.substring(0, card.length() - 2));
        return card;
    }

    /**
     * @return the PacketID
     */
    public String getPacketID() {
        return PmHelper.toLowerCaseOrNull(PacketID);
    }

    /**
     * @return the PacketSecID
     */
    public String getPacketSecID() {
        return PmHelper.toLowerCaseOrNull(PacketSecID);
    }

    /**
     * @return the CampaignID
     */
    public String getCampaignID() {
        return PmHelper.toLowerCaseOrNull(CampaignID);
    }


    /**
     * @return the TemplateID
     */
    public String getTemplateID() {
        return PmHelper.toLowerCaseOrNull(TemplateID);
    }

    public PmAppFile getLogo() {
        // Returns the first packet object whose _Type is "LOGO_ICON", or null if there is none or
        // the list is unset.
        if (this.AppPacketObjects != null) {
            for(PmAppFile appFile: this.AppPacketObjects){
                if (appFile._Type.equals("LOGO_ICON")) return appFile;
            }
        }
        return null;
    }

    public String getButtonIconPath() {
        // ButtonIcon must be assigned before this is called; the path is the packet data path
        // followed by the icon's name.
        return AppsHelper.getMyDataAppPacketPath(this) + this.ButtonIcon._Name;
    }

    public String getStartPage() {
        if (this.UiID == 1) {
            if (!Prefs.getString(PDec.PLAYME_MODE, "j").equals("b") && !Prefs.getString(PDec.PLAYME_MODE, "j").equals("x")) {
                return "http://play.me/" + AppsHelper.AppTemplateFiles + "/index.html";
            } else {
                return "file://" + new File(AppsHelper.getMyDataAppPacketPath(this) + AppsHelper.AppTemplateFiles + "/index.html").getAbsolutePath();
            }
        } else {
            return "file://" + new File(AppsHelper.getMyDataAppPacketPath(this) + AppsHelper.AppTemplateFiles + "/index.html").getAbsolutePath();
        }
    }


    public void loadAllFilesWithCategory() {
        // AllFiles is rebuilt on each call, in the order template files, packet objects, packet
        // files.
        this.AllFiles = new ArrayList<>();

        if (this.AppTemplateFiles != null) {
            for (PmAppFile file : this.AppTemplateFiles) {
                // Mutates the shared PmAppFile in place, so a second call prefixes root again:
                // "/a" becomes root + "/a", then root + root + "/a".
                file._LocalPath = StorageHelper.root + file._LocalPath;
                file.Category = CATEGORY.APP_TEMPLATE_FILES.get();
                this.AllFiles.add(file);
            }
        }
        if (this.AppPacketObjects != null) {
            for (PmAppFile file : this.AppPacketObjects) {
                file._LocalPath = StorageHelper.root + file._LocalPath;
                file.Category = CATEGORY.APP_PACKET_OBJECTS.get();
                this.AllFiles.add(file);
            }
        }
        if (this.AppPacketFiles != null) {
            for (PmAppFile file : this.AppPacketFiles) {
                file._LocalPath = StorageHelper.root + file._LocalPath;
                file.Category = CATEGORY.APP_PACKET_FILES.get();
                this.AllFiles.add(file);
            }
        }
    }

    public void fillFileLists() {
        // All three lists are reset first, so a null or empty AllFiles leaves them empty rather
        // than null. A file whose Category matches none of the three tags lands in no list.
        this.AppTemplateFiles = new ArrayList<>();
        this.AppPacketFiles = new ArrayList<>();
        this.AppPacketObjects = new ArrayList<>();

        if (this.AllFiles != null && !this.AllFiles.isEmpty()) {
            this.AppTemplateFiles = this.AllFiles.stream().filter(x -> x.Category.equals(CATEGORY.APP_TEMPLATE_FILES.get())).collect(Collectors.toCollection(ArrayList::new));
            this.AppPacketFiles = this.AllFiles.stream().filter(x -> x.Category.equals(CATEGORY.APP_PACKET_FILES.get())).collect(Collectors.toCollection(ArrayList::new));
            this.AppPacketObjects = this.AllFiles.stream().filter(x -> x.Category.equals(CATEGORY.APP_PACKET_OBJECTS.get())).collect(Collectors.toCollection(ArrayList::new));
        }
    }

    /**
     * Apps match on normalized packet ID alone.
     */
    public boolean compare(PmApp app) {
        return this.getPacketID().equals(app.getPacketID());
    }
}
