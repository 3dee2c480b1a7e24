/*
 * Contract for storing, changing, clearing and reading Questionnaire records, including lookup of
 * the questionnaires that belong to one campaign.
 */
package application.library.daos;

import application.library.models.Questionnaire;

import java.util.List;

public interface QuestionnaireDao {
    void insert(Questionnaire survey);

    void delete(Questionnaire survey);

    void update(Questionnaire survey);

    void deleteAll();

    List<Questionnaire> getAll();

    List<Questionnaire> getByCampaign(String campaignID);
}
