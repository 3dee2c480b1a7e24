/*
 * Static persistence calls for playlist items, each getting the PmDatabase instance for the
 * application context and forwarding to its playlist item DAO. Both list reads copy the DAO result
 * into a new ArrayList and replace null with an empty list.
 */
package application.library.repositories;

import application.library.PmDatabase;
import application.library.models.PlaylistItem;
import application.productmedev.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class PlaylistItemRepository {

    /**
     * The single item comes back as the DAO returns it, with no fallback, so a null result reaches
     * the caller.
     */
    public static PlaylistItem findById(String id) {
        return PmDatabase.getInstance(MyApplication.getAppCntx()).playlistItemDao().findById(id);
    }

    public static void insert(PlaylistItem playlistItem) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).playlistItemDao().insert(playlistItem);
    }

    /**
     * The whole list goes to the DAO in one insertAll call rather than one insert call per item.
     */
    public static void insertAll(ArrayList<PlaylistItem> playlistItems) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).playlistItemDao().insertAll(playlistItems);
    }

    public static ArrayList<PlaylistItem> getByPlaylist(String playlistId) {
        List<PlaylistItem> list = PmDatabase.getInstance(MyApplication.getAppCntx()).playlistItemDao().getByPlaylist(playlistId);
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static ArrayList<PlaylistItem> getAll() {
        List<PlaylistItem> list = PmDatabase.getInstance(MyApplication.getAppCntx()).playlistItemDao().getAll();
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    public static void delete(PlaylistItem item) {
        PmDatabase.getInstance(MyApplication.getAppCntx()).playlistItemDao().delete(item);
    }
}
