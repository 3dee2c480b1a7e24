/*
 * Wrapper for a list of questionnaires. The list is created empty so callers can add to it at
 * once.
 */
package application.library.models;

import java.util.ArrayList;

public class QuestionnaireJson {
    public ArrayList<Questionnaire> _Questionnaires;
    public QuestionnaireJson() {
        _Questionnaires = new ArrayList<>();
    }
}
