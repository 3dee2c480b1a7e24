/*
 * Declares the Room data access operations for CampaignTime rows.
 */
package application.library.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import application.library.models.CampaignTime;

import java.util.List;

@Dao
public interface CampaignTimeDao {
   /**
    * A row with an existing primary key is replaced rather than rejected.
    */
   @Insert(onConflict = OnConflictStrategy.REPLACE)
   void insert(CampaignTime CampaignTime);

   @Delete
   void delete(CampaignTime CampaignTime);

   @Update(onConflict = OnConflictStrategy.ABORT)
   void update(CampaignTime CampaignTime);

   @Query("DELETE FROM CampaignTime")
   void deleteAll();

   @Query("SELECT * FROM CampaignTime")
   List<CampaignTime> getAll();

   /**
    * Returns every CampaignTime whose _DayID equals day; no match gives an empty list.
    */
   @Query("SELECT * FROM CampaignTime WHERE _DayID =:day")
   List<CampaignTime> getByDay(String day);

}
