package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.Question;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to question rows through the shared PmDatabase instance built from the application
 * context.
 */
public class QuestionRepository {

    public static void insert(Question question) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).questionDao().insert(question);
    }

    /**
     * Never returns null. A null DAO result becomes an empty list, and any other result is copied
     * into a new ArrayList the caller may change.
     */
    public static ArrayList<Question> getByQuestionnaire(String questionnaireId) {
        List<Question> list = PmDatabase.getInstance(MyApplication.getAppCntx()).questionDao().getByQuestionnaire(questionnaireId);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static ArrayList<Question> getAll() {
        List<Question> list = PmDatabase.getInstance(MyApplication.getAppCntx()).questionDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static void delete(Question question) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).questionDao().delete(question);
    }
}
