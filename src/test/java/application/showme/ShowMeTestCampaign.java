package application.showme;

import org.apache.commons.lang.StringEscapeUtils;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import application.library.models.Campaign;
import application.library.models.PmApp;
import application.productmedev.CampaignActivity;

/** Shared fixtures of the show-me tests: the campaign screen and a campaign with one app. */
class ShowMeTestCampaign {

    static CampaignActivity campaignActivity() {
        return Robolectric.buildActivity(CampaignActivity.class).create().visible().get();
    }

    /** A campaign with one app of the given UI type (4 TV advisor, 5 pick-up) and app JSON. */
    static Campaign withApp(int uiId, String appJson) {
        Campaign campaign = new Campaign("cmp-1", false, "Shop", null, null, false, null, null, false);
        campaign.Apps = new ArrayList<>();
        campaign.Apps.add(new PmApp("app-1", null, "cmp-1", "App", "App", 0,
                "var appJsonString=\"" + StringEscapeUtils.escapeJavaScript(appJson) + "\";", null, null, false, uiId, 1));
        return campaign;
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }
}
