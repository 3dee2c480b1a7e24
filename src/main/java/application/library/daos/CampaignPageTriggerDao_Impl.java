/*
 * Implements CampaignPageTriggerDao against a RoomDatabase, storing rows with ID, CampaignPageID
 * and TriggerType columns. The constructor builds one insertion adapter, one delete adapter, one
 * update adapter and one shared delete-all statement, and the write methods reuse them. Each write
 * runs in its own transaction, which commits only if the statement did not throw. The two read
 * methods run a pooled query, walk the cursor and build one CampaignPageTrigger per row.
 * getByCampaign reaches a campaign through the CampaignPage table, because trigger rows hold only
 * a page ID.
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

import application.library.models.CampaignPageTrigger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CampaignPageTriggerDao_Impl implements CampaignPageTriggerDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE means inserting a trigger whose ID already exists replaces the old row
   * instead of failing.
   */
  private final EntityInsertionAdapter<CampaignPageTrigger> __insertionAdapterOfCampaignPageTrigger;

  /**
   * Deletes by ID alone, so CampaignPageID and TriggerType on the passed object play no part in
   * which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<CampaignPageTrigger> __deletionAdapterOfCampaignPageTrigger;

  /**
   * With UPDATE OR ABORT, a constraint conflict aborts the statement and surfaces as an exception
   * from update, which then skips the commit.
   */
  private final EntityDeletionOrUpdateAdapter<CampaignPageTrigger> __updateAdapterOfCampaignPageTrigger;

  /**
   * One compiled DELETE statement is shared across calls, so deleteAll must acquire it and release
   * it when done.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CampaignPageTriggerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCampaignPageTrigger = new EntityInsertionAdapter<CampaignPageTrigger>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CampaignPageTrigger` (`ID`,`CampaignPageID`,`TriggerType`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampaignPageTrigger value) {
        // Nullable strings are bound as SQL NULL, so bindString only ever receives a non-null
        // value.
        if (value.getID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getID());
        }
        if (value.getCampaignPageID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCampaignPageID());
        }
        // TriggerType is read from the field directly and has no null branch. It is always bound
        // as an integer.
        stmt.bindLong(3, value.TriggerType);
      }
    };
    this.__deletionAdapterOfCampaignPageTrigger = new EntityDeletionOrUpdateAdapter<CampaignPageTrigger>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CampaignPageTrigger` WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampaignPageTrigger value) {
        if (value.getID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getID());
        }
      }
    };
    this.__updateAdapterOfCampaignPageTrigger = new EntityDeletionOrUpdateAdapter<CampaignPageTrigger>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `CampaignPageTrigger` SET `ID` = ?,`CampaignPageID` = ?,`TriggerType` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampaignPageTrigger value) {
        if (value.getID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getID());
        }
        if (value.getCampaignPageID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCampaignPageID());
        }
        stmt.bindLong(3, value.TriggerType);
        // Parameter 4 is the WHERE key and takes the same ID as the SET clause. Update therefore
        // finds the row by the object's current ID and cannot move a row to a new ID, and an
        // object whose ID matches no row changes nothing.
        if (value.getID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getID());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CampaignPageTrigger";
        return _query;
      }
    };
  }

  @Override
  public void insert(CampaignPageTrigger CampaignPageTrigger_) {
    // Room check that this blocking call is not made from inside a suspending transaction; it
    // throws if it is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCampaignPageTrigger.insert(CampaignPageTrigger_);
      // Reached only if insert did not throw; otherwise endTransaction in the finally block rolls
      // the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(CampaignPageTrigger CampaignPageTrigger_) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this object's ID. If no row has that ID, nothing is removed and
      // no error is raised.
      __deletionAdapterOfCampaignPageTrigger.handle(CampaignPageTrigger_);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(CampaignPageTrigger CampaignPageTrigger_) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCampaignPageTrigger.handle(CampaignPageTrigger_);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is handed back even when the delete throws.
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
  public List<CampaignPageTrigger> getAll() {
    final String _sql = "SELECT * FROM CampaignPageTrigger";
    // Pooled query with no bind arguments; it goes back to the pool in the finally block after the
    // cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws
      // rather than letting the loop read a wrong index.
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfCampaignPageID = CursorUtil.getColumnIndexOrThrow(_cursor, "CampaignPageID");
      final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "TriggerType");
      // The list is sized to the row count, so a table with no rows gives an empty list, never
      // null.
      final List<CampaignPageTrigger> _result = new ArrayList<CampaignPageTrigger>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CampaignPageTrigger _item;
        final String _tmpID;
        if (_cursor.isNull(_cursorIndexOfID)) {
          _tmpID = null;
        } else {
          _tmpID = _cursor.getString(_cursorIndexOfID);
        }
        final String _tmpCampaignPageID;
        if (_cursor.isNull(_cursorIndexOfCampaignPageID)) {
          _tmpCampaignPageID = null;
        } else {
          _tmpCampaignPageID = _cursor.getString(_cursorIndexOfCampaignPageID);
        }
        final int _tmpTriggerType;
        _tmpTriggerType = _cursor.getInt(_cursorIndexOfTriggerType);
        _item = new CampaignPageTrigger(_tmpID,_tmpCampaignPageID,_tmpTriggerType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CampaignPageTrigger> getByCampaign(String campaign) {
    // A trigger is returned only if its CampaignPageID matches a CampaignPage whose CampaignID
    // equals the argument, so triggers with no matching page are left out. A null campaign is
    // bound as NULL, and because NULL = NULL is not true in SQL, the result is then empty.
    final String _sql = "SELECT CampaignPageTrigger.* FROM CampaignPageTrigger JOIN CampaignPage ON CampaignPage.ID=CampaignPageTrigger.CampaignPageID WHERE CampaignPage.CampaignID =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (campaign == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, campaign);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfCampaignPageID = CursorUtil.getColumnIndexOrThrow(_cursor, "CampaignPageID");
      final int _cursorIndexOfTriggerType = CursorUtil.getColumnIndexOrThrow(_cursor, "TriggerType");
      final List<CampaignPageTrigger> _result = new ArrayList<CampaignPageTrigger>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CampaignPageTrigger _item;
        final String _tmpID;
        if (_cursor.isNull(_cursorIndexOfID)) {
          _tmpID = null;
        } else {
          _tmpID = _cursor.getString(_cursorIndexOfID);
        }
        final String _tmpCampaignPageID;
        if (_cursor.isNull(_cursorIndexOfCampaignPageID)) {
          _tmpCampaignPageID = null;
        } else {
          _tmpCampaignPageID = _cursor.getString(_cursorIndexOfCampaignPageID);
        }
        final int _tmpTriggerType;
        _tmpTriggerType = _cursor.getInt(_cursorIndexOfTriggerType);
        _item = new CampaignPageTrigger(_tmpID,_tmpCampaignPageID,_tmpTriggerType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, since every column maps to a string or an integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
