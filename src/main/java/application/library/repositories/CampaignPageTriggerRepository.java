/*
 * Static persistence calls for campaign page triggers. Each method gets the PmDatabase instance
 * for the application context and calls the matching method of its campaign page trigger DAO.
 * Insert, update, delete and deleteAll return nothing.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.CampaignPageTrigger;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class CampaignPageTriggerRepository {

    public static void insert(CampaignPageTrigger trigger) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignPageTriggerDao().insert(trigger);
    }

    public static void update(CampaignPageTrigger trigger) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignPageTriggerDao().update(trigger);
    }

    public static void delete(CampaignPageTrigger trigger) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignPageTriggerDao().delete(trigger);
    }

    public static void deleteAll() {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignPageTriggerDao().deleteAll();
    }

    /**
     * Both this read and getAll copy the DAO list into a new ArrayList. A null from the DAO
     * becomes an empty list, so callers never see null. The campaign ID is passed unchanged, and
     * any matching is up to the DAO.
     */
    public static ArrayList<CampaignPageTrigger> getByCampaign(String campaignId) {
        List<CampaignPageTrigger> list = PmDatabase.getInstance(MyApplication.getAppCntx()).campaignPageTriggerDao().getByCampaign(campaignId);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static ArrayList<CampaignPageTrigger> getAll() {
        List<CampaignPageTrigger> list = PmDatabase.getInstance(MyApplication.getAppCntx()).campaignPageTriggerDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
}
