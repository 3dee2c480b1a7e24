/*
 * Static persistence calls for campaign pages, routed to the campaign page DAO of the PmDatabase
 * instance for the application context. Insert, update, delete and deleteAll hand the call
 * straight to the DAO. Reads return a new ArrayList copy.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.CampaignPage;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class CampaignPageRepository {

    public static void insert(CampaignPage campaignPage) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignPageDao().insert(campaignPage);
    }

    public static void update(CampaignPage campaignPage) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignPageDao().update(campaignPage);
    }

    public static void delete(CampaignPage campaignPage) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignPageDao().delete(campaignPage);
    }

    public static void deleteAll() {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignPageDao().deleteAll();
    }

    /**
     * Lookup by campaign ID, done entirely in the DAO. When the DAO returns null, the caller gets
     * an empty list rather than null, which keeps loops over the result safe.
     */
    public static ArrayList<CampaignPage> getByCampaign(String campaignId) {
        List<CampaignPage> list = PmDatabase.getInstance(MyApplication.getAppCntx()).campaignPageDao().getByCampaign(campaignId);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static ArrayList<CampaignPage> getAll() {
        List<CampaignPage> list = PmDatabase.getInstance(MyApplication.getAppCntx()).campaignPageDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
}
