/*
 * Stores PmAppFile rows in a Room database table and reads them back. The constructor builds four
 * reusable statement holders on one RoomDatabase: an insert-or-replace, a delete by _ID, a
 * full-row update keyed by _ID, and a delete of every row. Each write method runs its statement
 * inside its own transaction. The two queries map each cursor row, column by column, into a new
 * PmAppFile and turn the integer isFile column back into a boolean. Every method that touches the
 * database first rejects calls made from inside a suspending transaction.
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

import application.library.models.PmAppFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PmAppFileDao_Impl implements PmAppFileDao {
  /**
   * Shared by all four statement holders below; each write method opens and closes its own
   * transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Binds all nine columns by position, so the bind indexes must stay in step with the column list
   * in the INSERT text.
   */
  private final EntityInsertionAdapter<PmAppFile> __insertionAdapterOfPmAppFile;

  private final EntityDeletionOrUpdateAdapter<PmAppFile> __deletionAdapterOfPmAppFile;

  /**
   * Needs ten parameters: nine for the SET list and a tenth for the WHERE key.
   */
  private final EntityDeletionOrUpdateAdapter<PmAppFile> __updateAdapterOfPmAppFile;

  /**
   * One compiled statement shared across calls; deleteAll must acquire it before use and release
   * it afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PmAppFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPmAppFile = new EntityInsertionAdapter<PmAppFile>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique constraint is removed and replaced by
        // this one, rather than the insert failing.
        return "INSERT OR REPLACE INTO `PmAppFile` (`_ID`,`_PacketID`,`_Type`,`_Name`,`_Value`,`_LocalPath`,`_Hash`,`isFile`,`Category`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PmAppFile value) {
        // A null string field is bound with bindNull so it is stored as SQL NULL; only non-null
        // values go through bindString.
        if (value.get_ID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_ID());
        }
        if (value.get_PacketID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.get_PacketID());
        }
        if (value._Type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._Type);
        }
        if (value._Name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._Name);
        }
        if (value._Value == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value._Value);
        }
        if (value._LocalPath == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value._LocalPath);
        }
        if (value._Hash == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value._Hash);
        }
        final int _tmp;
        // SQLite has no boolean type, so isFile is stored as 1 for true and 0 for false; the
        // queries read any nonzero value back as true.
        _tmp = value.isFile ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.Category == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Category);
        }
      }
    };
    this.__deletionAdapterOfPmAppFile = new EntityDeletionOrUpdateAdapter<PmAppFile>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PmAppFile` WHERE `_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PmAppFile value) {
        // A null _ID binds NULL, and `_ID = NULL` is never true in SQL, so such an object deletes
        // nothing.
        if (value.get_ID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_ID());
        }
      }
    };
    this.__updateAdapterOfPmAppFile = new EntityDeletionOrUpdateAdapter<PmAppFile>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw out of update() before
        // setTransactionSuccessful, so the transaction rolls back and the row keeps its old
        // values.
        return "UPDATE OR ABORT `PmAppFile` SET `_ID` = ?,`_PacketID` = ?,`_Type` = ?,`_Name` = ?,`_Value` = ?,`_LocalPath` = ?,`_Hash` = ?,`isFile` = ?,`Category` = ? WHERE `_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PmAppFile value) {
        if (value.get_ID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_ID());
        }
        if (value.get_PacketID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.get_PacketID());
        }
        if (value._Type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._Type);
        }
        if (value._Name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._Name);
        }
        if (value._Value == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value._Value);
        }
        if (value._LocalPath == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value._LocalPath);
        }
        if (value._Hash == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value._Hash);
        }
        final int _tmp;
        _tmp = value.isFile ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.Category == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Category);
        }
        // Parameter 10 is the WHERE key and takes the same _ID as parameter 1, so the row is found
        // by the object's current _ID and its key is rewritten to itself. For example, _ID "a"
        // gives SET _ID='a' … WHERE _ID='a'. An update cannot move a row to a new key, and an _ID
        // that matches no row changes nothing.
        if (value.get_ID() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.get_ID());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PmAppFile";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PmAppFile file) {
    // Checked before beginTransaction so that misuse fails before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPmAppFile.insert(file);
      // Success is marked only after the insert. An exception skips this line, and endTransaction
      // in the finally block then rolls the work back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PmAppFile file) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, but the count is dropped here, so callers
      // cannot tell whether any row matched.
      __deletionAdapterOfPmAppFile.handle(file);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PmAppFile file) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, the affected-row count is discarded, so an update that matches no row
      // returns normally.
      __updateAdapterOfPmAppFile.handle(file);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally block after endTransaction, so
    // the shared statement is handed back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // No WHERE clause, so every row goes; on an empty table this affects zero rows and still
      // commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<PmAppFile> getAll() {
    final String _sql = "SELECT * FROM PmAppFile";
    // Borrowed from Room's shared query pool with zero bind arguments, and returned to it by
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The null argument means the query runs without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop, rather than for each row.
      // getColumnIndexOrThrow throws if the result lacks any expected column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfPacketID = CursorUtil.getColumnIndexOrThrow(_cursor, "_PacketID");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_Type");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "_Name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "_Value");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "_LocalPath");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "_Hash");
      final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<PmAppFile> _result = new ArrayList<PmAppFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PmAppFile _item;
        final String _tmp_ID;
        // Each string column is tested with isNull first, so SQL NULL comes back as a Java null
        // rather than through getString.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_ID = null;
        } else {
          _tmp_ID = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmp_PacketID;
        if (_cursor.isNull(_cursorIndexOfPacketID)) {
          _tmp_PacketID = null;
        } else {
          _tmp_PacketID = _cursor.getString(_cursorIndexOfPacketID);
        }
        final String _tmp__Type;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp__Type = null;
        } else {
          _tmp__Type = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmp__Name;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmp__Name = null;
        } else {
          _tmp__Name = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmp__Value;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmp__Value = null;
        } else {
          _tmp__Value = _cursor.getString(_cursorIndexOfValue);
        }
        final String _tmp__LocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmp__LocalPath = null;
        } else {
          _tmp__LocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        final String _tmp__Hash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmp__Hash = null;
        } else {
          _tmp__Hash = _cursor.getString(_cursorIndexOfHash);
        }
        final boolean _tmpIsFile;
        final int _tmp;
        // Reverses the stored encoding: 0 gives false, and any other value, such as 1 or 2, gives
        // true.
        _tmp = _cursor.getInt(_cursorIndexOfIsFile);
        _tmpIsFile = _tmp != 0;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        // The arguments must follow the PmAppFile constructor's parameter order. Every one except
        // isFile is a String, so swapping two of them would still compile but store values in the
        // wrong fields.
        _item = new PmAppFile(_tmp_ID,_tmp_PacketID,_tmp__Type,_tmp__Name,_tmp__Value,_tmp__LocalPath,_tmp__Hash,_tmpIsFile,_tmpCategory);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement returns the statement to the pool,
      // whether the loop finished or threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows whose _PacketID equals pmAppID, using the same row mapping as getAll.
   */
  @Override
  public List<PmAppFile> getByPmApp(final String pmAppID) {
    final String _sql = "SELECT * FROM PmAppFile WHERE _PacketID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pmAppID binds NULL, and `_PacketID = NULL` is never true in SQL, so this yields an
    // empty list rather than rows with no packet ID.
    if (pmAppID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pmAppID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfPacketID = CursorUtil.getColumnIndexOrThrow(_cursor, "_PacketID");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_Type");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "_Name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "_Value");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "_LocalPath");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "_Hash");
      final int _cursorIndexOfIsFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isFile");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      // Sized to the matching row count; when no rows match, the result is an empty list.
      final List<PmAppFile> _result = new ArrayList<PmAppFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PmAppFile _item;
        final String _tmp_ID;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmp_ID = null;
        } else {
          _tmp_ID = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmp_PacketID;
        if (_cursor.isNull(_cursorIndexOfPacketID)) {
          _tmp_PacketID = null;
        } else {
          _tmp_PacketID = _cursor.getString(_cursorIndexOfPacketID);
        }
        final String _tmp__Type;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp__Type = null;
        } else {
          _tmp__Type = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmp__Name;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmp__Name = null;
        } else {
          _tmp__Name = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmp__Value;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmp__Value = null;
        } else {
          _tmp__Value = _cursor.getString(_cursorIndexOfValue);
        }
        final String _tmp__LocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmp__LocalPath = null;
        } else {
          _tmp__LocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        final String _tmp__Hash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmp__Hash = null;
        } else {
          _tmp__Hash = _cursor.getString(_cursorIndexOfHash);
        }
        final boolean _tmpIsFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFile);
        _tmpIsFile = _tmp != 0;
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _item = new PmAppFile(_tmp_ID,_tmp_PacketID,_tmp__Type,_tmp__Name,_tmp__Value,_tmp__LocalPath,_tmp__Hash,_tmpIsFile,_tmpCategory);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column maps directly to a String or to a boolean held as an integer, so no
   * type converters are involved.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
