package application.classlib;

import application.classlib.Apps.PmApp;

import java.util.ArrayList;

/**
 * An old-schema campaign (SchemaVersion 0). Its files go under the prefix _Name + "_".
 */
public class Campaign {
    public String _Name;
    public ArrayList<Media> _Media;
    public ArrayList<Questionnaire> _Questionnaires;
    public UiSettings _UiSettings;
    public ContentSettings _CampaignSettings;
    public String _HtmlStartPage;
    public ArrayList<PmApp> _Apps;
}
