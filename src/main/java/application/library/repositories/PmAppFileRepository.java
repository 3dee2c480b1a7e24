/*
 * Static persistence calls for the files of PmApps, forwarded to the file DAO of the PmDatabase
 * instance for the application context. Both reads return a new ArrayList, empty when the DAO
 * returns null.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.PmAppFile;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class PmAppFileRepository {

    public static void insert(PmAppFile file) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppFileDao().insert(file);
    }

    /**
     * Files are selected by app ID inside the DAO. PmAppRepository.get calls this with the app's
     * packet ID.
     */
    public static ArrayList<PmAppFile> getByPmApp(String pmAppId) {
        List<PmAppFile> list = PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppFileDao().getByPmApp(pmAppId);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static ArrayList<PmAppFile> getAll() {
        List<PmAppFile> list = PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppFileDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static void delete(PmAppFile file) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppFileDao().delete(file);
    }
}
