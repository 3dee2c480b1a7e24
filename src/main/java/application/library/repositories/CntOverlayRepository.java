/*
 * Static persistence calls for content overlays, forwarded to the overlay DAO of the PmDatabase
 * instance for the application context. getAll wraps the DAO list in a new ArrayList, with an
 * empty list for null.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.CntOverlay;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class CntOverlayRepository {

    public static void insert(CntOverlay overlay) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).cntOverlayDao().insert(overlay);
    }

    /**
     * Returns one overlay exactly as the DAO gives it. Unlike getAll, it has no fallback, so
     * callers must handle a null result.
     */
    public static CntOverlay getByCampaign(String campaignId) {
        return PmDatabase.getInstance(MyApplication.getAppCntx()).cntOverlayDao().getByCampaign(campaignId);
    }

    public static ArrayList<CntOverlay> getAll() {
        List<CntOverlay> list = PmDatabase.getInstance(MyApplication.getAppCntx()).cntOverlayDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static void delete(CntOverlay overlay) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).cntOverlayDao().delete(overlay);
    }
}
