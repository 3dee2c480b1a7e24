/*
 * Static persistence calls for PmApps, forwarded to the PmApp DAO of the PmDatabase instance for
 * the application context. Only get also loads the app's files; getByCampaign and getAll return
 * apps as the DAO gives them, wrapped in a new ArrayList.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.PmApp;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class PmAppRepository {

    public static void insert(PmApp pmApp) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppDao().insert(pmApp);
    }

    /**
     * Loads the app by packet ID. When the app is found, this sets AllFiles from its packet ID and
     * only then calls fillFileLists. A missing app returns null, with no file lookup.
     */
    public static PmApp get(String packetId) {
        PmApp app = PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppDao().get(packetId);
        if (app != null) {
            app.AllFiles = PmAppFileRepository.getByPmApp(app.getPacketID());
            app.fillFileLists();
        }
        return app;
    }

    public static ArrayList<PmApp> getByCampaign(String campaignId) {
        List<PmApp> list = PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppDao().getByCampaign(campaignId);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static void delete(PmApp pmApp) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppDao().delete(pmApp);
    }

    public static ArrayList<PmApp> getAll() {
        List<PmApp> list = PmDatabase.getInstance(MyApplication.getAppCntx()).pmAppDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }
}
