/*
 * Declares the Playlist storage contract: insert, update and delete one playlist, clear all, and
 * look up by id or campaign.
 */
package application.library.daos;

import application.library.models.Playlist;

import java.util.List;

public interface PlaylistDao {
    void insert(Playlist playlist);

    void delete(Playlist playlist);

    void update(Playlist playlist);

    void deleteAll();

    List<Playlist> getAll();

    Playlist getById(String _id);

    List<Playlist> getByCampaign(String campaign_id);

    List<Playlist> getByCampaignNested(String campaign_id);
}
