/*
 * Static persistence calls for campaigns. Insert, update, delete and deleteAll forward the entity
 * to the campaign DAO of the PmDatabase instance for the application context. getAll copies the
 * DAO's list into a new ArrayList, or returns an empty list when the DAO gives null.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.Campaign;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class CampaignRepository {

    public static void insert(Campaign campaign) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignDao().insert(campaign);
    }

    public static void update(Campaign campaign) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignDao().update(campaign);
    }

    public static void delete(Campaign campaign) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignDao().delete(campaign);
    }

    public static void deleteAll() {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignDao().deleteAll();
    }

    public static ArrayList<Campaign> getAll() {
        List<Campaign> list = PmDatabase.getInstance(MyApplication.getAppCntx()).campaignDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
}
