package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.Questionnaire;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to questionnaire rows through the shared PmDatabase instance built from the
 * application context.
 */
public class QuestionnaireRepository {

    public static void insert(Questionnaire questionnaire) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).questionnaireDao().insert(questionnaire);
    }

    /**
     * Never returns null. A null DAO result becomes an empty list, and any other result is copied
     * into a new ArrayList the caller may change.
     */
    public static ArrayList<Questionnaire> getByCampaign(String campaignId) {
        List<Questionnaire> list = PmDatabase.getInstance(MyApplication.getAppCntx()).questionnaireDao().getByCampaign(campaignId);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static ArrayList<Questionnaire> getAll() {
        List<Questionnaire> list = PmDatabase.getInstance(MyApplication.getAppCntx()).questionnaireDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static void delete(Questionnaire questionnaire) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).questionnaireDao().delete(questionnaire);
    }
}
