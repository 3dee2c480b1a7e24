/*
 * Holds one campaign and builds its full content graph from the repositories: settings, overlay,
 * apps, questionnaires, pages, triggers, playlists with their items, and button icons. loadMyData
 * must run before the lookup helpers are useful. Its order matters because page lookup reads
 * Playlists, and button building reads ButtonTriggers, ButtonPages, Apps and AskMeIcon. Pages are
 * linked to triggers by page ID and to playlists by playlist ID, and each lookup writes the
 * playlist it finds onto the shared page object. The schedule loads separately through
 * loadSchedule, and supporting playlist items are found through the active campaign held by
 * CampaignActivity, optionally as JSON.
 */
package application.library.models;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import application.helpers.PmHelper;
import application.library.repositories.AnswerRepository;
import application.library.repositories.ButtonIconRepository;
import application.library.repositories.CampaignDayRepository;
import application.library.repositories.CampaignPageRepository;
import application.library.repositories.CampaignPageTriggerRepository;
import application.library.repositories.CampaignTimeRepository;
import application.library.repositories.CntOverlayRepository;
import application.library.repositories.ContentSettingsRepository;
import application.library.repositories.PlaylistItemRepository;
import application.library.repositories.PlaylistRepository;
import application.library.repositories.PmAppRepository;
import application.library.repositories.QuestionRepository;
import application.library.repositories.QuestionnaireRepository;
import application.library.serializers.PlaylistItemSerializer;
import application.productme.R;
import application.productmedev.CampaignActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Campaign {

    /**
     * Raw ID as stored. Read it through getID, which normalizes it; every repository lookup and
     * compare here uses that form.
     */
    private String ID;
    public boolean IsContent;
    public String Name;
    public String StartDay;
    public String FinishDay;
    public boolean Consecutive;
    public String StartTime;
    public String FinishTime;
    public boolean IsVideoWall;
    public ContentSettings ContentSettings;
    public CampaignPage FirstPage;
    public CampaignPageTrigger FirstPageTrigger;
    public CampaignPage FirstTouchPage;
    public CampaignPageTrigger FirstTouchTrigger;
    public ArrayList<CampaignPageTrigger> ButtonTriggers;
    public Playlist SoundPlaylist;
    /**
     * Number of buttons to show, set by setShowButtons from the content settings and the number of
     * button triggers.
     */
    public int CountButtons;
    public ArrayList<CampaignPage> ButtonPages;
    public ButtonIcon TryMeIcon;
    public ButtonIcon SocialMeIcon;
    public ButtonIcon AskMeIcon;
    public ArrayList<ShowMeButton> Buttons;
    public boolean HasFirstPageButton;
    public CntOverlay Overlay;
    public ArrayList<PmApp> Apps;
    public ArrayList<Questionnaire> Questionnaires;
    public ArrayList<CampaignPage> Pages;
    public ArrayList<CampaignPageTrigger> PageTriggers;
    public ArrayList<Playlist> Playlists;
    public ArrayList<CampaignDay> DateTimes;
    public ArrayList<ButtonIcon> ButtonIcons;

    /**
     * Solid fill, since both gradient stops hold the same colour. Gson skips transient fields by
     * default, so this field stays out of Gson output.
     */
    public transient GradientDrawable btnBgrdGradinet;

    public Campaign(String ID, boolean IsContent, String Name, String StartDay, String FinishDay,
                    boolean Consecutive, String StartTime, String FinishTime, boolean IsVideoWall) {
        this.ID = ID;
        this.IsContent = IsContent;
        this.Name = Name;
        this.StartDay = StartDay;
        this.FinishDay = FinishDay;
        this.Consecutive = Consecutive;
        this.StartTime = StartTime;
        this.FinishTime = FinishTime;
        this.IsVideoWall = IsVideoWall;
    }

    public String getID() {
        return PmHelper.toLowerCaseOrNull(ID);
    }

    /**
     * Loads in a fixed order. Pages and triggers come first, then playlists, since
     * findPageByTrigger looks up each page's playlist in Playlists. The first-page, first-touch
     * and button triggers follow. Icons come next, needing ButtonIcons and the computed width. The
     * buttons come last, needing AskMeIcon and ButtonPages. ContentSettings is read directly for
     * its flags.
     */
    public void loadMyData(Context con, int screenWidth) {

        ContentSettings = ContentSettingsRepository.getByCampaign(getID());
        Overlay = CntOverlayRepository.getByCampaign(getID());
        Apps = PmAppRepository.getByCampaign(getID());
        Questionnaires = getQuestionnaires(getID());

        Pages = CampaignPageRepository.getByCampaign(this.getID());
        PageTriggers = CampaignPageTriggerRepository.getByCampaign(this.getID());

        // Playlists can come both directly and nested, so the two lists are merged and cut to one
        // entry per ID before items are attached.
        ArrayList<Playlist> allPlaylists = new ArrayList<>();
        ArrayList<Playlist> byCampaign = PlaylistRepository.getByCampaign(this.getID());
        ArrayList<Playlist> byCampaignNested = PlaylistRepository.getByCampaignNested(this.getID());
        allPlaylists.addAll(byCampaign);
        allPlaylists.addAll(byCampaignNested);
        Playlists = getDistinctPlaylistsById(allPlaylists);
        for (Playlist l : Playlists) {
            l.PlaylistItems = PlaylistItemRepository.getByPlaylist(l.getID());
        }

        SoundPlaylist = getSoundPlaylist();

        // Only the first trigger of each single-page type is used, and the lookup also attaches
        // that page's playlist.
        FirstPageTrigger = findPageTriggerByType(CampaignPageTrigger.Type.FIRST_PAGE.getValue());
        if (FirstPageTrigger != null) {
            FirstPage = findPageByTrigger(FirstPageTrigger);
        }

        FirstTouchTrigger = findPageTriggerByType(CampaignPageTrigger.Type.FIRST_TOUCH.getValue());
        if (FirstTouchTrigger != null) {
            FirstTouchPage = findPageByTrigger(FirstTouchTrigger);
        }

        ButtonTriggers = findPageTriggersByType(CampaignPageTrigger.Type.BUTTONS.getValue());
        setButtonPagesByTriggers();

        // A colour string that parseColor rejects falls back to the same default that getBtnsColor
        // returns for a missing value.
        int c1;
        try {
            c1 = Color.parseColor(getBtnsColor());
        } catch (IllegalArgumentException ex) {
            c1 = Color.parseColor("#00617F");
        }
        btnBgrdGradinet = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {c1, c1});

        // button icon size: 12% of the screen width, minus a margin when it fits
        int btnWidth = (int) Math.round((double)screenWidth * 0.12 - 20);
        // Worked example: a width of 1080 gives round(129.6 - 20) = 110. A width of 100 gives
        // round(12 - 20) = -8, so the margin is dropped and the width becomes round(12) = 12.
        if (btnWidth < 0) btnWidth = (int) Math.round((double)screenWidth * 0.12);

        ButtonIcons = ButtonIconRepository.getAll();
        // Try-me and social icons are built only when their settings flags are on. The ask-me icon
        // is always requested because createShowMeButtons passes it to every button's bitmap
        // setup.
        if (ContentSettings._HasTryMe) {
            TryMeIcon = getButtonIconByName(ButtonIcon.IconName.TRY_ME, R.drawable.trymeicon, con, btnWidth );
        }
        if (ContentSettings._HasSocialMe) {
            SocialMeIcon = getButtonIconByName(ButtonIcon.IconName.SOCIAL_MEDIA, R.drawable.socialmeicon, con, btnWidth );
        }
        AskMeIcon = getButtonIconByName(ButtonIcon.IconName.ASK_ME, R.drawable.questicon, con, btnWidth );

        setShowButtons();
        Buttons = createShowMeButtons(con, btnWidth );

        Log.d("","");
    }
    /**
     * Finds the first SOUND trigger, its page and that page's playlist. A missing trigger or page,
     * or any exception, gives null, which hasSound treats as no sound.
     */
    private Playlist getSoundPlaylist() {
        Playlist pl = null;
        try {
            CampaignPageTrigger trig = findPageTriggerByType(CampaignPageTrigger.Type.SOUND.getValue());
            if (trig != null) {
                CampaignPage page = findPageByTrigger(trig);
                if (page != null) {
                    pl = page.Playlist;
                }
            }
        } catch (Exception ex) {}
        return pl;
    }
    public boolean hasSound() {
        return SoundPlaylist != null && SoundPlaylist.PlaylistItems != null && !SoundPlaylist.PlaylistItems.isEmpty();
    }
    /**
     * Matches the item's foreign item ID against each app's packet ID and returns the first match.
     * Returns null when there are no apps, no match, or the lookup throws.
     */
    public PmApp getAppByPlaylistItem(PlaylistItem item) {
        try {
            if (Apps != null && !Apps.isEmpty()) {
                return Apps.stream().filter(o -> o.getPacketID().equals(item.getForeignItemID())).findFirst().orElse(null);
            }
        } catch (Exception ex){}
        return null;
    }
    /**
     * Builds one button per button page, taking its trigger type from the button trigger that
     * points at that page. When at least one of these buttons plays an APP or MEDIA playlist, a
     * first-page button is appended from FirstPage and FirstPageTrigger. Any exception ends the
     * work and returns the buttons built so far.
     */
    private ArrayList<ShowMeButton> createShowMeButtons(Context con, int btnWidth) {
        ArrayList<ShowMeButton> ret = new ArrayList<>();
        try {
            for (CampaignPage btnPage: ButtonPages) {
                CampaignPageTrigger btnTrigger = ButtonTriggers.stream().filter(o -> o.getCampaignPageID().equals(btnPage.getID())).findFirst().orElse(null);
                ShowMeButton btn = new ShowMeButton();
                btn.MyPlaylist = btnPage.Playlist;
                btn.TriggerType = btnTrigger.TriggerType;
                btn.IsFirstPage = false;
                btn.setIconBitmap(con, btnWidth, Apps, AskMeIcon);
                ret.add(btn);
            }
            // Example: two buttons, one with an APP playlist and one of another type, give c = 1,
            // so the first-page button is added. With no APP or MEDIA playlists, none is added.
            int c = 0;
            for(ShowMeButton btn : ret) {
                if (btn.MyPlaylist.Type.equals(Playlist.TYPE.APP.get()) || btn.MyPlaylist.Type.equals(Playlist.TYPE.MEDIA.get())) {
                    c++;
                }
            }
            if (c > 0) {
                ShowMeButton btn = new ShowMeButton();
                btn.MyPlaylist = FirstPage.Playlist;
                btn.TriggerType = FirstPageTrigger.TriggerType;
                btn.IsFirstPage = true;
                btn.setIconBitmap(con, btnWidth, Apps, AskMeIcon);
                ret.add(btn);
            }
        } catch (Exception ex){}
        return ret;
    }
    /**
     * Kept apart from loadMyData. Fills DateTimes and attaches each day's times by the day's ID.
     */
    public void loadSchedule() {
        DateTimes = CampaignDayRepository.getByCampaign(this.getID());
        for (CampaignDay d : DateTimes) {
            d._Times = CampaignTimeRepository.getByDay(d.get_ID());
        }
    }
    /**
     * toMap keeps the first playlist seen for a repeated ID, so a direct playlist wins over a
     * nested one with the same ID. The values come out in map order, not input order.
     */
    private ArrayList<Playlist> getDistinctPlaylistsById(ArrayList<Playlist> all) {
        return new ArrayList<>(all.stream().collect(Collectors.toMap(Playlist::getID, Function.identity(), (existing, replacement) -> existing)).values());
    }
    /**
     * Returns the first trigger in PageTriggers with the given type, or null when the list is
     * unset or empty.
     */
    private CampaignPageTrigger findPageTriggerByType(int type) {
        if (PageTriggers != null && !PageTriggers.isEmpty()) {
            return PageTriggers.stream().filter(o -> o.TriggerType == type).findFirst().orElse(null);
        } else {
            return null;
        }
    }
    /**
     * Returns all triggers of the type in list order, or a new empty list, so callers never get
     * null.
     */
    private ArrayList<CampaignPageTrigger> findPageTriggersByType(int type) {
        if (PageTriggers != null && !PageTriggers.isEmpty()) {
            return PageTriggers.stream().filter(o -> o.TriggerType == type).collect(Collectors.toCollection(ArrayList::new));
        } else {
            return new ArrayList<>();
        }
    }
    /**
     * Finds the page the trigger points to and sets that page's Playlist from Playlists by
     * playlist ID, leaving it null when nothing matches. The page object is the one held in Pages,
     * so the assignment is seen by every holder of that page.
     */
    private CampaignPage findPageByTrigger(CampaignPageTrigger trigger) {
        if (Pages != null && !Pages.isEmpty()) {
            CampaignPage cp = Pages.stream().filter(o -> o.getID().equals(trigger.getCampaignPageID())).findFirst().orElse(null);
            if (cp != null) {
                cp.Playlist = Playlists.stream().filter(o -> o.getID().equals(cp.getPlaylistID())).findFirst().orElse(null);
            }
            return cp;
        } else {
            return null;
        }
    }
    /**
     * Reverse lookup: returns the first trigger whose page ID equals the page's ID, or null.
     */
    public CampaignPageTrigger findTriggerByPage(CampaignPage page) {
        if (PageTriggers != null && !PageTriggers.isEmpty()) {
            return PageTriggers.stream().filter(o -> o.getCampaignPageID().equals(page.getID())).findFirst().orElse(null);
        } else {
            return null;
        }
    }
    /**
     * Rebuilt from scratch on each call. Triggers whose page is not found are dropped, so
     * ButtonPages can be shorter than ButtonTriggers.
     */
    private void setButtonPagesByTriggers() {
        ButtonPages = new ArrayList<>();
        for (CampaignPageTrigger trig: ButtonTriggers) {
            CampaignPage pp = findPageByTrigger(trig);
            if (pp != null) {
                ButtonPages.add(pp);
            }
        }
    }
    /**
     * Example: try-me on, social off and three button triggers give 1 + 3 + 1 = 5. Hidden buttons
     * give 0. HasFirstPageButton is only ever set to true here and never reset.
     */
    private void setShowButtons() {
        CountButtons = 0;
        if (!ContentSettings._HideButtons) {
            if (ContentSettings._HasTryMe) {
                CountButtons++;
            }
            if (ContentSettings._HasSocialMe) {
                CountButtons++;
            }
            if (!ButtonTriggers.isEmpty()) {
                CountButtons += ButtonTriggers.size() + 1; // extra button for the first page
                HasFirstPageButton = true;
            }
        }
    }
    /**
     * Reuses a stored icon with the same name, or creates one carrying just the name. It then
     * renders the icon's bitmap at imgWidth with the given resource, so a stored icon is updated
     * in place. Any exception returns null.
     */
    private ButtonIcon getButtonIconByName(String name, int resOrDrawable, Context con, int imgWidth) {
        try {
            ButtonIcon r = null;
            if (ButtonIcons != null && ButtonIcons.size() > 0) {
                r = ButtonIcons.stream().filter(o -> o._Name.equals(name)).findFirst().orElse(null);
            }
            if (r == null) {
                r = new ButtonIcon();
                r._Name = name;
            }
            r.setBitmap(resOrDrawable, con, imgWidth);
            return r;
        } catch (Exception ex){
            return null;
        }
    }
    /**
     * An unset or empty colour falls back to the same default used when parsing fails.
     */
    private String getBtnsColor() {
        if (ContentSettings != null && ContentSettings._ButtonsColor != null && !ContentSettings._ButtonsColor.equals("")) {
            return ContentSettings._ButtonsColor;
        }
        return "#00617F";
    }

    /**
     * Loads the campaign's questionnaires and attaches their questions and answers by
     * questionnaire ID. If the repository call throws, an empty list is returned. If a later step
     * throws, the loaded list is returned with only some questionnaires filled.
     */
    private ArrayList<Questionnaire> getQuestionnaires(String campId) {
        ArrayList<Questionnaire> ret = new ArrayList<>();
        try {
            ret = QuestionnaireRepository.getByCampaign(campId);
            for (Questionnaire q : ret) {
                q._Questions = QuestionRepository.getByQuestionnaire(q.get_ID());
                q._Answers = AnswerRepository.getByQuestionnaire(q.get_ID());
            }
        } catch (Exception ex){}
        return ret;
    }

    /**
     * Returns items of the same playlist that declare they support the given item, optionally
     * filtered by exact type; a null type accepts every type. The playlist is searched in the
     * active campaign held by CampaignActivity, while this.Playlists only gates the search. A null
     * item, no playlist or any exception gives an empty list.
     */
    public ArrayList<PlaylistItem> getSupportingPlaylistItems(PlaylistItem item, String type) {
        try {
            if (this.Playlists != null && item != null) {
                Playlist playlist = CampaignActivity.getInst().activeCampaign.Playlists.stream().filter(o -> o.getID().equals(item.getPlaylistID())).findFirst().orElse(null);
                if (playlist != null) {
                    if (type == null) {
                        return playlist.PlaylistItems
                                .stream()
                                .filter(o -> o.getSupportsPlaylistItemID() != null
                                        && o.getSupportsPlaylistItemID().equals(item.getID()))
                                .collect(Collectors.toCollection(ArrayList::new));
                    } else {
                        return playlist.PlaylistItems
                                .stream()
                                .filter(o -> o.getSupportsPlaylistItemID() != null
                                        && o.getSupportsPlaylistItemID().equals(item.getID())
                                        && o.Type.equals(type))
                                .collect(Collectors.toCollection(ArrayList::new));
                    }
                }
            }
            return new ArrayList<>();
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    /**
     * Static entry point that serializes the active campaign's supporting items with
     * PlaylistItemSerializer. No activity, no active campaign, a null item or an exception gives
     * null, while no matches give an empty JSON array.
     */
    public static String getSupportingPlaylistItemsJson(PlaylistItem item, String type) {
        try {
            if (CampaignActivity.getInst() != null && CampaignActivity.getInst().activeCampaign != null && item != null) {
                ArrayList<PlaylistItem> ret = CampaignActivity.getInst().activeCampaign.getSupportingPlaylistItems(item, type);
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(PlaylistItem.class, new PlaylistItemSerializer());
                Gson gson = gsonBuilder.create();
                return gson.toJson(ret);
            }
        } catch (Exception ex){}
        return null;
    }

    /**
     * Equality by normalized ID only.
     */
    public boolean compare(Campaign campaign) {
        return this.getID().equals(campaign.getID());
    }
}
