/*
 * Static persistence calls for quest style files. Insert, update, delete and deleteAll forward the
 * entity to the quest style file DAO of the PmDatabase instance for the application context.
 * getAll copies the DAO's list into a new ArrayList, or returns an empty list when the DAO gives
 * null, so the result is never null.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.QuestStyleFile;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class QuestStyleFileRepository {

    public static void insert(QuestStyleFile questStyleFile) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).questStyleFileDao().insert(questStyleFile);
    }

    public static void update(QuestStyleFile questStyleFile) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).questStyleFileDao().update(questStyleFile);
    }

    public static void delete(QuestStyleFile questStyleFile) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).questStyleFileDao().delete(questStyleFile);
    }

    public static void deleteAll() {
        PmDatabase.getInstance(MyApplication.getAppCntx()).questStyleFileDao().deleteAll();
    }

    public static ArrayList<QuestStyleFile> getAll() {
        List<QuestStyleFile> list = PmDatabase.getInstance(MyApplication.getAppCntx()).questStyleFileDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
}
