/*
 * Maps Question objects to rows of the Question table through Room and reads them back. The
 * constructor builds the insert, delete, update and delete-all statements once against the shared
 * RoomDatabase. Each write method runs one of those statements inside its own transaction. getAll
 * and getByQuestionnaire run pooled SELECT queries and turn every cursor row into a new Question.
 * All four columns are text that may be NULL, so each value is bound or read with a null check
 * first, and every call runs synchronously on the caller's thread.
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

import application.library.models.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Database access object class for the object, the question itself.
 *
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QuestionDao_Impl implements QuestionDao {
  // Database that every statement and transaction below runs against; set once in the constructor
  // and never replaced.
  private final RoomDatabase __db;

  // Compiled once with the INSERT OR REPLACE text below and rebound for each question passed to
  // insert.
  private final EntityInsertionAdapter<Question> __insertionAdapterOfQuestion;

  // Deletes by _ID only; the other fields of the passed question play no part in choosing the row.
  private final EntityDeletionOrUpdateAdapter<Question> __deletionAdapterOfQuestion;

  // Rewrites all four columns of the row whose _ID equals the question's own _ID.
  private final EntityDeletionOrUpdateAdapter<Question> __updateAdapterOfQuestion;

  // A single reusable DELETE statement; deleteAll acquires it and must release it so later calls
  // can take it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public QuestionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuestion = new EntityInsertionAdapter<Question>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing one on a unique constraint replaces
        // it instead of failing, so inserting the same question twice overwrites it.
        return "INSERT OR REPLACE INTO `Question` (`_ID`,`_QuestionnaireID`,`_Question`,`_Language`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Question value) {
        // Parameters are 1-based and follow the column order in the INSERT text: 1 _ID, 2
        // _QuestionnaireID, 3 _Question, 4 _Language; reordering either side breaks the mapping,
        // and null fields become SQL NULL through bindNull.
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
        if (value._Question == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._Question);
        }
        if (value._Language == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._Language);
        }
      }
    };
    this.__deletionAdapterOfQuestion = new EntityDeletionOrUpdateAdapter<Question>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Question` WHERE `_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Question value) {
        if (value.get_ID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_ID());
        }
      }
    };
    this.__updateAdapterOfQuestion = new EntityDeletionOrUpdateAdapter<Question>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash throw out of handle, which skips
        // setTransactionSuccessful in update so the change is rolled back.
        return "UPDATE OR ABORT `Question` SET `_ID` = ?,`_QuestionnaireID` = ?,`_Question` = ?,`_Language` = ? WHERE `_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Question value) {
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
        if (value._Question == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._Question);
        }
        if (value._Language == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._Language);
        }
        // Parameter 5 fills the WHERE clause with the same _ID as parameter 1, so the matched row
        // keeps its _ID; a question with a null _ID matches no row because _ID = NULL is never
        // true in SQL.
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
        // No WHERE clause: every question row is removed, whatever questionnaire it belongs to.
        final String _query = "DELETE FROM Question";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Question question) {
    // Room's check that the caller is not inside a suspending transaction, done before any work
    // starts.
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuestion.insert(question);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Question question) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE for this one question; a question whose _ID is in no row deletes nothing,
      // which is not an error in SQL.
      __deletionAdapterOfQuestion.handle(question);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Question question) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matching uses the _ID the object holds now, so changing a question's _ID before calling
      // update makes it miss its old row.
      __updateAdapterOfQuestion.handle(question);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released only after endTransaction in the finally block,
    // so the shared statement is handed back even when the delete fails.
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
  public List<Question> getAll() {
    final String _sql = "SELECT * FROM Question";
    // Takes a pooled query object with zero bind arguments; it is returned to the pool in the
    // finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false and null arguments mean the cursor is not copied and no cancellation signal is
    // passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws here,
      // before any row is read.
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfQuestionnaireID = CursorUtil.getColumnIndexOrThrow(_cursor, "_QuestionnaireID");
      final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "_Question");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "_Language");
      // Capacity is set to the row count, so an empty table gives an empty list rather than null.
      final List<Question> _result = new ArrayList<Question>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Question _item;
        final String _tmp_ID;
        // A NULL column becomes a null field instead of being read with getString.
        if (_cursor.isNull(_cursorIndexOfID)) {
          _tmp_ID = null;
        } else {
          _tmp_ID = _cursor.getString(_cursorIndexOfID);
        }
        final String _tmp_QuestionnaireID;
        if (_cursor.isNull(_cursorIndexOfQuestionnaireID)) {
          _tmp_QuestionnaireID = null;
        } else {
          _tmp_QuestionnaireID = _cursor.getString(_cursorIndexOfQuestionnaireID);
        }
        final String _tmp__Question;
        if (_cursor.isNull(_cursorIndexOfQuestion)) {
          _tmp__Question = null;
        } else {
          _tmp__Question = _cursor.getString(_cursorIndexOfQuestion);
        }
        final String _tmp__Language;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmp__Language = null;
        } else {
          _tmp__Language = _cursor.getString(_cursorIndexOfLanguage);
        }
        // Arguments follow the constructor's order: id, questionnaire id, question text, language.
        _item = new Question(_tmp_ID,_tmp_QuestionnaireID,_tmp__Question,_tmp__Language);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool whether the loop completes or
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Question> getByQuestionnaire(final String questionnaireID) {
    final String _sql = "SELECT * FROM Question WHERE _QuestionnaireID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, and _QuestionnaireID=NULL is never true in SQL, so the result is
    // then an empty list, even if some rows have a NULL _QuestionnaireID.
    if (questionnaireID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, questionnaireID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfQuestionnaireID = CursorUtil.getColumnIndexOrThrow(_cursor, "_QuestionnaireID");
      final int _cursorIndexOfQuestion = CursorUtil.getColumnIndexOrThrow(_cursor, "_Question");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "_Language");
      // This query has no ORDER BY, so rows arrive in whatever order SQLite returns them.
      final List<Question> _result = new ArrayList<Question>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Question _item;
        final String _tmp_ID;
        if (_cursor.isNull(_cursorIndexOfID)) {
          _tmp_ID = null;
        } else {
          _tmp_ID = _cursor.getString(_cursorIndexOfID);
        }
        final String _tmp_QuestionnaireID;
        if (_cursor.isNull(_cursorIndexOfQuestionnaireID)) {
          _tmp_QuestionnaireID = null;
        } else {
          _tmp_QuestionnaireID = _cursor.getString(_cursorIndexOfQuestionnaireID);
        }
        final String _tmp__Question;
        if (_cursor.isNull(_cursorIndexOfQuestion)) {
          _tmp__Question = null;
        } else {
          _tmp__Question = _cursor.getString(_cursorIndexOfQuestion);
        }
        final String _tmp__Language;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmp__Language = null;
        } else {
          _tmp__Language = _cursor.getString(_cursorIndexOfLanguage);
        }
        _item = new Question(_tmp_ID,_tmp_QuestionnaireID,_tmp__Question,_tmp__Language);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, because every field is a string bound or read directly.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
