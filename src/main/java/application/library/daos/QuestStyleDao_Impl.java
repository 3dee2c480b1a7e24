/*
 * Implements the QuestStyle data access methods on top of a RoomDatabase. The constructor builds
 * four statement helpers against the QuestStyle table: one insertion, one deletion, one update and
 * one delete-all. Each write method runs its helper inside a transaction of its own. Rows are
 * keyed by _CompanyID, which the single-row delete and update use in their WHERE clauses, and the
 * three flags are stored as the integers 1 or 0. The two read methods run a SELECT, map each
 * cursor row column by column into a new QuestStyle, and close the cursor and release the pooled
 * query in a finally block.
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

import application.library.models.QuestStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the database handle and statement helpers that are built once in the constructor and
 * reused by every later call, so the SQL text is not rebuilt per call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QuestStyleDao_Impl implements QuestStyleDao {
  // Database that every adapter and query here runs against; the write methods also open and end
  // their transactions on it.
  private final RoomDatabase __db;

  // Writes a full row with INSERT OR REPLACE, so inserting a _CompanyID that is already stored
  // replaces the old row rather than failing.
  private final EntityInsertionAdapter<QuestStyle> __insertionAdapterOfQuestStyle;

  // Deletes the row whose _CompanyID equals the given object's; the object's other fields play no
  // part.
  private final EntityDeletionOrUpdateAdapter<QuestStyle> __deletionAdapterOfQuestStyle;

  // Rewrites all ten columns of the row found by _CompanyID; UPDATE OR ABORT makes a constraint
  // conflict throw instead of replacing another row.
  private final EntityDeletionOrUpdateAdapter<QuestStyle> __updateAdapterOfQuestStyle;

  // Parameterless statement that empties the table; it is acquired and released around each
  // deleteAll call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public QuestStyleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuestStyle = new EntityInsertionAdapter<QuestStyle>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below: 1 is _CompanyID, 2 to 5 are colour
        // strings, 6 to 8 are the three flags, and 9 and 10 are the last two colours. Reordering
        // the columns means renumbering every bind call.
        return "INSERT OR REPLACE INTO `QuestStyle` (`_CompanyID`,`_BackgroundColor`,`_QuestionColor`,`_AnswerColor`,`_ProgBarColor`,`_LogoLeft`,`_LogoRight`,`_HasProgBar`,`_ProgBarBackgroundColor`,`_AnswerBackgroundColor`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestStyle value) {
        // A missing string is bound as SQL NULL because Android's bindString throws on a null
        // value.
        if (value.get_CompanyID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_CompanyID());
        }
        if (value._BackgroundColor == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value._BackgroundColor);
        }
        if (value._QuestionColor == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._QuestionColor);
        }
        if (value._AnswerColor == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._AnswerColor);
        }
        if (value._ProgBarColor == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value._ProgBarColor);
        }
        final int _tmp;
        // True binds as 1 and false as 0; the readers reverse this with a nonzero test.
        _tmp = value._LogoLeft ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value._LogoRight ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value._HasProgBar ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        if (value._ProgBarBackgroundColor == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value._ProgBarBackgroundColor);
        }
        if (value._AnswerBackgroundColor == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value._AnswerBackgroundColor);
        }
      }
    };
    this.__deletionAdapterOfQuestStyle = new EntityDeletionOrUpdateAdapter<QuestStyle>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound. If _CompanyID is null, the comparison = NULL is never true in
        // SQL, so nothing is deleted.
        return "DELETE FROM `QuestStyle` WHERE `_CompanyID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestStyle value) {
        if (value.get_CompanyID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_CompanyID());
        }
      }
    };
    this.__updateAdapterOfQuestStyle = new EntityDeletionOrUpdateAdapter<QuestStyle>(__db) {
      @Override
      public String createQuery() {
        // The SET list and the WHERE clause both take _CompanyID from the same getter, so an
        // update only rewrites the row that already carries this id and cannot move a style to a
        // new id.
        return "UPDATE OR ABORT `QuestStyle` SET `_CompanyID` = ?,`_BackgroundColor` = ?,`_QuestionColor` = ?,`_AnswerColor` = ?,`_ProgBarColor` = ?,`_LogoLeft` = ?,`_LogoRight` = ?,`_HasProgBar` = ?,`_ProgBarBackgroundColor` = ?,`_AnswerBackgroundColor` = ? WHERE `_CompanyID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestStyle value) {
        if (value.get_CompanyID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_CompanyID());
        }
        if (value._BackgroundColor == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value._BackgroundColor);
        }
        if (value._QuestionColor == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._QuestionColor);
        }
        if (value._AnswerColor == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._AnswerColor);
        }
        if (value._ProgBarColor == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value._ProgBarColor);
        }
        final int _tmp;
        _tmp = value._LogoLeft ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value._LogoRight ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value._HasProgBar ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        if (value._ProgBarBackgroundColor == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value._ProgBarBackgroundColor);
        }
        if (value._AnswerBackgroundColor == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value._AnswerBackgroundColor);
        }
        // Index 11 is the WHERE key. A null id matches no row, so the update then changes nothing.
        if (value.get_CompanyID() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.get_CompanyID());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every QuestStyle row is removed.
        final String _query = "DELETE FROM QuestStyle";
        return _query;
      }
    };
  }

  @Override
  public void insert(final QuestStyle temp) {
    // Fails fast when called from inside a suspending transaction, which this blocking method
    // cannot join.
    __db.assertNotSuspendingTransaction();
    // Makes the insert atomic; if the caller already holds a transaction, this one nests inside
    // it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuestStyle.insert(temp);
      // Marking success is what lets endTransaction commit. An exception from insert skips this
      // line, and the finally block then rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike, so a transaction is never left open.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final QuestStyle temp) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, which is discarded here, so deleting a style
      // that is not stored is a silent no-op.
      __deletionAdapterOfQuestStyle.handle(temp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final QuestStyle temp) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is dropped here too, so updating an id with no stored row changes
      // nothing and reports nothing.
      __updateAdapterOfQuestStyle.handle(temp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction begins and handed back in the finally
    // block, so the next deleteAll call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement is returned even when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<QuestStyle> getAll() {
    final String _sql = "SELECT * FROM QuestStyle";
    // Takes zero bind arguments. The query object comes from Room's pool and must be released,
    // which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not first copied into memory, and null means the query cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the mapping does not
      // depend on the column order of SELECT *. A missing column throws here before any row is
      // read.
      final int _cursorIndexOfCompanyID = CursorUtil.getColumnIndexOrThrow(_cursor, "_CompanyID");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "_BackgroundColor");
      final int _cursorIndexOfQuestionColor = CursorUtil.getColumnIndexOrThrow(_cursor, "_QuestionColor");
      final int _cursorIndexOfAnswerColor = CursorUtil.getColumnIndexOrThrow(_cursor, "_AnswerColor");
      final int _cursorIndexOfProgBarColor = CursorUtil.getColumnIndexOrThrow(_cursor, "_ProgBarColor");
      final int _cursorIndexOfLogoLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "_LogoLeft");
      final int _cursorIndexOfLogoRight = CursorUtil.getColumnIndexOrThrow(_cursor, "_LogoRight");
      final int _cursorIndexOfHasProgBar = CursorUtil.getColumnIndexOrThrow(_cursor, "_HasProgBar");
      final int _cursorIndexOfProgBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "_ProgBarBackgroundColor");
      final int _cursorIndexOfAnswerBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "_AnswerBackgroundColor");
      // Sized by the row count. An empty table yields an empty list, never null.
      final List<QuestStyle> _result = new ArrayList<QuestStyle>(_cursor.getCount());
      // The cursor starts before the first row, so the loop visits each row exactly once and stops
      // after the last.
      while (_cursor.moveToNext()) {
        final QuestStyle _item;
        final String _tmp_companyID;
        // isNull is checked before getString, so a NULL column becomes a null field rather than
        // being read as text.
        if (_cursor.isNull(_cursorIndexOfCompanyID)) {
          _tmp_companyID = null;
        } else {
          _tmp_companyID = _cursor.getString(_cursorIndexOfCompanyID);
        }
        final String _tmpBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfBackgroundColor)) {
          _tmpBackgroundColor = null;
        } else {
          _tmpBackgroundColor = _cursor.getString(_cursorIndexOfBackgroundColor);
        }
        final String _tmpQuestionColor;
        if (_cursor.isNull(_cursorIndexOfQuestionColor)) {
          _tmpQuestionColor = null;
        } else {
          _tmpQuestionColor = _cursor.getString(_cursorIndexOfQuestionColor);
        }
        final String _tmpAnswerColor;
        if (_cursor.isNull(_cursorIndexOfAnswerColor)) {
          _tmpAnswerColor = null;
        } else {
          _tmpAnswerColor = _cursor.getString(_cursorIndexOfAnswerColor);
        }
        final String _tmpProgBarColor;
        if (_cursor.isNull(_cursorIndexOfProgBarColor)) {
          _tmpProgBarColor = null;
        } else {
          _tmpProgBarColor = _cursor.getString(_cursorIndexOfProgBarColor);
        }
        final boolean _tmpLogoLeft;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLogoLeft);
        // Any nonzero stored integer reads back as true, so a stored 1 gives true and a stored 0
        // gives false.
        _tmpLogoLeft = _tmp != 0;
        final boolean _tmpLogoRight;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLogoRight);
        _tmpLogoRight = _tmp_1 != 0;
        final boolean _tmpHasProgBar;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHasProgBar);
        _tmpHasProgBar = _tmp_2 != 0;
        final String _tmpProgBarBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfProgBarBackgroundColor)) {
          _tmpProgBarBackgroundColor = null;
        } else {
          _tmpProgBarBackgroundColor = _cursor.getString(_cursorIndexOfProgBarBackgroundColor);
        }
        final String _tmpAnswerBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfAnswerBackgroundColor)) {
          _tmpAnswerBackgroundColor = null;
        } else {
          _tmpAnswerBackgroundColor = _cursor.getString(_cursorIndexOfAnswerBackgroundColor);
        }
        // Values are passed by position in the same order as the insert columns. Seven of the ten
        // are strings, so a mismatched order would swap values without any type error.
        _item = new QuestStyle(_tmp_companyID,_tmpBackgroundColor,_tmpQuestionColor,_tmpAnswerColor,_tmpProgBarColor,_tmpLogoLeft,_tmpLogoRight,_tmpHasProgBar,_tmpProgBarBackgroundColor,_tmpAnswerBackgroundColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query both run even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public QuestStyle get() {
    // LIMIT 1 without an ORDER BY returns a single row, and nothing in the query decides which row
    // that is when several are stored.
    final String _sql = "SELECT * FROM QuestStyle LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCompanyID = CursorUtil.getColumnIndexOrThrow(_cursor, "_CompanyID");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "_BackgroundColor");
      final int _cursorIndexOfQuestionColor = CursorUtil.getColumnIndexOrThrow(_cursor, "_QuestionColor");
      final int _cursorIndexOfAnswerColor = CursorUtil.getColumnIndexOrThrow(_cursor, "_AnswerColor");
      final int _cursorIndexOfProgBarColor = CursorUtil.getColumnIndexOrThrow(_cursor, "_ProgBarColor");
      final int _cursorIndexOfLogoLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "_LogoLeft");
      final int _cursorIndexOfLogoRight = CursorUtil.getColumnIndexOrThrow(_cursor, "_LogoRight");
      final int _cursorIndexOfHasProgBar = CursorUtil.getColumnIndexOrThrow(_cursor, "_HasProgBar");
      final int _cursorIndexOfProgBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "_ProgBarBackgroundColor");
      final int _cursorIndexOfAnswerBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "_AnswerBackgroundColor");
      final QuestStyle _result;
      // moveToFirst is false on an empty table, which leads to the null return below rather than
      // an exception.
      if(_cursor.moveToFirst()) {
        final String _tmp_companyID;
        if (_cursor.isNull(_cursorIndexOfCompanyID)) {
          _tmp_companyID = null;
        } else {
          _tmp_companyID = _cursor.getString(_cursorIndexOfCompanyID);
        }
        final String _tmpBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfBackgroundColor)) {
          _tmpBackgroundColor = null;
        } else {
          _tmpBackgroundColor = _cursor.getString(_cursorIndexOfBackgroundColor);
        }
        final String _tmpQuestionColor;
        if (_cursor.isNull(_cursorIndexOfQuestionColor)) {
          _tmpQuestionColor = null;
        } else {
          _tmpQuestionColor = _cursor.getString(_cursorIndexOfQuestionColor);
        }
        final String _tmpAnswerColor;
        if (_cursor.isNull(_cursorIndexOfAnswerColor)) {
          _tmpAnswerColor = null;
        } else {
          _tmpAnswerColor = _cursor.getString(_cursorIndexOfAnswerColor);
        }
        final String _tmpProgBarColor;
        if (_cursor.isNull(_cursorIndexOfProgBarColor)) {
          _tmpProgBarColor = null;
        } else {
          _tmpProgBarColor = _cursor.getString(_cursorIndexOfProgBarColor);
        }
        final boolean _tmpLogoLeft;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLogoLeft);
        _tmpLogoLeft = _tmp != 0;
        final boolean _tmpLogoRight;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLogoRight);
        _tmpLogoRight = _tmp_1 != 0;
        final boolean _tmpHasProgBar;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHasProgBar);
        _tmpHasProgBar = _tmp_2 != 0;
        final String _tmpProgBarBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfProgBarBackgroundColor)) {
          _tmpProgBarBackgroundColor = null;
        } else {
          _tmpProgBarBackgroundColor = _cursor.getString(_cursorIndexOfProgBarBackgroundColor);
        }
        final String _tmpAnswerBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfAnswerBackgroundColor)) {
          _tmpAnswerBackgroundColor = null;
        } else {
          _tmpAnswerBackgroundColor = _cursor.getString(_cursorIndexOfAnswerBackgroundColor);
        }
        _result = new QuestStyle(_tmp_companyID,_tmpBackgroundColor,_tmpQuestionColor,_tmpAnswerColor,_tmpProgBarColor,_tmpLogoLeft,_tmpLogoRight,_tmpHasProgBar,_tmpProgBarBackgroundColor,_tmpAnswerBackgroundColor);
      } else {
        // Callers must handle null when no style is stored.
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, including the null result and any exception thrown while mapping.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps straight to a string, or to a boolean through
  // the inline 1/0 handling, so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
