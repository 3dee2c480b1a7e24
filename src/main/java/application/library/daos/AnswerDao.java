/*
 * Declares Room access to the Answer table; AnswerDao_Impl carries the generated SQL for each
 * method.
 */
package application.library.daos;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import application.library.models.Answer;

import java.util.List;

@Dao
public interface AnswerDao {

    @Query("SELECT * FROM Answer")
    List<Answer> getAll();

    @Query("SELECT * FROM Answer WHERE _QuestionnaireID=:QuestionnaireID")
    List<Answer> getByQuestionnaire(String QuestionnaireID);

    /**
     * Insert replaces any stored row with the same primary key, while update and delete match rows
     * by that key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Answer answer);

    @Update
    void update(Answer answer);

    @Delete
    void delete(Answer answer);

    @Query("DELETE FROM Answer")
    void deleteAll();

}
