/*
 * Declares the Room data-access operations for the CampaignPage table: lookups by all rows, by
 * campaign and by id, plus insert, delete, update and clear-all writes.
 */
package application.library.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import application.library.models.CampaignPage;

import java.util.List;

@Dao
public interface CampaignPageDao {

    @Query("SELECT * FROM CampaignPage")
    List<CampaignPage> getAll();

    @Query("SELECT * FROM CampaignPage WHERE CampaignID =?")
    List<CampaignPage> getByCampaign(String CampaignID);

    /**
     * Returns one page, or null when no row has this ID.
     */
    @Query("SELECT * FROM CampaignPage WHERE ID = ?")
    CampaignPage getByID(String id);


    /**
     * REPLACE makes inserting an existing ID overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CampaignPage item);

    @Delete
    void delete(CampaignPage item);

    /**
     * Matches the row by the entity's key; an item with no matching row changes nothing.
     */
    @Update
    void update(CampaignPage CampaignPage);

    @Query("DELETE FROM CampaignPage")
    void deleteAll();
}
