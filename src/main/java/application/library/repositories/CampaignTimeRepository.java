/*
 * Static persistence calls for campaign times, each forwarded to the campaign time DAO of the
 * PmDatabase instance for the application context. Reads are by day ID or over all rows.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.CampaignTime;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class CampaignTimeRepository {

    public static void insert(CampaignTime campaignTime) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignTimeDao().insert(campaignTime);
    }
    /**
     * The day ID is handed to the DAO unchanged. The result is copied into a new ArrayList, and a
     * null DAO result becomes an empty list.
     */
    public static ArrayList<CampaignTime> getByDay(String dayId) {
        List<CampaignTime> list = PmDatabase.getInstance(MyApplication.getAppCntx()).campaignTimeDao().getByDay(dayId);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static void delete(CampaignTime campaignTime) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).campaignTimeDao().delete(campaignTime);
    }
    public static ArrayList<CampaignTime> getAll() {
        List<CampaignTime> list = PmDatabase.getInstance(MyApplication.getAppCntx()).campaignTimeDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
}
