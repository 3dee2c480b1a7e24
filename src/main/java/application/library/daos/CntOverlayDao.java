/*
 * Declares Room data access operations for CntOverlay rows, including a lookup by campaign.
 */
package application.library.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import application.library.models.CntOverlay;

import java.util.List;

@Dao
public interface CntOverlayDao {
   @Insert(onConflict = OnConflictStrategy.REPLACE)
   void insert(CntOverlay CntOverlay);

   @Delete
   void delete(CntOverlay CntOverlay);

   @Update(onConflict = OnConflictStrategy.ABORT)
   void update(CntOverlay CntOverlay);

   @Query("DELETE FROM CntOverlay")
   void deleteAll();

   @Query("SELECT * FROM CntOverlay")
   List<CntOverlay> getAll();

   /**
    * Single-object result: Room returns null when no row has this CampaignID, and the first row
    * when several do.
    */
   @Query("SELECT * FROM CntOverlay WHERE CampaignID =:campaign")
   CntOverlay getByCampaign(String campaign);
}
