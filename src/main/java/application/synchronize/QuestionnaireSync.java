/*
 * Saves the questionnaire linked to a playlist item by writing its questions, then its answers,
 * then the questionnaire, and returns whether that succeeded; failures are reported through the
 * callback.
 */
package application.synchronize;

import application.library.models.Answer;
import application.library.models.PlaylistItem;
import application.library.models.Question;
import application.library.models.Questionnaire;
import application.library.repositories.AnswerRepository;
import application.library.repositories.QuestionRepository;
import application.library.repositories.QuestionnaireRepository;

import java.util.ArrayList;

public class QuestionnaireSync
{
    public static boolean synchronize(PlaylistItem playlistItem, ArrayList<Questionnaire> questionnaires, SynchronizeCallback syncCallback)
    {
        boolean isSuccess = true;
        try
        {
            // Matches the questionnaire ID against the item's foreign ID by exact equality and
            // takes the first hit, so any later duplicates are ignored.
            Questionnaire questionnaire = questionnaires.stream().filter(x -> x.get_ID().equals(playlistItem.getForeignItemID())).findFirst().orElse(null);
            if (questionnaire != null)
            {
                for (Question q : questionnaire._Questions)
                {
                    QuestionRepository.insert(q);
                }
                for (Answer a : questionnaire._Answers)
                {
                    AnswerRepository.insert(a);
                }
                QuestionnaireRepository.insert(questionnaire);
            }
            else
            {
                isSuccess = false;
                // For item ID 5 with foreign ID 12 the message reads 5_12-quest not found, and no
                // exception is passed.
                syncCallback.onSyncFailed("QuestionnaireSync.synchronize", playlistItem.getID() + "_" + playlistItem.getForeignItemID() + "-quest not found", null);
            }
        }
        catch (Exception ex)
        {
            isSuccess = false;
            // A null list or a failure in any insert ends up here; no rollback of inserts already
            // done is attempted in this method.
            syncCallback.onSyncFailed("QuestionnaireSync.synchronize", playlistItem.getID() + "_" + playlistItem.getForeignItemID(), ex);
        }
        return isSuccess;
    }
}
