package application.classlib;

/**
 * An answered questionnaire of an old-schema content, also as the web view reports it.
 */
public class Questionnaire {
    public String _ID;
    public String _AnswerID;
}
