/*
 * Holds one question's id, questionnaire id, text and language, and loads every stored question
 * through the database's question DAO; both ids are returned through PmHelper.toLowerCaseOrNull
 * rather than as stored.
 */
package application.library.models;

import application.helpers.PmHelper;
import application.library.PmDatabase;
import application.productmedev.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Question implements Serializable {
    private String _ID;
    private String _QuestionnaireID;
    public String _Question;
    public String _Language;

    public Question(){}

    public Question(String ID, String QuestionnaireID, String Question, String Language) {
        this._ID = ID;
        this._QuestionnaireID = QuestionnaireID;
        this._Question = Question;
        this._Language = Language;
    }

    public static ArrayList<Question> getAll() {
        List<Question> list = PmDatabase.getInstance(MyApplication.getAppCntx()).questionDao().getAll();
        // A null DAO result becomes an empty list, so callers never receive null.
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    /**
     * @return the _ID
     */
    public String get_ID() {
        // Setters store the raw value, so a getter can return something other than what was set.
        return PmHelper.toLowerCaseOrNull(_ID);
    }

    public void set_ID(String _ID) {
        this._ID = _ID;
    }

    /**
     * @param set_QuestionnaireID the _QuestionnaireID to set
     */
    public void set_QuestionnaireID(String set_QuestionnaireID) {
        this._QuestionnaireID = set_QuestionnaireID;
    }
    public String get_QuestionnaireID() {
        return PmHelper.toLowerCaseOrNull(_QuestionnaireID);
    }

    public boolean compare(Question question) {
        // Both sides go through get_ID, so the comparison uses normalized ids; a null argument
        // throws NullPointerException.
        return this.get_ID().equals(question.get_ID());
    }
}
