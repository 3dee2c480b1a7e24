/*
 * Implements the QuestStyleFile operations against a RoomDatabase over three string columns:
 * _Name, _Path and _Hash. _Name is the key that delete and update match in their WHERE clauses.
 * Each write runs in a transaction of its own, with success marked before endTransaction so that
 * any exception rolls the write back. getAll maps every row into a new QuestStyleFile, then closes
 * the cursor and releases the pooled query in a finally block.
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

import application.library.models.QuestStyleFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QuestStyleFileDao_Impl implements QuestStyleFileDao {
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so writing a _Name that is already stored overwrites its path and
  // hash.
  private final EntityInsertionAdapter<QuestStyleFile> __insertionAdapterOfQuestStyleFile;

  private final EntityDeletionOrUpdateAdapter<QuestStyleFile> __deletionAdapterOfQuestStyleFile;

  private final EntityDeletionOrUpdateAdapter<QuestStyleFile> __updateAdapterOfQuestStyleFile;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public QuestStyleFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuestStyleFile = new EntityInsertionAdapter<QuestStyleFile>(__db) {
      @Override
      public String createQuery() {
        // Bind indexes follow this column list: 1 is _Name, 2 is _Path and 3 is _Hash.
        return "INSERT OR REPLACE INTO `QuestStyleFile` (`_Name`,`_Path`,`_Hash`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestStyleFile value) {
        // A null string is bound as SQL NULL because bindString throws on null.
        if (value._Name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value._Name);
        }
        if (value._Path == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value._Path);
        }
        if (value._Hash == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._Hash);
        }
      }
    };
    this.__deletionAdapterOfQuestStyleFile = new EntityDeletionOrUpdateAdapter<QuestStyleFile>(__db) {
      @Override
      public String createQuery() {
        // Matches on _Name alone. A null name binds NULL, which equals nothing, so no row is
        // removed.
        return "DELETE FROM `QuestStyleFile` WHERE `_Name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestStyleFile value) {
        if (value._Name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value._Name);
        }
      }
    };
    this.__updateAdapterOfQuestStyleFile = new EntityDeletionOrUpdateAdapter<QuestStyleFile>(__db) {
      @Override
      public String createQuery() {
        // SET and WHERE both take _Name from the same field, so an update rewrites path and hash
        // but keeps the row under its current name.
        return "UPDATE OR ABORT `QuestStyleFile` SET `_Name` = ?,`_Path` = ?,`_Hash` = ? WHERE `_Name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuestStyleFile value) {
        if (value._Name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value._Name);
        }
        if (value._Path == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value._Path);
        }
        if (value._Hash == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._Hash);
        }
        // Index 4 is the WHERE key; a null name matches no row.
        if (value._Name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._Name);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM QuestStyleFile";
        return _query;
      }
    };
  }

  @Override
  public void insert(final QuestStyleFile questStyleFile) {
    __db.assertNotSuspendingTransaction();
    // Success is marked only after the write, so an exception makes endTransaction roll the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuestStyleFile.insert(questStyleFile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final QuestStyleFile questStyleFile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The removed-row count is ignored, so deleting an unknown name does nothing and reports
      // nothing.
      __deletionAdapterOfQuestStyleFile.handle(questStyleFile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final QuestStyleFile questStyleFile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An update whose name is not stored changes no row, and the ignored count hides this from
      // the caller.
      __updateAdapterOfQuestStyleFile.handle(questStyleFile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it in the finally block, so the statement
    // is returned for reuse even on failure.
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
  public List<QuestStyleFile> getAll() {
    final String _sql = "SELECT * FROM QuestStyleFile";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Non-copying cursor with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once; a missing column throws before any row is read.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "_Name");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "_Path");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "_Hash");
      // An empty table gives an empty list, never null.
      final List<QuestStyleFile> _result = new ArrayList<QuestStyleFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final QuestStyleFile _item;
        final String _tmp_name;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmp_name = null;
        } else {
          _tmp_name = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        // Name, path and hash are passed by position, in the same order as the insert columns.
        _item = new QuestStyleFile(_tmp_name,_tmpPath,_tmpHash);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping throws, so the cursor and the pooled query are always freed.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because all three columns are plain strings, so no type converters are
  // needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
