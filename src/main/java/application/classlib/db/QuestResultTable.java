/*
 * Queues questionnaire answers in the QuestResult table, one row per answer keyed by its _ID
 * string, with every column stored as TEXT. Answers are added one by one or as a list.
 * getQuestResultsToSend reads a batch, and GetQuestResultsInJson wraps that batch in a
 * QuestResultJson and serializes it with Gson. The batch can be removed with
 * deleteQuestResultsList, which deletes by the same _ID values, or the whole table can be cleared
 * with deleteAllQuestResults.
 */
package application.classlib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import application.classlib.QuestResult;
import application.classlib.QuestResultJson;

import com.google.gson.Gson;

import java.util.ArrayList;

public class QuestResultTable {

    // QuestResult table name
    private final static String TABLE_QUEST_RESULT = "QuestResult";

    // QuestResult table columns
    private final static String KEY_QUEST_BRANCH_ID = "_BranchID";
    private final static String KEY_QUEST_DEVICE_ID = "_DeviceID";
    private final static String KEY_ID = "_ID";                        // Primary Key
    private final static String KEY_QUESTIONNARIE_ID = "_QuestionnarieID";
    private final static String KEY_ANSWER_ID = "_AnswerID";
    private final static String KEY_FREE_COMMENT = "_FreeComment";
    private final static String KEY_YEAR = "_Year";
    private final static String KEY_MONTH = "_Month";
    private final static String KEY_DAY = "_Day";
    private final static String KEY_HOURS = "_Hours";
    private final static String KEY_MINUTES = "_Minutes";
    private final static String KEY_SECONDS = "_Seconds";
    private final static String KEY_GENDER = "_Gender";
    private final static String KEY_AGE = "_Age";

    // QuestResult table create statement
    final static String CREATE_QUEST_RESULT_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_QUEST_RESULT + "(" + KEY_ID + " TEXT PRIMARY KEY,"
            + KEY_QUESTIONNARIE_ID + " TEXT ,"
            + KEY_ANSWER_ID + " TEXT ,"
            + KEY_QUEST_BRANCH_ID + " TEXT ,"
            + KEY_QUEST_DEVICE_ID + " TEXT ,"
            + KEY_FREE_COMMENT + " TEXT ,"
            + KEY_YEAR + " TEXT ,"
            + KEY_MONTH + " TEXT ,"
            + KEY_DAY + " TEXT ,"
            + KEY_HOURS + " TEXT ,"
            + KEY_MINUTES + " TEXT ,"
            + KEY_SECONDS + " TEXT ,"
            + KEY_GENDER + " TEXT ,"
            + KEY_AGE + " TEXT" +
            ")";

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    public static void addQuestResult(QuestResult questResult) {
        // A duplicate _ID breaks the primary key, so SQLiteDatabase.insert returns -1 and the
        // earlier row is kept.
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        // The put order differs from the column order, but ContentValues is keyed by name, so the
        // order has no effect.
        values.put(KEY_ID, questResult._ID);
        values.put(KEY_AGE, questResult._Age);
        values.put(KEY_ANSWER_ID, questResult._AnswerID);
        values.put(KEY_QUEST_BRANCH_ID, questResult._BranchID);
        values.put(KEY_DAY, questResult._Day);
        values.put(KEY_QUEST_DEVICE_ID, questResult._DeviceID);
        values.put(KEY_FREE_COMMENT, questResult._FreeComment);
        values.put(KEY_GENDER, questResult._Gender);
        values.put(KEY_HOURS, questResult._Hours);
        values.put(KEY_MINUTES, questResult._Minutes);
        values.put(KEY_MONTH, questResult._Month);
        values.put(KEY_QUESTIONNARIE_ID, questResult._QuestionnarieID);
        values.put(KEY_SECONDS, questResult._Seconds);
        values.put(KEY_YEAR, questResult._Year);
        db.insert(TABLE_QUEST_RESULT, null, values);
    }

    public static void addQuestResultList(ArrayList<QuestResult> questResultList) {
        // Each element is inserted on its own, so a duplicate _ID drops only that element and the
        // rest are still stored.
        for (QuestResult questResult : questResultList) addQuestResult(questResult);
    }

    // Returns at most 50 results, ordered by ID
    public static ArrayList<QuestResult> getQuestResultsToSend() {
        ArrayList<QuestResult> questResultList = new ArrayList<QuestResult>();
        // Select the first 50 rows
        String selectQuery = "SELECT  * FROM " + TABLE_QUEST_RESULT +
                " ORDER BY " + KEY_ID + " ASC LIMIT 50";

        // ORDER BY on the TEXT _ID compares strings, so "10" sorts before "9" when choosing which
        // rows fill the batch.
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                QuestResult questResult = new QuestResult();
                // Indexes follow the CREATE statement order (_ID, _QuestionnarieID, _AnswerID,
                // _BranchID, _DeviceID and so on), not the put order in addQuestResult, because
                // SELECT * returns columns as declared.
                questResult._ID = cursor.getString(0);
                questResult._QuestionnarieID = cursor.getString(1);
                questResult._AnswerID = cursor.getString(2);
                questResult._BranchID = cursor.getString(3);
                questResult._DeviceID = cursor.getString(4);
                questResult._FreeComment = cursor.getString(5);
                questResult._Year = cursor.getString(6);
                questResult._Month = cursor.getString(7);
                questResult._Day = cursor.getString(8);
                questResult._Hours = cursor.getString(9);
                questResult._Minutes = cursor.getString(10);
                questResult._Seconds = cursor.getString(11);
                questResult._Gender = cursor.getString(12);
                questResult._Age = cursor.getString(13);
                questResultList.add(questResult);
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) cursor.close();
        return questResultList;
    }

    public static String GetQuestResultsInJson() {
        ArrayList<QuestResult> questResultList = getQuestResultsToSend();
        QuestResultJson questResultJson = new QuestResultJson();
        questResultJson._QuestResults = questResultList;
        // An empty table still produces JSON with an empty list, unlike GetProofOfPlayDataInJson,
        // which returns null.
        return new Gson().toJson(questResultJson);
    }

    /**
     * Deletes by _ID only; an unknown ID removes nothing.
     */
    public static void deleteQuestResult(QuestResult questResult) {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        db.delete(TABLE_QUEST_RESULT, KEY_ID + " = ?", new String[]{questResult._ID});
    }

    /**
     * Passing the list from getQuestResultsToSend removes exactly that batch, one statement per
     * element.
     */
    public static void deleteQuestResultsList(ArrayList<QuestResult> questResultList) {
        for (QuestResult questResult : questResultList) deleteQuestResult(questResult);
    }

    public static void deleteAllQuestResults() {
        SQLiteDatabase db = DatabaseHandler.getInstance().getWritableDatabase();
        // A null where clause deletes every row in a single statement, unlike the per-element
        // deletes of deleteQuestResultsList.
        db.delete(TABLE_QUEST_RESULT, null, null);
    }
}
