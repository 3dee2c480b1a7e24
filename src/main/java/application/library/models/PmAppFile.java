/*
 * Describes one file or object entry of an app packet. Category records which PmApp list it
 * belongs to, and _LocalPath is resolved against the app's files directory. Identity is its name
 * plus hash.
 */
package application.library.models;

import application.helpers.PmHelper;
import application.productmedev.MyApplication;

public class PmAppFile {

    public boolean isFile;
    public String Category;
    private String _ID, _PacketID;
    /**
     * _LocalPath gains the StorageHelper.root prefix when PmApp.loadAllFilesWithCategory runs.
     */
    public String _Type, _Name, _Value, _LocalPath, _Hash;

    public PmAppFile(String ID, String PacketID, String Type, String Name, String Value, String LocalPath, String Hash, boolean isFile, String Category) {
        this._ID = ID;
        this._PacketID = PacketID;
        this._Type = Type;
        this._Name = Name;
        this._Value = Value;
        this._LocalPath = LocalPath;
        this._Hash = Hash;
        this.isFile = isFile;
        this.Category = Category;
    }

    public String getFilePath() {
        // No separator is inserted, so the leading separator must come from _LocalPath itself.
        return MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + this._LocalPath;
    }

    public boolean compare(PmAppFile file) {
        // Entries match by name and hash, ignoring IDs and Category, so the same content in
        // another packet compares equal.
        return this._Name.equals(file._Name) && this._Hash.equals(file._Hash);
    }

    /**
     * @return the _ID
     */
    public String get_ID() {
        return PmHelper.toLowerCaseOrNull(_ID);
    }

    /**
     * @return the _PacketID
     */
    public String get_PacketID() {
        return PmHelper.toLowerCaseOrNull(_PacketID);
    }
}
