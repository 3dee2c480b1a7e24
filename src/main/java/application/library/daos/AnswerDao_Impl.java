/*
 * Implements AnswerDao for Room. The constructor prepares one insert, delete, update and
 * delete-all statement tied to the database. Each write method wraps its statement in a
 * transaction that commits only when setTransactionSuccessful runs before endTransaction. The two
 * readers run a pooled query, map each cursor row to an Answer by column name, and always close
 * the cursor and release the query. Null fields are bound as SQL NULL, and reads turn NULL back
 * into null.
 */
package application.library.daos;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import application.library.models.Answer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AnswerDao_Impl implements AnswerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Answer> __insertionAdapterOfAnswer;

  private final EntityDeletionOrUpdateAdapter<Answer> __deletionAdapterOfAnswer;

  private final EntityDeletionOrUpdateAdapter<Answer> __updateAdapterOfAnswer;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AnswerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Column order here fixes the bind positions: _ID is 1, _QuestionnaireID 2, _Answer 3,
    // _Language 4. Changing one without the other shifts values into the wrong columns.
    this.__insertionAdapterOfAnswer = new EntityInsertionAdapter<Answer>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Answer` (`_ID`,`_QuestionnaireID`,`_Answer`,`_Language`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Answer value) {
        // Ids come through getters, while answer text and language are read as fields directly.
        if (value.get_ID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_ID());
        }
        if (value.get_QuestionnaireID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.get_QuestionnaireID());
        }
        if (value._Answer == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._Answer);
        }
        if (value._Language == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._Language);
        }
      }
    };
    // Deletes by primary key alone, so only _ID is bound. An Answer whose other fields differ
    // still removes the stored row.
    this.__deletionAdapterOfAnswer = new EntityDeletionOrUpdateAdapter<Answer>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Answer` WHERE `_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Answer value) {
        if (value.get_ID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_ID());
        }
      }
    };
    this.__updateAdapterOfAnswer = new EntityDeletionOrUpdateAdapter<Answer>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash throw; the transaction then ends without success and
        // rolls back.
        return "UPDATE OR ABORT `Answer` SET `_ID` = ?,`_QuestionnaireID` = ?,`_Answer` = ?,`_Language` = ? WHERE `_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Answer value) {
        if (value.get_ID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_ID());
        }
        if (value.get_QuestionnaireID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.get_QuestionnaireID());
        }
        if (value._Answer == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._Answer);
        }
        if (value._Language == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._Language);
        }
        // Position 5 fills the WHERE clause with the same _ID, so the row is located by its key.
        // An Answer with a null _ID matches nothing, since NULL never equals NULL in SQL.
        if (value.get_ID() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.get_ID());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Answer";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Answer answer) {
    // Guards against use inside a suspending transaction before blocking on the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAnswer.insert(answer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Answer answer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAnswer.handle(answer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Answer answer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAnswer.handle(answer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired outside the transaction and released after it ends, in
    // finally, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Answer> getAll() {
    final String _sql = "SELECT * FROM Answer";
    // Zero arguments are bound; the pooled query is released in finally once the rows are read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so SELECT * column order does not matter; a missing column
      // throws.
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfQuestionnaireID = CursorUtil.getColumnIndexOrThrow(_cursor, "_QuestionnaireID");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "_Answer");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "_Language");
      // Sized from the row count up front; an empty table yields an empty list, never null.
      final List<Answer> _result = new ArrayList<Answer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Answer _item;
        final String __ID;
        if (_cursor.isNull(_cursorIndexOfID)) {
          __ID = null;
        } else {
          __ID = _cursor.getString(_cursorIndexOfID);
        }
        final String __QuestionnaireID;
        if (_cursor.isNull(_cursorIndexOfQuestionnaireID)) {
          __QuestionnaireID = null;
        } else {
          __QuestionnaireID = _cursor.getString(_cursorIndexOfQuestionnaireID);
        }
        final String __Answer;
        if (_cursor.isNull(_cursorIndexOfAnswer)) {
          __Answer = null;
        } else {
          __Answer = _cursor.getString(_cursorIndexOfAnswer);
        }
        final String __Language;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          __Language = null;
        } else {
          __Language = _cursor.getString(_cursorIndexOfLanguage);
        }
        // Built through the four-argument constructor in column order: id, questionnaire id,
        // answer, language.
        _item = new Answer(__ID,__QuestionnaireID,__Answer,__Language);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally keeps both from leaking when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Answer> getByQuestionnaire(final String QuestionnaireID) {
    final String _sql = "SELECT * FROM Answer WHERE _QuestionnaireID=?";
    // One argument slot. A null QuestionnaireID is bound as NULL, which the equality test never
    // matches, so the result is empty.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (QuestionnaireID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, QuestionnaireID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfQuestionnaireID = CursorUtil.getColumnIndexOrThrow(_cursor, "_QuestionnaireID");
      final int _cursorIndexOfAnswer = CursorUtil.getColumnIndexOrThrow(_cursor, "_Answer");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "_Language");
      final List<Answer> _result = new ArrayList<Answer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Answer _item;
        final String __ID;
        if (_cursor.isNull(_cursorIndexOfID)) {
          __ID = null;
        } else {
          __ID = _cursor.getString(_cursorIndexOfID);
        }
        final String __QuestionnaireID;
        if (_cursor.isNull(_cursorIndexOfQuestionnaireID)) {
          __QuestionnaireID = null;
        } else {
          __QuestionnaireID = _cursor.getString(_cursorIndexOfQuestionnaireID);
        }
        final String __Answer;
        if (_cursor.isNull(_cursorIndexOfAnswer)) {
          __Answer = null;
        } else {
          __Answer = _cursor.getString(_cursorIndexOfAnswer);
        }
        final String __Language;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          __Language = null;
        } else {
          __Language = _cursor.getString(_cursorIndexOfLanguage);
        }
        _item = new Answer(__ID,__QuestionnaireID,__Answer,__Language);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every Answer column is bound as a String, so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
