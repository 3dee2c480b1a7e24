/*
 * Serializable model of a questionnaire, with its name, number, question and answer lists and four
 * display flags held in public fields. The ID, campaign ID and answer ID are private and pass
 * through PmHelper.toLowerCaseOrNull on every read; the ID and answer ID also pass through it on
 * write. compare matches two questionnaires only by their normalized IDs.
 */
package application.library.models;

import application.helpers.PmHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class Questionnaire implements Serializable {

    public String _Name;
    public String _No;
    public ArrayList<Question> _Questions;
    public ArrayList<Answer> _Answers;
    public boolean  _HasFreeText;
    public boolean  _IsSmiley;
    public boolean  _IsThumb;
    public boolean  _IsRate;
    private String _ID;
    private String _AnswerID;
    private String _CampaignID;
    public Questionnaire() {
    }
    /**
     * The ID and campaign ID are stored exactly as passed here, without the helper; only the
     * getters apply it.
     */
    public Questionnaire(String id, String campaignID, String name, String no, boolean hasFreeText, boolean isSmiley, boolean isThumb, boolean isRate){
        _ID = id;
        _CampaignID = campaignID;
        _Name = name;
        _No = no;
        _HasFreeText = hasFreeText;
        _IsSmiley =isSmiley;
        _IsThumb =isThumb;
        _IsRate =isRate;
    }
    public String get_ID() {
        return PmHelper.toLowerCaseOrNull(_ID);
    }
    public String get_CampaignID() {
        return PmHelper.toLowerCaseOrNull(_CampaignID);
    }
    public void set_ID(String _ID) {
        this._ID = PmHelper.toLowerCaseOrNull(_ID);
    }
    public void set_AnswerID(String _AnswerID) {
        this._AnswerID = PmHelper.toLowerCaseOrNull(_AnswerID);
    }
    public String get_AnswerID() {
        return PmHelper.toLowerCaseOrNull(_AnswerID);
    }

    /**
     * Equality rests only on get_ID of both objects; the name, number, flags and lists play no
     * part.
     */
    public boolean compare(Questionnaire questionnaire){
        if(this.get_ID().equals(questionnaire.get_ID())){
            return true;
        }
        return false;
    }
}
