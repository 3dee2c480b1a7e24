package application.showme;

import application.classlib.QuestResult;
import application.classlib.QuestResultJson;
import application.classlib.Questionnaire;
import application.classlib.db.QuestResultTable;
import application.productmedev.MyApplication;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class AskMeShowMe {

    /**
     * Turns a JSON array of questionnaires into one QuestResult per entry. Each result gets a
     * fresh UUID, the current user's branch, the device id and the local save time.
     */
    public static void updateAskMeResult(String questionnariesData) {
        try {
            Gson gson = new Gson();

            ArrayList<Questionnaire> questionnaries = gson.fromJson(questionnariesData, new TypeToken<ArrayList<Questionnaire>>(){}.getType());

            QuestResultJson questResultJson = new QuestResultJson();

            for (Questionnaire quest : questionnaries) {

                QuestResult questResult = new QuestResult();

                questResult._ID = UUID.randomUUID().toString();

                questResult._QuestionnarieID = quest._ID;

                questResult._AnswerID = quest._AnswerID;

                questResult._BranchID = MyApplication.getPmUser()._BranchID;

                questResult._DeviceID = MyApplication.getDevice()._ID;

                questResult._FreeComment = "";

                // The date fields record when the result is saved, not when the answer was given.
                Calendar calendar = Calendar.getInstance();
                questResult._Year = String.valueOf(calendar.get(Calendar.YEAR));

                questResult._Month = String.valueOf(calendar.get(Calendar.MONTH) + 1); //month start from 0 , 0 = January

                questResult._Day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

                questResult._Hours = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));

                // Gender and age are always stored as "Unrecognized".
                questResult._Gender = "Unrecognized";

                questResult._Age = "Unrecognized";

                questResultJson._QuestResults.add(questResult);
            }

            // Everything is written in one call after the loop. Any exception, including null
            // input, stores nothing at all.
            QuestResultTable.addQuestResultList(questResultJson._QuestResults);
        } catch (Exception ex) {

        }
    }

}
