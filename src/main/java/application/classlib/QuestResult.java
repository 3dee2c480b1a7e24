package application.classlib;

/**
 * One questionnaire answer as stored in the QuestResult table and sent to the server.
 */
public class QuestResult {

    public String _ID, _QuestionnarieID, _AnswerID, _BranchID, _DeviceID, _FreeComment;
    public String _Year, _Month, _Day, _Hours, _Minutes, _Seconds, _Gender, _Age;

    public QuestResult() {
    }
}
