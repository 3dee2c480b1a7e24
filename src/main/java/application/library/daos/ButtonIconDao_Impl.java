/*
 * Maps ButtonIcon objects to rows of the ButtonIcon table, whose three string columns are name,
 * path and hash. The constructor prepares an insert, a delete and an update adapter plus a shared
 * delete-all statement, all on one RoomDatabase. Each write method then runs its adapter or
 * statement inside its own transaction, which commits only if no exception is thrown first.
 * Deletion and update find rows by _Name. getAll reads every row back through a cursor into new
 * ButtonIcon objects, turning SQL NULL into Java null.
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

import application.library.models.ButtonIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ButtonIconDao_Impl implements ButtonIconDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ButtonIcon> __insertionAdapterOfButtonIcon;

  private final EntityDeletionOrUpdateAdapter<ButtonIcon> __deletionAdapterOfButtonIcon;

  private final EntityDeletionOrUpdateAdapter<ButtonIcon> __updateAdapterOfButtonIcon;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ButtonIconDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE overwrites a row that conflicts with the new icon on a key, instead of
    // failing. The table name is spelled with different case in different statements, but SQLite
    // ignores case in table names, so every statement hits the same table.
    this.__insertionAdapterOfButtonIcon = new EntityInsertionAdapter<ButtonIcon>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Buttonicon` (`_Name`,`_Path`,`_Hash`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ButtonIcon value) {
        // Parameters are numbered from 1 in the column order of the query, and a null field binds
        // SQL NULL rather than throwing.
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
    this.__deletionAdapterOfButtonIcon = new EntityDeletionOrUpdateAdapter<ButtonIcon>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Buttonicon` WHERE `_Name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ButtonIcon value) {
        // With a null name the clause becomes `_Name = NULL`, which SQL never treats as true, so
        // nothing is deleted.
        if (value._Name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value._Name);
        }
      }
    };
    // UPDATE OR ABORT undoes only this statement on a constraint conflict and throws, so update's
    // transaction ends without being marked successful.
    this.__updateAdapterOfButtonIcon = new EntityDeletionOrUpdateAdapter<ButtonIcon>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Buttonicon` SET `_Name` = ?,`_Path` = ?,`_Hash` = ? WHERE `_Name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ButtonIcon value) {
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
        // The fourth parameter fills the WHERE clause with the same _Name used in SET, so only the
        // row already holding that name changes; an icon whose name differs from every stored name
        // updates nothing.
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
        final String _query = "DELETE FROM ButtonIcon";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ButtonIcon icon) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful runs only after the insert returns, so an exception skips it and
    // endTransaction in finally rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfButtonIcon.insert(icon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ButtonIcon icon) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfButtonIcon.handle(icon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ButtonIcon icon) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfButtonIcon.handle(icon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and returned in finally after the
    // transaction ends, so it goes back for reuse even when the delete throws.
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
  public List<ButtonIcon> getAll() {
    final String _sql = "SELECT * FROM ButtonIcon";
    // No bind arguments; the pooled query object is released in finally together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, and a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "_Name");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "_Path");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "_Hash");
      // An empty table yields an empty list, never null.
      final List<ButtonIcon> _result = new ArrayList<ButtonIcon>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ButtonIcon _item;
        _item = new ButtonIcon();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item._Name = null;
        } else {
          _item._Name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _item._Path = null;
        } else {
          _item._Path = _cursor.getString(_cursorIndexOfPath);
        }
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _item._Hash = null;
        } else {
          _item._Hash = _cursor.getString(_cursorIndexOfHash);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column is a plain string and needs no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
