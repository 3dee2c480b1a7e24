/*
 * Declares Room queries on the ButtonIcon table: read all rows, write or remove one row by primary
 * key, or clear the table.
 */
package application.library.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import application.library.models.ButtonIcon;

import java.util.List;

@Dao
public interface ButtonIconDao {

    @Query("SELECT * FROM ButtonIcon")
    List<ButtonIcon> getAll();

    /**
     * Insert replaces an existing row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ButtonIcon buttonIcon);

    @Update
    void update(ButtonIcon buttonIcon);

    @Delete
    void delete(ButtonIcon buttonIcon);

    @Query("DELETE FROM ButtonIcon")
    void deleteAll();
}
