/*
 * Describes the look of a questionnaire: colors as ARGB hex strings, logo placement, progress bar,
 * icon and font paths, and asset files. The whole object is saved to and loaded from one
 * preference as Gson JSON, together with any nested defaultStyle.
 */
package application.classlib;

import android.content.Context;

import application.helpers.Prefs;
import application.library.models.QuestStyleFile;

import com.google.gson.Gson;

import java.util.ArrayList;

public class QuestStyle {

    public static final String PREF_QUEST_STYLE = "_QuestStyle";
    public static final String ASSET_LOGO = "logo.png";
    public static final String ASSET_NEXT_ICON = "nextIcon.png";
    public static final String ASSET_PREVIOUS_ICON = "previousIcon.png";
    public static final String ASSET_FONT = "font.ttf";

    /**
     * These initial values apply to new instances. Because the class has a no-argument
     * constructor, Gson also starts from them and only overwrites the fields found in the stored
     * JSON.
     */
    public String _BackgroundColor = "#FFE6E6E6";
    public String _QuestionColor = "#FF333333";
    public String _AnswerColor = "#FF333333";
    public String _ProgBarColor = "#FF2F9E26";
    public String _LogoPath = "";
    public boolean _LogoLeft = false;
    public boolean _LogoRight = true;
    public boolean _HasProgBar = true;
    public String _CompanyID;
    public String _NextIconPath = "";
    public String _PreviousIconPath = "";
    public String _FontPath = "";
    public String _ProgBarBackgroundColor = "#FFC2E1BF";
    public String _AnswerBackgroundColor = "#FFD4DED5";
    public ArrayList<QuestStyleFile> _Files = new ArrayList<>();

    public QuestStyle defaultStyle;

    public static void setQuestStyle(Context context, QuestStyle qStyle) {
        Prefs.setPref(PREF_QUEST_STYLE, new Gson().toJson(qStyle));
    }

    /**
     * Returns null when no style has been saved, so callers must handle a missing style.
     */
    public static QuestStyle getQuestStyle(Context context) {
        String style = Prefs.getString(PREF_QUEST_STYLE, "");
        Gson gson = new Gson();
        if (!style.isEmpty())
            return gson.fromJson(style, QuestStyle.class);
        return null;
    }
}
