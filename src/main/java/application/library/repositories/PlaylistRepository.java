package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.Playlist;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Static persistence calls for playlists, forwarded to the playlist DAO of the PmDatabase instance
 * for the application context. The list reads copy the DAO result into a new ArrayList, and a null
 * result becomes an empty list.
 */
public class PlaylistRepository {

    public static ArrayList<Playlist> getByCampaign(String campaignId) {
        List<Playlist> list = PmDatabase.getInstance(MyApplication.getAppCntx()).playlistDao().getByCampaign(campaignId);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    /**
     * Uses the DAO's own getByCampaignNested query, which is separate from getByCampaign. Its
     * result is wrapped the same way.
     */
    public static ArrayList<Playlist> getByCampaignNested(String campaignId) {
        List<Playlist> list = PmDatabase.getInstance(MyApplication.getAppCntx()).playlistDao().getByCampaignNested(campaignId);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    /**
     * One playlist, returned exactly as the DAO gives it. Unlike the list reads, it has no empty
     * fallback.
     */
    public static Playlist getById(String id) {
        return PmDatabase.getInstance(MyApplication.getAppCntx()).playlistDao().getById(id);
    }

    public static void insert(Playlist playlist) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).playlistDao().insert(playlist);
    }

    public static ArrayList<Playlist> getAll() {
        List<Playlist> list = PmDatabase.getInstance(MyApplication.getAppCntx()).playlistDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static void delete(Playlist playlist) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).playlistDao().delete(playlist);
    }
}
