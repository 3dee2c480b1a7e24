package application.webview;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import application.asynctasks.CreateCountFromHtml;
import application.classlib.Device;
import application.classlib.PmUser;
import application.classlib.ProofOfPlay;
import application.classlib.QuestResultJson;
import application.classlib.db.QuestResultTable;
import application.helpers.EncryptionUtility;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.helpers.Session;
import application.helpers.StorageHelper;
import application.library.models.Campaign;
import application.library.models.Playlist;
import application.library.models.PlaylistItem;
import application.library.models.QuestStyle;
import application.library.models.QuestionnaireJson;
import application.productmedev.CampaignActivity;
import application.productmedev.MyApplication;
import application.showme.AskMeShowMe;
import application.showme.PickUpShowMe;
import application.showme.PlayMeShow;
import application.showme.TvAdvisorShowMe;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;

public class WebViewJavascriptInterface
{
    @JavascriptInterface
    public void saveDeviceCount(final String html)
    {
        CampaignActivity.getInst().webView.post(() -> new CreateCountFromHtml().execute(new String[]{html}));
    }

    @JavascriptInterface
    public void questionnarieBtn()
    {
        CampaignActivity.getInst().webView.post(() -> CampaignActivity.getInst().startAskMe());
    }

    @JavascriptInterface
    public void tryMeBtn()
    {
        CampaignActivity.getInst().webView.post(() -> CampaignActivity.getInst().executeGoHome());
    }

    @JavascriptInterface
    public void callAssistantBtn()
    {

    }

    @JavascriptInterface
    public void socialMeBtn()
    {
        CampaignActivity.getInst().webView.post(() -> CampaignActivity.getInst().SocialMeBtnClick());
    }

    @JavascriptInterface
    public String getLabels()
    {
        String result = null;
        try {
            if(CampaignActivity.getInst() != null && CampaignActivity.getInst().activeCampaign != null && CampaignActivity.getInst().playlistController.getCurrentItem() != null)
            {
                ArrayList<PlaylistItem> items = CampaignActivity.getInst().activeCampaign.getSupportingPlaylistItems(CampaignActivity.getInst().playlistController.getCurrentItem(), PlaylistItem.TYPE.IMAGE.get());
                HashMap<String, String> itemLinks = new HashMap<>();
                for (PlaylistItem item : items) {
                    if (item.No > -1)
                        itemLinks.put(String.valueOf(item.No), item.getFilePath());
                }

                Gson g = new Gson();
                result = g.toJson(itemLinks);
            }
        }
        catch (Exception ex) {}

        return result;
    }

    @JavascriptInterface
    public String getOffers()
    {
        String result = null;
        try {
            if(CampaignActivity.getInst() != null && CampaignActivity.getInst().activeCampaign != null && CampaignActivity.getInst().playlistController.getCurrentItem() != null)
            {
                ArrayList<PlaylistItem> items = CampaignActivity.getInst().activeCampaign.getSupportingPlaylistItems(CampaignActivity.getInst().playlistController.getCurrentItem(), PlaylistItem.TYPE.IMAGE.get());
                HashMap<String, String> itemLinks = new HashMap<>();
                for (PlaylistItem item : items) {
                    if (item.No > -1)
                        itemLinks.put(String.valueOf(item.No), item.getFilePath());
                }

                Gson g = new Gson();
                result = g.toJson(itemLinks);
            }
        }
        catch (Exception ex) {}

        return result;
    }

    @JavascriptInterface
    public String getVideos()
    {
        String result = null;
        try {
            if(CampaignActivity.getInst() != null && CampaignActivity.getInst().activeCampaign != null && CampaignActivity.getInst().playlistController.getCurrentItem() != null)
            {
                ArrayList<PlaylistItem> items = CampaignActivity.getInst().activeCampaign.getSupportingPlaylistItems(CampaignActivity.getInst().playlistController.getCurrentItem(), PlaylistItem.TYPE.VIDEO.get());
                HashMap<String, String> itemLinks = new HashMap<>();
                for (PlaylistItem item : items) {
                    if (item.No > -1)
                        itemLinks.put(String.valueOf(item.No), item.getFilePath());
                }

                Gson g = new Gson();
                result = g.toJson(itemLinks);
            }
        }
        catch (Exception ex) {}

        return result;
    }

    @JavascriptInterface
    public String getSupportingPlaylistItems()
    {
        return Campaign.getSupportingPlaylistItemsJson(CampaignActivity.getInst().playlistController.getCurrentItem(), null);
    }

    @JavascriptInterface
    public String getItemsOfPlaylist(String playlistId)
    {
        Optional<Playlist> playlist = CampaignActivity.getInst().activeCampaign.Playlists.stream().filter(p -> p.getID().equals(playlistId)).findFirst();
        if(playlist.isPresent()) {
            return playlist.get().getItemsJson();
        }
        return null;
    }

    @JavascriptInterface
    public String getContentName()
    {
        return CampaignActivity.getInst().activeCampaign.Name;
    }

    @JavascriptInterface
    public void openLinkExternal(String link)
    {
        CampaignActivity.getInst().openUrlExternal(link);
    }

    @JavascriptInterface
    public void openLinkInternal(String link)
    {
        CampaignActivity.getInst().openUrlInternal(link);
    }

    @JavascriptInterface
    public void enableNavBar(final String enable)
    {
        CampaignActivity.getInst().webView.post(() -> CampaignActivity.getInst().enableWebViewNavBar(enable));
    }

    @JavascriptInterface
    public String requestQuest()
    {
        QuestionnaireJson questionnaireJson = new QuestionnaireJson();
        questionnaireJson._Questionnaires = CampaignActivity.getInst().activeCampaign.Questionnaires;
        Gson g = new Gson();
        return g.toJson(questionnaireJson);
    }

    @JavascriptInterface
    public String getDeviceBranchInfo()
    {
        Device ds = Session.getDevice();
        PmUser ps = Session.getPmuser();
        if(ds != null && ps != null)
            return "{ \"deviceID\" : \"" + ds._ID + "\" , \"branchID\" : \"" + ps._BranchID + "\"}";
        else
            return "{ \"deviceID\" : \"" + "\" , \"branchID\" : \"" + "\"}";
    }

    @JavascriptInterface
    public String getFilesPath()
    {
        return "file://" + MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + "/" + StorageHelper.root;
    }

    @JavascriptInterface
    public String getHtmlFolderPath()
    {
        String folderPath = null;
        try{
            PlaylistItem mediaItem = CampaignActivity.getInst().playlistController.getCurrentItem();
            if(mediaItem != null)
                folderPath = "file://" + mediaItem.getHtmlFolderPath() + "/";
        }
        catch (Exception ex) {}
        return folderPath;
    }

    @JavascriptInterface
    public String getHtmlStartPage()
    {
        String startPage = null;
        try{
            PlaylistItem mediaItem = CampaignActivity.getInst().playlistController.getCurrentItem();
            if(mediaItem != null)
                startPage = "file://" + mediaItem.getHtmlIndexPath();
        }
        catch (Exception ex) {}
        return startPage;
    }

    @JavascriptInterface
    public void rotateApp()
    {
        CampaignActivity.getInst().webView.post(() -> {
            if (CampaignActivity.getInst().main_framelayout.getRotation() ==  0.0f)
                CampaignActivity.getInst().main_framelayout.setRotation(180);
            else
                CampaignActivity.getInst().main_framelayout.setRotation(0);
        });
    }
    @JavascriptInterface
    public float getRotate()
    {
        return  CampaignActivity.getInst().main_framelayout.getRotation();
    }

    @JavascriptInterface
    public void rotate(float degree)
    {
        CampaignActivity.getInst().webView.post(() -> CampaignActivity.getInst().main_framelayout.setRotation(degree));
    }

    @JavascriptInterface
    public String getQuestStyle()
    {
        QuestStyle qs = QuestStyle.getStyle();
        return new Gson().toJson(qs);
    }

    @JavascriptInterface
    public void questResultFromHtml(String questResult)
    {
        QuestResultJson qrj = new Gson().fromJson(questResult, QuestResultJson.class);
        QuestResultTable.addQuestResultList(qrj._QuestResults);
        CampaignActivity.getInst().webView.post(() -> {
            CampaignActivity.getInst().showFirstPage();
        });
    }

    @JavascriptInterface
    public void return2Media()
    {
        CampaignActivity.getInst().webView.post(() -> CampaignActivity.getInst().showFirstPage());
    }

    @JavascriptInterface
    public void touchWebView()
    {
        CampaignActivity.getInst().webView.post(() -> CampaignActivity.getInst().touchWebview());
    }

    @JavascriptInterface
    public void bltCommand(String command)
    {
        TvAdvisorShowMe.getInst().bltCommand(command);
    }

    @JavascriptInterface
    public void setTvAdvisorId(String id)
    {
        TvAdvisorShowMe.getInst().setTvAdvisorId(id);
    }

    @JavascriptInterface
    public boolean validatePassword(String password)
    {
        try {
            String decryptPass = EncryptionUtility.decrypt(MyApplication.getPmUser()._Password, EncryptionUtility.key);
            return decryptPass.equals(password);
        }
        catch (Exception ex) {}

        return false;
    }

    @JavascriptInterface
    public String getTvAdvisorId()
    {
        return PDec.TvAdvisorPrefs.getSelectedId();
    }

    @JavascriptInterface
    public void setPlayMeMode(String mode)
    {

    }

    @JavascriptInterface
    public String getPrefValueString(String key, String defValue)
    {
        return Prefs.getString(key, defValue);
    }

    @JavascriptInterface
    public boolean getPrefValueBool(String key, boolean defValue)
    {
        return Prefs.getBoolean(key, defValue);
    }

    @JavascriptInterface
    public long getPrefValueLong(String key, long defValue)
    {
        return Prefs.getLong(key, defValue);
    }

    @JavascriptInterface
    public int getPrefValueInt(String key, int defValue)
    {
        return Prefs.getInt(key, defValue);
    }

    @JavascriptInterface
    public void setPrefValueString(String key, String value)
    {
        Prefs.setPref(key, value);
    }

    @JavascriptInterface
    public void setPrefValueBool(String key, boolean value)
    {
        Prefs.setPref(key, value);
    }

    @JavascriptInterface
    public void setPrefValueLong(String key, long value)
    {
        Prefs.setPref(key, value);
    }

    @JavascriptInterface
    public void setPrefValueInt(String key, int value)
    {
        Prefs.setPref(key, value);
    }

    @JavascriptInterface
    public int getPickupReturnTime()
    {
        return Integer.parseInt(Prefs.getString(PDec.PICKUP_RETURN_TIME, "5"));
    }

    @JavascriptInterface
    public String getAskMe()
    {
        Gson g = new Gson();
        if(CampaignActivity.getInst().activeCampaign != null && CampaignActivity.getInst().activeCampaign.Questionnaires != null)
            return g.toJson(CampaignActivity.getInst().activeCampaign.Questionnaires);
        else
            return g.toJson(new ArrayList<>());
    }

    @JavascriptInterface
    public void updateAskMeResult(String answers)
    {
        AskMeShowMe.updateAskMeResult(answers);
    }

    @JavascriptInterface
    public int getTryMeReturnTime()
    {
        return Integer.parseInt(CampaignActivity.getInst().activeCampaign.ContentSettings._TryMeTime);
    }

    @JavascriptInterface
    public long getReturnToFirstPageTime()
    {
        return CampaignActivity.getInst().UserInteraction_TIMEOUT;
    }

    @JavascriptInterface
    public void startExternalApp(String packageName)
    {
        Intent launchIntent = MyApplication.getAppCntx().getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            MyApplication.getAppCntx().startActivity(launchIntent);
        }
    }

    @JavascriptInterface
    public void clearWebViewCache()
    {
        CampaignActivity.getInst().clearCookies();
    }

    @JavascriptInterface
    public void startBluetoothScan()
    {
        String devices = getPairedDevices();
        CampaignActivity.getInst().postWebViewScript("fillDiscoveredDevicesTable(" + devices + ")");
    }

    @JavascriptInterface
    public String getPairedDevices()
    {
        return PlayMeShow.getInst().getPairedDevices();
    }

    @JavascriptInterface
    public String getDeviceBinds()
    {
        return PlayMeShow.getInst().getDeviceBinds();
    }

    @JavascriptInterface
    public void setDeviceBinds(String binds)
    {
        PlayMeShow.getInst().setDeviceBinds(binds);
    }

    @JavascriptInterface
    public void pairWithBluetoothSpeaker(String deviceAddress)
    {
        PlayMeShow.getInst().pairWithBluetoothSpeaker(deviceAddress);
    }

    @JavascriptInterface
    public boolean isPairedWithSpeaker(String deviceAddress)
    {
        return PlayMeShow.getInst().isPairedWithSpeaker(deviceAddress);
    }

    @JavascriptInterface
    public boolean connectWithPairedDevice(String deviceAddress)
    {
        return PlayMeShow.getInst().connectWithPairedDevice(deviceAddress);
    }

    @JavascriptInterface
    public boolean disconnectFromPairedDevice(String deviceAddress)
    {
        return PlayMeShow.getInst().disconnectFromPairedDevice(deviceAddress);
    }

    @JavascriptInterface
    public String getPlayMeMode()
    {
        return PlayMeShow.getInst().getPlayMeMode();
    }

    @JavascriptInterface
    public String getPlaylist(String playlistId)
    {
        return PlayMeShow.getInst().getPlaylist(playlistId);
    }

    @JavascriptInterface
    public void setBTDeviceStatus(boolean isBtDeviceOn)
    {
        PlayMeShow.getInst().setBTDeviceStatus(isBtDeviceOn);
    }

    @JavascriptInterface
    public boolean isConnectedWithDevice(String deviceAddress)
    {
        return PlayMeShow.getInst().isConnectedWithDevice(deviceAddress);
    }

    @JavascriptInterface
    public void playMusic(String uri)
    {
        PlayMeShow.getInst().playMusic(uri);
    }

    @JavascriptInterface
    public void pauseMusic()
    {
        PlayMeShow.getInst().pauseMusic();
    }

    @JavascriptInterface
    public void resumeMusic()
    {
        PlayMeShow.getInst().resumeMusic();
    }

    @JavascriptInterface
    public void playerVolume(int value)
    {
        PlayMeShow.getInst().playerVolume(value);
    }

    @JavascriptInterface
    public void logProofOfPlay(String proofOfPlay)
    {
        ProofOfPlay.CreateProofOfPlayLog(proofOfPlay);
    }

    @JavascriptInterface
    public void sendSerialCommand(String command, String value)
    {
        PickUpShowMe.getInst().sendToSerialPort(command, value);
    }

    @JavascriptInterface
    public void initializeUsbSerial()
    {
        PickUpShowMe.getInst().initPairme();
    }

    @JavascriptInterface
    public boolean checkPairmeStatus()
    {
        return PickUpShowMe.getInst().checkPairmePortStatus();
    }

    @JavascriptInterface
    public String htmlTrueTimeNow()
    {
        return null;
    }
}
