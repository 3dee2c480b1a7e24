/*
 * Static insert, update, delete, deleteAll and getAll calls for button icons, each forwarded to
 * the button icon DAO of the PmDatabase instance for the application context. getAll copies the
 * DAO's list into a new ArrayList, or returns an empty one when the DAO gives null, so callers may
 * change the result freely.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.ButtonIcon;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class ButtonIconRepository {

    public static void insert(ButtonIcon buttonIcon) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).buttonIconDao().insert(buttonIcon);
    }

    public static void update(ButtonIcon buttonIcon) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).buttonIconDao().update(buttonIcon);
    }

    public static void delete(ButtonIcon buttonIcon) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).buttonIconDao().delete(buttonIcon);
    }

    public static void deleteAll() {
        PmDatabase.getInstance(MyApplication.getAppCntx()).buttonIconDao().deleteAll();
    }

    public static ArrayList<ButtonIcon> getAll() {
        List<ButtonIcon> list = PmDatabase.getInstance(MyApplication.getAppCntx()).buttonIconDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
}
