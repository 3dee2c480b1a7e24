/*
 * Static access to stored answers. Each call gets the PmDatabase instance for the application
 * context and forwards to its answer DAO. Both list reads copy the DAO result into a new ArrayList
 * and turn a null result into an empty list, so these reads never return null.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.Answer;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class AnswerRepository {

    public static void insert(Answer answer) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).answerDao().insert(answer);
    }

    public static ArrayList<Answer> getByQuestionnaire(String questionnaireId) {
        List<Answer> list = PmDatabase.getInstance(MyApplication.getAppCntx()).answerDao().getByQuestionnaire(questionnaireId);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static ArrayList<Answer> getAll() {
        List<Answer> list = PmDatabase.getInstance(MyApplication.getAppCntx()).answerDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static void delete(Answer answer) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).answerDao().delete(answer);
    }
}
