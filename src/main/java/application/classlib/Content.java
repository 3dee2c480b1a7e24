/*
 * Holds the state of one content block: its media lists, settings, questionnaires, apps and an
 * optional overlay. getOverlay fills overlay and _Name from the overlay table, and hasOverlay and
 * hasAskMe report what is present, so hasOverlay only turns true after getOverlay has found an
 * overlay.
 */
package application.classlib;

import android.content.Context;

import application.classlib.Apps.PmApp;
import application.classlib.db.CntOverlayTable;
import application.overlay.CntOverlay;

import java.util.ArrayList;

public class Content {
    public String _Name;
    public boolean hasDefaultContent,has2showDefContent;
    public boolean showButtons;
    public boolean hasApps;
    public String urlMedia;
    public String _HtmlStartPage;
    public boolean hasHtml ;
    public ArrayList<Questionnaire> _Questionnaires;
    public ArrayList<PmApp> _Apps;
    public ArrayList<Media> offers, videos, sounds, labels, _Media;
    public ContentSettings _ContentSettings;
    public UiSettings _UiSettings;
    public CntOverlay overlay;
    public ButtonIconsJson _ButtonIconsJson;

    /**
     * True only when the questionnaire list exists and has at least one entry; a null list gives
     * false.
     */
    public boolean hasAskMe(){
        boolean ret=false;
        try {
            if (_Questionnaires!=null && !_Questionnaires.isEmpty())
                ret=true;
        }catch (Exception e){ }
        return ret;
    }
    public boolean hasOverlay(){
        boolean ret=false;
        try {
            if (overlay!=null)
                ret=true;
        }catch (Exception e){}
        return ret;
    }
    /**
     * When blockName is exactly "Content_", an overlay is chosen from all stored overlays, checked
     * against the campaigns read from JSON. Any other name is looked up directly. Any exception,
     * including a null blockName, leaves overlay and _Name unchanged.
     */
    public void getOverlay(String blockName,Context context){
        try {
            if (blockName.equals("Content_")){
                ArrayList<CntOverlay> dbOverlays= CntOverlayTable.getAllOverlays();
                if (!dbOverlays.isEmpty()){
                    CampaignJson campJson= CampaignJson.ReadJson(context);
                    // A missing campaign file or campaign list counts as no campaigns, which sends
                    // control to the branch that takes the first stored overlay.
                    ArrayList<Campaign> campaignsList=campJson!=null && campJson._Campaigns!=null ?
                            campJson._Campaigns : new ArrayList<>();
                    if (!campaignsList.isEmpty()){
                        // pick the first overlay whose content is not used by any campaign
                        boolean nomatch;
                        for(CntOverlay dbItem:dbOverlays){
                            nomatch=false;
                            for (Campaign jsonItem:campaignsList) {
                                if (jsonItem._Name.equals(dbItem.ContentName)){
                                    nomatch=true;
                                    break;
                                }
                            }
                            // nomatch is true when some campaign has this overlay's content name.
                            // If every overlay is claimed, the loop ends without setting anything.
                            if (!nomatch)
                            {
                                overlay=dbItem;
                                _Name=dbItem.ContentName;
                                return;
                            }
                        }
                    }
                    else{
                        overlay=dbOverlays.get(0);
                        _Name=dbOverlays.get(0).ContentName;
                    }
                }
            }
            else{
                // Drops the last character of the name, so "Promo_" becomes "Promo". An empty name
                // throws, which the catch swallows, leaving the fields unchanged.
                String blockName_noFade=blockName.substring(0,blockName.length()-1);
                overlay= CntOverlayTable.findOverlayByContentName(blockName_noFade);
                _Name=blockName_noFade;
            }
        }catch (Exception e){ }
    }

}
