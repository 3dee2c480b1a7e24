/*
 * Describes the button icon of an app packet. Identity is the normalized ID, and the icon file
 * sits at StorageHelper.AppsPath + normalized packet ID + "/" + name.
 */
package application.library.models;

import application.helpers.PmHelper;
import application.helpers.StorageHelper;

import java.io.File;

public class PmAppButtonIcon {

    /**
     * Stored raw; both getters normalize through PmHelper.toLowerCaseOrNull.
     */
    private String ID, _PacketID;
    public String _Name, _Path, _Hash;

    public PmAppButtonIcon(String ID, String PacketID, String Name, String Path, String Hash) {
        this.ID = ID;
        this._PacketID = PacketID;
        this._Name = Name;
        this._Path = Path;
        this._Hash = Hash;
    }

    public boolean compare(PmAppButtonIcon buttonIcon) {
        return this.getID().equals(buttonIcon.getID());
    }


    /**
     * @return the ID
     */
    public String getID() {
        return PmHelper.toLowerCaseOrNull(ID);
    }

    /**
     * @return the _PacketID
     */
    public String get_PacketID() {
        return PmHelper.toLowerCaseOrNull(_PacketID);
    }

    public File getFile() {
        // Unlike PmAppFile and PlaylistItem, this path is not prefixed with the app's files
        // directory.
        return new File(StorageHelper.AppsPath + this.get_PacketID() + "/" + this._Name);
    }
}
