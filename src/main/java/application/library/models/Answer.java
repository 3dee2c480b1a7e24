/*
 * Room entity for one answer row, keyed by ID and linked to a questionnaire through its ID. The
 * constructor stores the IDs as given, while the setters and getters pass them through
 * PmHelper.toLowerCaseOrNull, so reads and comparisons see the normalized form.
 */
package application.library.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import application.helpers.PmHelper;
import application.library.PmDatabase;
import application.productmedev.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Entity(tableName = PmDatabase.ANSWER_TABLE)
public class Answer implements Serializable {

    @PrimaryKey
    @NonNull
    private String _ID;
    private String _QuestionnaireID;
    public String _Answer;
    public String _Language;

    public Answer(String ID, String QuestionnaireID, String Answer, String Language) {
        this._ID = ID;
        this._QuestionnaireID = QuestionnaireID;
        this._Answer = Answer;
        this._Language = Language;
    }

    public void set_ID(String _ID) {
        this._ID = PmHelper.toLowerCaseOrNull(_ID);
    }
    public void set_QuestionnaireID(String _QuestionnaireID) {
        this._QuestionnaireID = PmHelper.toLowerCaseOrNull(_QuestionnaireID);
    }

    public String get_ID() {
        return PmHelper.toLowerCaseOrNull(_ID);
    }
    public String get_QuestionnaireID() {
        return PmHelper.toLowerCaseOrNull(_QuestionnaireID);
    }

    /**
     * Reads every row through the DAO of the shared database instance. A null result becomes an
     * empty list, so callers can iterate without a null check.
     */
    public static ArrayList<Answer> getAll() {
        List<Answer> data = PmDatabase.getInstance(MyApplication.getAppCntx()).answerDao().getAll();
        return data != null ? new ArrayList<>(data) : new ArrayList<>();
    }

    /**
     * Matches on normalized IDs only; answer text and language play no part.
     */
    public boolean compare(Answer answer) {
        return get_ID().equals(answer.get_ID());
    }
}
