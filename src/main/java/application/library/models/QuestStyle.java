/*
 * Describes how questionnaires look: colours, logo placement, progress bar and asset files.
 * getStyle returns the stored style with its files from the repositories. If none is stored, it
 * builds a default for the current user's company. Identity is the normalized company ID.
 */
package application.library.models;

import application.helpers.PmHelper;
import application.library.repositories.QuestStyleFileRepository;
import application.library.repositories.QuestStyleRepository;
import application.productmedev.MyApplication;

import java.util.ArrayList;

public class QuestStyle {

    /**
     * Normalized on write by set_CompanyID and on read by get_CompanyID; the constructors store it
     * raw.
     */
    private String _CompanyID;
    public String _BackgroundColor, _QuestionColor, _AnswerColor, _ProgBarColor,
            _ProgBarBackgroundColor, _AnswerBackgroundColor;
    public boolean _LogoLeft, _LogoRight, _HasProgBar;
    public ArrayList<QuestStyleFile> _Files;

    public QuestStyle() {
        // Placeholder company ID, which getStyle overwrites with the user's company through
        // set_CompanyID.
        this._CompanyID = "FAKE";
    }

    public QuestStyle(String _CompanyID, String _BackgroundColor, String _QuestionColor, String _AnswerColor,
                      String _ProgBarColor, boolean _LogoLeft, boolean _LogoRight, boolean _HasProgBar,
                      String _ProgBarBackgroundColor, String _AnswerBackgroundColor) {
        this._CompanyID = _CompanyID;
        this._BackgroundColor = _BackgroundColor;
        this._QuestionColor = _QuestionColor;
        this._AnswerColor = _AnswerColor;
        this._ProgBarColor = _ProgBarColor;
        this._LogoLeft = _LogoLeft;
        this._LogoRight = _LogoRight;
        this._HasProgBar = _HasProgBar;
        this._ProgBarBackgroundColor = _ProgBarBackgroundColor;
        this._AnswerBackgroundColor = _AnswerBackgroundColor;
    }

    /**
     * @return the _CompanyID
     */
    public String get_CompanyID() {
        return PmHelper.toLowerCaseOrNull(_CompanyID);
    }

    /**
     * @param _CompanyID the _CompanyID to set
     */
    public void set_CompanyID(String _CompanyID) {
        this._CompanyID = PmHelper.toLowerCaseOrNull(_CompanyID);
    }


    /**
     * File names of the style's assets, matched against entries in _Files.
     */
    public static final String ASSET_PREVIOUS_ICON = "previousIcon.png";
    public static final String ASSET_NEXT_ICON = "nextIcon.png";
    public static final String ASSET_LOGO = "logo.png";
    public static final String ASSET_FONT = "font.ttf";

    public static QuestStyle getStyle() {

        QuestStyle quest = QuestStyleRepository.get();

        // No stored style: defaults are built, with an empty file list, the logo on the right and
        // the progress bar shown.
        if (quest == null) {
            quest = new QuestStyle();
            quest._Files = new ArrayList<>();
            quest.set_CompanyID(MyApplication.getPmUser()._CompanyID);
            // Colours are #AARRGGBB strings with full alpha (FF).
            quest._BackgroundColor = "#FFE6E6E6";
            quest._QuestionColor = "#FF333333";
            quest._AnswerColor = "#FF333333";
            quest._ProgBarColor = "#FF2F9E26";
            quest._LogoLeft = false;
            quest._LogoRight = true;
            quest._HasProgBar = true;
            quest._ProgBarBackgroundColor = "#FFC2E1BF";
            quest._AnswerBackgroundColor = "#FFD4DED5";
        } else {
            // Only a stored style gets its asset files loaded from QuestStyleFileRepository.
            quest._Files = QuestStyleFileRepository.getAll();
        }

        return quest;
    }


    /**
     * Styles match on normalized company ID alone.
     */
    public boolean compare(QuestStyle questStyle) {
        return this.get_CompanyID().equals(questStyle.get_CompanyID());
    }
}
