/*
 * Static persistence calls for campaign days, each getting the PmDatabase instance from the
 * application context and forwarding to the campaign day DAO. Writes pass the entity straight
 * through. The two reads wrap the DAO list in a fresh ArrayList.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.CampaignDay;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class CampaignDayRepository {

    public static void insert(CampaignDay campaignDay) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignDayDao().insert(campaignDay);
    }

    public static void update(CampaignDay campaignDay) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignDayDao().update(campaignDay);
    }

    public static void delete(CampaignDay campaignDay) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignDayDao().delete(campaignDay);
    }

    public static void deleteAll() {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignDayDao().deleteAll();
    }

    /**
     * The campaign ID goes to the DAO unchanged. A null DAO result becomes an empty list, so an
     * empty return can mean either no rows or that null case.
     */
    public static ArrayList<CampaignDay> getByCampaign(String campaignId) {
        List<CampaignDay> list = PmDatabase.getInstance(MyApplication.getAppCntx()).campaignDayDao().getByCampaign(campaignId);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static ArrayList<CampaignDay> getAll() {
        List<CampaignDay> list = PmDatabase.getInstance(MyApplication.getAppCntx()).campaignDayDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
}
