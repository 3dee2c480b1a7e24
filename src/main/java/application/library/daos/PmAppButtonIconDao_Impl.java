/*
 * Stores and loads PmAppButtonIcon objects in the PmAppButtonIcon table of a Room database. The
 * constructor builds one statement adapter per write operation: insert-or-replace, delete by ID,
 * update by ID, and delete every row. Each public write method runs its adapter inside its own
 * transaction on the shared database. getAll reads every row back through a cursor and rebuilds
 * the objects from five string columns.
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

import application.library.models.PmAppButtonIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PmAppButtonIconDao_Impl implements PmAppButtonIconDao {
  /**
   * Shared by all adapters and methods here; every operation asserts it is not inside a suspending
   * transaction before touching it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PmAppButtonIcon> __insertionAdapterOfPmAppButtonIcon;

  private final EntityDeletionOrUpdateAdapter<PmAppButtonIcon> __deletionAdapterOfPmAppButtonIcon;

  private final EntityDeletionOrUpdateAdapter<PmAppButtonIcon> __updateAdapterOfPmAppButtonIcon;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PmAppButtonIconDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPmAppButtonIcon = new EntityInsertionAdapter<PmAppButtonIcon>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert that clashes with a unique or primary-key constraint
        // overwrite the existing row instead of failing.
        return "INSERT OR REPLACE INTO `PmAppButtonIcon` (`ID`,`_PacketID`,`_Name`,`_Path`,`_Hash`) VALUES (?,?,?,?,?)";
      }

      // Positions 1 to 5 follow the column order in the INSERT text, and each null field is bound
      // with bindNull so the column stores SQL NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, PmAppButtonIcon value) {
        if (value.getID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getID());
        }
        if (value.get_PacketID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.get_PacketID());
        }
        if (value._Name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._Name);
        }
        if (value._Path == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._Path);
        }
        if (value._Hash == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value._Hash);
        }
      }
    };
    this.__deletionAdapterOfPmAppButtonIcon = new EntityDeletionOrUpdateAdapter<PmAppButtonIcon>(__db) {
      @Override
      public String createQuery() {
        // Only the ID identifies the row to delete. If the ID is null, the clause becomes ID =
        // NULL, which is never true in SQL, so nothing is deleted.
        return "DELETE FROM `PmAppButtonIcon` WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PmAppButtonIcon value) {
        if (value.getID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getID());
        }
      }
    };
    this.__updateAdapterOfPmAppButtonIcon = new EntityDeletionOrUpdateAdapter<PmAppButtonIcon>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash abort this statement instead of replacing rows; the
        // row is located by the WHERE parameter.
        return "UPDATE OR ABORT `PmAppButtonIcon` SET `ID` = ?,`_PacketID` = ?,`_Name` = ?,`_Path` = ?,`_Hash` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PmAppButtonIcon value) {
        if (value.getID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getID());
        }
        if (value.get_PacketID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.get_PacketID());
        }
        if (value._Name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._Name);
        }
        if (value._Path == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._Path);
        }
        if (value._Hash == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value._Hash);
        }
        // Position 6 is the WHERE key and gets the same ID as position 1, so an update rewrites
        // the other columns but never moves a row to a different ID; an ID with no matching row
        // changes nothing.
        if (value.getID() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getID());
        }
      }
    };
    // A SharedSQLiteStatement hands out one compiled statement for reuse, so every acquire must be
    // paired with a release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PmAppButtonIcon";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PmAppButtonIcon pmAppButtonIcon) {
    __db.assertNotSuspendingTransaction();
    // If an exception skips setTransactionSuccessful, endTransaction in the finally block rolls
    // the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPmAppButtonIcon.insert(pmAppButtonIcon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PmAppButtonIcon pmAppButtonIcon) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, which is ignored here, so deleting an object
      // that is not stored is not an error.
      __deletionAdapterOfPmAppButtonIcon.handle(pmAppButtonIcon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PmAppButtonIcon pmAppButtonIcon) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPmAppButtonIcon.handle(pmAppButtonIcon);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally block after endTransaction, so
    // the shared statement is returned even when the delete throws.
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
  public List<PmAppButtonIcon> getAll() {
    final String _sql = "SELECT * FROM PmAppButtonIcon";
    // The query has no parameters, so the statement is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOf_PacketID = CursorUtil.getColumnIndexOrThrow(_cursor, "_PacketID");
      final int _cursorIndexOf_Name = CursorUtil.getColumnIndexOrThrow(_cursor, "_Name");
      final int _cursorIndexOf_Path = CursorUtil.getColumnIndexOrThrow(_cursor, "_Path");
      final int _cursorIndexOf_Hash = CursorUtil.getColumnIndexOrThrow(_cursor, "_Hash");
      // Presized to the cursor's row count; an empty table yields an empty list, never null.
      final List<PmAppButtonIcon> _result = new ArrayList<PmAppButtonIcon>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PmAppButtonIcon _item;
        final String _tmpID;
        // Every column is null-checked, so SQL NULL comes back as a null field and values
        // round-trip unchanged.
        if (_cursor.isNull(_cursorIndexOfID)) {
          _tmpID = null;
        } else {
          _tmpID = _cursor.getString(_cursorIndexOfID);
        }
        final String _tmp_PacketID;
        if (_cursor.isNull(_cursorIndexOf_PacketID)) {
          _tmp_PacketID = null;
        } else {
          _tmp_PacketID = _cursor.getString(_cursorIndexOf_PacketID);
        }
        final String _tmp_Name;
        if (_cursor.isNull(_cursorIndexOf_Name)) {
          _tmp_Name = null;
        } else {
          _tmp_Name = _cursor.getString(_cursorIndexOf_Name);
        }
        final String _tmp_Path;
        if (_cursor.isNull(_cursorIndexOf_Path)) {
          _tmp_Path = null;
        } else {
          _tmp_Path = _cursor.getString(_cursorIndexOf_Path);
        }
        final String _tmp_Hash;
        if (_cursor.isNull(_cursorIndexOf_Hash)) {
          _tmp_Hash = null;
        } else {
          _tmp_Hash = _cursor.getString(_cursorIndexOf_Hash);
        }
        // Constructor arguments follow the order ID, packet ID, name, path, hash.
        _item = new PmAppButtonIcon(_tmpID,_tmp_PacketID,_tmp_Name,_tmp_Path,_tmp_Hash);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally frees both even if reading a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every mapped column is a plain string that needs no type
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
