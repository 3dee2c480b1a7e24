/*
 * Implements the CampaignPageDao operations on the CampaignPage table using the RoomDatabase given
 * to the constructor. The constructor builds an insertion adapter, delete and update adapters, and
 * a shared clear-all statement; each write method wraps its adapter or statement in its own
 * transaction. The three read methods bind their arguments into a pooled query, map each cursor
 * row to a CampaignPage through its four-argument constructor, and close the cursor and release
 * the query in a finally block. getByID differs from the list reads only in returning the first
 * row or null.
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

import application.library.models.CampaignPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CampaignPageDao_Impl implements CampaignPageDao {
  // Database used by all methods and adapters; every transaction begins and ends on this instance.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CampaignPage> __insertionAdapterOfCampaignPage;

  private final EntityDeletionOrUpdateAdapter<CampaignPage> __deletionAdapterOfCampaignPage;

  private final EntityDeletionOrUpdateAdapter<CampaignPage> __updateAdapterOfCampaignPage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CampaignPageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Created once here and reused by every insert call; it binds the four columns in the order
    // listed in its SQL.
    this.__insertionAdapterOfCampaignPage = new EntityInsertionAdapter<CampaignPage>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets an insert with an existing ID overwrite the stored page, so insert
        // doubles as save.
        return "INSERT OR REPLACE INTO `CampaignPage` (`ID`,`CampaignID`,`PlaylistID`,`No`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampaignPage value) {
        // A null id is bound as SQL NULL, because bindString cannot take a Java null; the same
        // pattern covers CampaignID and PlaylistID.
        if (value.getID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getID());
        }
        if (value.getCampaignID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCampaignID());
        }
        if (value.getPlaylistID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPlaylistID());
        }
        // No is a plain int field read directly and bound as a 64-bit integer; it cannot be null.
        stmt.bindLong(4, value.No);
      }
    };
    this.__deletionAdapterOfCampaignPage = new EntityDeletionOrUpdateAdapter<CampaignPage>(__db) {
      @Override
      public String createQuery() {
        // Deletion keys on ID only; the other fields of the passed page play no part.
        return "DELETE FROM `CampaignPage` WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampaignPage value) {
        if (value.getID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getID());
        }
      }
    };
    this.__updateAdapterOfCampaignPage = new EntityDeletionOrUpdateAdapter<CampaignPage>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops the statement on a constraint failure instead of replacing rows as insert
        // does.
        return "UPDATE OR ABORT `CampaignPage` SET `ID` = ?,`CampaignID` = ?,`PlaylistID` = ?,`No` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampaignPage value) {
        if (value.getID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getID());
        }
        if (value.getCampaignID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCampaignID());
        }
        if (value.getPlaylistID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPlaylistID());
        }
        stmt.bindLong(4, value.No);
        // Parameter 5 feeds the WHERE clause with the same ID as the SET clause, so the update
        // rewrites the other columns of that row but never moves it to a new key.
        if (value.getID() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getID());
        }
      }
    };
    // Parameterless statement shared across deleteAll calls; acquire and release must stay paired
    // so it can be reused.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CampaignPage";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CampaignPage item) {
    // Room check that the call does not happen while a suspending transaction is open on this
    // database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCampaignPage.insert(item);
      // Marking success before endTransaction commits the write; if the adapter throws, this line
      // is skipped and the insert is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CampaignPage item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCampaignPage.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CampaignPage CampaignPage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCampaignPage.handle(CampaignPage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it ends in the finally block, so an
    // exception cannot leave the shared statement checked out.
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
  public List<CampaignPage> getAll() {
    final String _sql = "SELECT * FROM CampaignPage";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without a cancellation signal; the finally block is what closes the returned
    // cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once per query rather than per row; a missing column throws
      // here before any row is read.
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfCampaignID = CursorUtil.getColumnIndexOrThrow(_cursor, "CampaignID");
      final int _cursorIndexOfPlaylistID = CursorUtil.getColumnIndexOrThrow(_cursor, "PlaylistID");
      final int _cursorIndexOfNo = CursorUtil.getColumnIndexOrThrow(_cursor, "No");
      // Presized to the cursor's row count; an empty table gives an empty list, not null.
      final List<CampaignPage> _result = new ArrayList<CampaignPage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CampaignPage _item;
        final String _tmpID;
        if (_cursor.isNull(_cursorIndexOfID)) {
          _tmpID = null;
        } else {
          _tmpID = _cursor.getString(_cursorIndexOfID);
        }
        final String _tmpCampaignID;
        if (_cursor.isNull(_cursorIndexOfCampaignID)) {
          _tmpCampaignID = null;
        } else {
          _tmpCampaignID = _cursor.getString(_cursorIndexOfCampaignID);
        }
        final String _tmpPlaylistID;
        if (_cursor.isNull(_cursorIndexOfPlaylistID)) {
          _tmpPlaylistID = null;
        } else {
          _tmpPlaylistID = _cursor.getString(_cursorIndexOfPlaylistID);
        }
        final int _tmpNo;
        _tmpNo = _cursor.getInt(_cursorIndexOfNo);
        // Arguments follow the CampaignPage constructor order: ID, CampaignID, PlaylistID, No.
        _item = new CampaignPage(_tmpID,_tmpCampaignID,_tmpPlaylistID,_tmpNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CampaignPage> getByCampaign(final String CampaignID) {
    final String _sql = "SELECT * FROM CampaignPage WHERE CampaignID =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null campaign id becomes SQL NULL, and `CampaignID = NULL` matches nothing, so such a call
    // returns an empty list.
    if (CampaignID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, CampaignID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfCampaignID = CursorUtil.getColumnIndexOrThrow(_cursor, "CampaignID");
      final int _cursorIndexOfPlaylistID = CursorUtil.getColumnIndexOrThrow(_cursor, "PlaylistID");
      final int _cursorIndexOfNo = CursorUtil.getColumnIndexOrThrow(_cursor, "No");
      final List<CampaignPage> _result = new ArrayList<CampaignPage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CampaignPage _item;
        final String _tmpID;
        if (_cursor.isNull(_cursorIndexOfID)) {
          _tmpID = null;
        } else {
          _tmpID = _cursor.getString(_cursorIndexOfID);
        }
        final String _tmpCampaignID;
        if (_cursor.isNull(_cursorIndexOfCampaignID)) {
          _tmpCampaignID = null;
        } else {
          _tmpCampaignID = _cursor.getString(_cursorIndexOfCampaignID);
        }
        final String _tmpPlaylistID;
        if (_cursor.isNull(_cursorIndexOfPlaylistID)) {
          _tmpPlaylistID = null;
        } else {
          _tmpPlaylistID = _cursor.getString(_cursorIndexOfPlaylistID);
        }
        final int _tmpNo;
        _tmpNo = _cursor.getInt(_cursorIndexOfNo);
        _item = new CampaignPage(_tmpID,_tmpCampaignID,_tmpPlaylistID,_tmpNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads a single page by its ID; if several rows matched, only the first one the cursor returns
  // is used.
  @Override
  public CampaignPage getByID(final String id) {
    final String _sql = "SELECT * FROM CampaignPage WHERE ID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfCampaignID = CursorUtil.getColumnIndexOrThrow(_cursor, "CampaignID");
      final int _cursorIndexOfPlaylistID = CursorUtil.getColumnIndexOrThrow(_cursor, "PlaylistID");
      final int _cursorIndexOfNo = CursorUtil.getColumnIndexOrThrow(_cursor, "No");
      final CampaignPage _result;
      // moveToFirst is false when the query matched no rows, which sends control to the null
      // result below.
      if(_cursor.moveToFirst()) {
        final String _tmpID;
        if (_cursor.isNull(_cursorIndexOfID)) {
          _tmpID = null;
        } else {
          _tmpID = _cursor.getString(_cursorIndexOfID);
        }
        final String _tmpCampaignID;
        if (_cursor.isNull(_cursorIndexOfCampaignID)) {
          _tmpCampaignID = null;
        } else {
          _tmpCampaignID = _cursor.getString(_cursorIndexOfCampaignID);
        }
        final String _tmpPlaylistID;
        if (_cursor.isNull(_cursorIndexOfPlaylistID)) {
          _tmpPlaylistID = null;
        } else {
          _tmpPlaylistID = _cursor.getString(_cursorIndexOfPlaylistID);
        }
        final int _tmpNo;
        _tmpNo = _cursor.getInt(_cursorIndexOfNo);
        _result = new CampaignPage(_tmpID,_tmpCampaignID,_tmpPlaylistID,_tmpNo);
      } else {
        // Callers must handle null, which also results from passing a null id, since `ID = NULL`
        // matches no row.
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, including the null result and mapping errors, so the cursor is always
      // closed and the pooled query returned.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column is a String or int, which need no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
