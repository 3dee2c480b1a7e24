/*
 * Commands that the activity from ShowMeActivityFactory accepts: video category, audio source and
 * volume, overlay image and layout, web view scripts and URLs, TV advisor status and Wi-Fi
 * updates, screenshots, brightness and proof-of-play. Because the factory returns CampaignActivity
 * and MediaActivity instances as this type, callers can drive either through one reference.
 */
package application.productmedev;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import application.classlib.Apps.TvAdvisor.TvAdvisorMessage;

public interface ShowMeActivityInterface {

    void changeVideoCategory(String category);

    void changeAudioSrc(int audioSrc);

    void changeAudioVol(int value);

    void goToMain(boolean comesFromDemoMode);

    void setOverlayImage(String url, int width, int height);

    void playVideoStream();

    Activity getActivityInstance();

    void setOverlayLayoutParams(FrameLayout.LayoutParams layoutParams);

    void setOverlayVisibility(int visibility);

    void showHideLoaderFromPlayMe(boolean show);

    WebView getWebView();

    boolean getShowDetailsForStateLogs();

    void applyBrightness();

    void wifiConnectionUpdateTvAdvisor(String ssid);

    void updateTvAdvLocalStatus(TvAdvisorMessage tam);

    void getScreenShot();

    void tvAdvApMustConnectedId(int id);

    boolean getUnlockLayoutVisibility();

    void addVideoProofOfPlay(String videoID);

    void tvAdvChangeVideoSize(int width, int height, String position);

    void postWebViewScript(String script);

    void loadUrlToWebView(String url);
}
