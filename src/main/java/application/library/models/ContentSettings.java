/*
 * Holds the display and playback settings of one campaign: feature flags, social and shop links,
 * timing strings, a first-page timeout, HDMI and stream-sync flags, and a button colour. The
 * constructor sets every field at once. Identity rests only on the campaign ID, read through a
 * getter that normalizes it.
 */
package application.library.models;

import application.helpers.PmHelper;

public class ContentSettings {

    /**
     * Kept private and stored exactly as passed in; callers see it only through get_CampaignID,
     * which normalizes it on each read.
     */
    private String _CampaignID;
    public boolean _HasTryMe, _HasCallAssistant, _HasAnimations, _HasSocialMe;
    public String _Facebook, _Youtube, _Twitter, _GooglePlus, _WebPage, _Eshop, _TryMeTime, _SocialMeTime;
    public boolean _HideButtons;
    public int _FirstPageTimeout;
    public boolean _HdmiInputSelected, _IsStreamServer, _IsStreamSlave, _NtpVideoSync;
    public String _ButtonsColor;

    public ContentSettings(String campaignID, boolean hasTryMe, boolean hasCallAssistant, boolean hasAnimations,
                           boolean hasSocialMe, String Facebook, String Youtube, String Twitter, String GooglePlus, String WebPage,
                           String Eshop, String TryMeTime, String SocialMeTime, boolean hideButtons, int firstPageTimeout, boolean hdmiInputSelected,
                           boolean isStreamServer, boolean isStreamSlave, boolean ntpVideoSync, String buttonsColor) {
        this._CampaignID = campaignID;
        this._HasTryMe = hasTryMe;
        this._HasCallAssistant = hasCallAssistant;
        this._HasAnimations = hasAnimations;
        this._HasSocialMe = hasSocialMe;
        this._Facebook = Facebook;
        this._Youtube = Youtube;
        this._Twitter = Twitter;
        this._GooglePlus = GooglePlus;
        this._WebPage = WebPage;
        this._Eshop = Eshop;
        this._TryMeTime = TryMeTime;
        this._SocialMeTime = SocialMeTime;
        this._HideButtons = hideButtons;
        this._FirstPageTimeout = firstPageTimeout;
        this._HdmiInputSelected = hdmiInputSelected;
        this._IsStreamServer = isStreamServer;
        this._IsStreamSlave = isStreamSlave;
        this._NtpVideoSync = ntpVideoSync;
        this._ButtonsColor = buttonsColor;
    }

    /**
     * Two settings objects match when their normalized campaign IDs are equal; every other field
     * is ignored, so differing flags or links still compare as equal.
     */
    public boolean compare(ContentSettings contentSettings) {
        return this.get_CampaignID().equals(contentSettings.get_CampaignID());
    }

    /**
     * @return the _CampaignID
     */
    public String get_CampaignID() {
        // Passes the raw ID through PmHelper.toLowerCaseOrNull on every call, so IDs that differ
        // only in case compare equal.
        return PmHelper.toLowerCaseOrNull(_CampaignID);
    }


}
