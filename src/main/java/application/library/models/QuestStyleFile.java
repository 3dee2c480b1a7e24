/*
 * Describes one asset file of the questionnaire style, stored at the app files directory +
 * StorageHelper.QuestStylePath + name.
 */
package application.library.models;

import application.helpers.StorageHelper;
import application.productmedev.MyApplication;

public class QuestStyleFile {

    public String _Name, _Path, _Hash;

    public QuestStyleFile(String Name, String Path, String Hash) {
        this._Name = Name;
        this._Path = Path;
        this._Hash = Hash;
    }

    public String getName() {
        return this._Name;
    }

    /**
     * Files match by name only, so a replaced file with a new hash still compares equal.
     */
    public boolean compare(QuestStyleFile file) {
        return this._Name.equals(file._Name);
    }

    public String getFilePath() {
        return MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + StorageHelper.QuestStylePath + this.getName();
    }
}
