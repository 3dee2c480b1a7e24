/*
 * Static persistence calls for the button icons of PmApps. Insert and delete forward the entity to
 * the DAO of the PmDatabase instance for the application context. getAll copies the DAO's list
 * into a new ArrayList, or returns an empty list when the DAO gives null.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.PmAppButtonIcon;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class PmAppButtonIconRepository {

    public static void insert(PmAppButtonIcon buttonIcon) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppButtonIconDao().insert(buttonIcon);
    }

    public static void delete(PmAppButtonIcon buttonIcon) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppButtonIconDao().delete(buttonIcon);
    }

    public static ArrayList<PmAppButtonIcon> getAll() {
        List<PmAppButtonIcon> list = PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppButtonIconDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
}
