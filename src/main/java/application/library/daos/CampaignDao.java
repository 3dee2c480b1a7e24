/*
 * Declares insert, delete, update, clear-all and read-all operations on stored Campaign records.
 */
package application.library.daos;

import application.library.models.Campaign;

import java.util.List;

public interface CampaignDao {

    void insert(Campaign campaign);

    void delete(Campaign campaign);

    void update(Campaign campaign);

    void deleteAll();

    List<Campaign> getAll();

}
