/*
 * Static persistence calls for content settings, forwarded to the settings DAO of the PmDatabase
 * instance for the application context. getAll returns a new ArrayList, empty when the DAO returns
 * null.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.ContentSettings;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class ContentSettingsRepository {

    public static void insert(ContentSettings settings) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).contentSettingsDao().insert(settings);
    }

    /**
     * Returns a single settings object straight from the DAO. There is no empty fallback, so a
     * null result reaches the caller.
     */
    public static ContentSettings getByCampaign(String campaignId) {
        return PmDatabase.getInstance(MyApplication.getAppCntx()).contentSettingsDao().getByCampaign(campaignId);
    }

    public static ArrayList<ContentSettings> getAll() {
        List<ContentSettings> list = PmDatabase.getInstance(MyApplication.getAppCntx()).contentSettingsDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static void delete(ContentSettings settings) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).contentSettingsDao().delete(settings);
    }
}
