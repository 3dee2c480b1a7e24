package application.library.daos;

import application.library.models.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage operations for PlaylistItem rows, including lookups by ID and by playlist.
 */
public interface PlaylistItemDao {
    void insert(PlaylistItem playlistItem);

    void insertAll(ArrayList<PlaylistItem> playlistItems);

    void delete(PlaylistItem playlistItem);

    void update(PlaylistItem playlistItem);

    void deleteAll();

    PlaylistItem findById(String id);

    List<PlaylistItem> getAll();

    /**
     * Items of the playlist sorted by No ascending.
     */
    List<PlaylistItem> getByPlaylist(String playlistId);
}
