/*
 * Persistence calls for the quest style, forwarded to the quest style DAO of the PmDatabase
 * instance for the application context. update is an instance method, so it needs a
 * QuestStyleRepository object, while the other calls are static.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.QuestStyle;
import application.productmedev.MyApplication;

public class QuestStyleRepository {

    public static void insert(QuestStyle questStyle) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).questStyleDao().insert(questStyle);
    }

    public void update(QuestStyle questStyle) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).questStyleDao().update(questStyle);
    }

    public static void delete(QuestStyle questStyle) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).questStyleDao().delete(questStyle);
    }

    public static void deleteAll() {
        PmDatabase.getInstance(MyApplication.getAppCntx()).questStyleDao().deleteAll();
    }

    /**
     * Takes no key and returns the single style the DAO gives, which may be null.
     */
    public static QuestStyle get() {
        return PmDatabase.getInstance(MyApplication.getAppCntx()).questStyleDao().get();
    }

}
