/*
 * Implements CampaignTimeDao against a RoomDatabase for rows with _ID, _DayID, _FinishTime and
 * _StartTime columns, all bound and read as nullable strings. Writes reuse adapters and a shared
 * delete-all statement built once in the constructor. Each write runs in its own transaction,
 * which commits only when the statement completes without throwing. getAll and getByDay run a
 * pooled query, read each cursor row into a new CampaignTime, then close the cursor and release
 * the query in finally. getByDay filters on the _DayID column by string equality.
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

import application.library.models.CampaignTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CampaignTimeDao_Impl implements CampaignTimeDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE means a CampaignTime whose _ID is already stored overwrites the stored row.
   */
  private final EntityInsertionAdapter<CampaignTime> __insertionAdapterOfCampaignTime;

  /**
   * Matches rows on _ID only; the day and time fields of the passed object are not bound.
   */
  private final EntityDeletionOrUpdateAdapter<CampaignTime> __deletionAdapterOfCampaignTime;

  /**
   * UPDATE OR ABORT over all four columns. A conflict throws out of update before
   * setTransactionSuccessful, so nothing is committed.
   */
  private final EntityDeletionOrUpdateAdapter<CampaignTime> __updateAdapterOfCampaignTime;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CampaignTimeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCampaignTime = new EntityInsertionAdapter<CampaignTime>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CampaignTime` (`_ID`,`_DayID`,`_FinishTime`,`_StartTime`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampaignTime value) {
        if (value.get_ID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_ID());
        }
        if (value.get_DayID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.get_DayID());
        }
        // The two time values are read straight from the fields rather than through getters. They
        // are bound as text exactly as held, with no parsing or format check here.
        if (value._FinishTime == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._FinishTime);
        }
        if (value._StartTime == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._StartTime);
        }
      }
    };
    this.__deletionAdapterOfCampaignTime = new EntityDeletionOrUpdateAdapter<CampaignTime>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CampaignTime` WHERE `_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampaignTime value) {
        if (value.get_ID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_ID());
        }
      }
    };
    this.__updateAdapterOfCampaignTime = new EntityDeletionOrUpdateAdapter<CampaignTime>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `CampaignTime` SET `_ID` = ?,`_DayID` = ?,`_FinishTime` = ?,`_StartTime` = ? WHERE `_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampaignTime value) {
        if (value.get_ID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_ID());
        }
        if (value.get_DayID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.get_DayID());
        }
        if (value._FinishTime == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._FinishTime);
        }
        if (value._StartTime == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._StartTime);
        }
        // Parameter 5 is the WHERE key and repeats _ID from parameter 1. The row is therefore
        // located by the object's own _ID and keeps that ID after the update.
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
        final String _query = "DELETE FROM CampaignTime";
        return _query;
      }
    };
  }

  @Override
  public void insert(CampaignTime CampaignTime_) {
    // Fails fast if called inside a suspending Room transaction, since this method blocks.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCampaignTime.insert(CampaignTime_);
      // Only reached when insert returns normally; on an exception, endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(CampaignTime CampaignTime_) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Removes the row with this object's _ID; an unknown _ID deletes nothing.
      __deletionAdapterOfCampaignTime.handle(CampaignTime_);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(CampaignTime CampaignTime_) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCampaignTime.handle(CampaignTime_);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before beginTransaction and given back in finally after
    // endTransaction, whether or not the delete succeeds.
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
  public List<CampaignTime> getAll() {
    final String _sql = "SELECT * FROM CampaignTime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false leaves the cursor uncopied, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is found by name before the loop and reused for every row; a missing
      // column throws.
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfDayID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DayID");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_FinishTime");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_StartTime");
      final List<CampaignTime> _result = new ArrayList<CampaignTime>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CampaignTime _item;
        final String _tmpID;
        // Each column is checked for NULL before getString, so a NULL cell becomes a null field in
        // the new CampaignTime.
        if (_cursor.isNull(_cursorIndexOfID)) {
          _tmpID = null;
        } else {
          _tmpID = _cursor.getString(_cursorIndexOfID);
        }
        final String _tmpDayID;
        if (_cursor.isNull(_cursorIndexOfDayID)) {
          _tmpDayID = null;
        } else {
          _tmpDayID = _cursor.getString(_cursorIndexOfDayID);
        }
        final String _tmpFinishTime;
        if (_cursor.isNull(_cursorIndexOfFinishTime)) {
          _tmpFinishTime = null;
        } else {
          _tmpFinishTime = _cursor.getString(_cursorIndexOfFinishTime);
        }
        final String _tmpStartTime;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        }
        // The constructor arguments follow the order _ID, _DayID, _FinishTime, _StartTime,
        // matching the reads above.
        _item = new CampaignTime(_tmpID,_tmpDayID,_tmpFinishTime,_tmpStartTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CampaignTime> getByDay(String day) {
    // A null day is bound as NULL, which matches no row under SQL equality, so the list comes back
    // empty.
    final String _sql = "SELECT * FROM CampaignTime WHERE _DayID =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (day == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, day);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfDayID = CursorUtil.getColumnIndexOrThrow(_cursor, "_DayID");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_FinishTime");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_StartTime");
      final List<CampaignTime> _result = new ArrayList<CampaignTime>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CampaignTime _item;
        final String _tmpID;
        if (_cursor.isNull(_cursorIndexOfID)) {
          _tmpID = null;
        } else {
          _tmpID = _cursor.getString(_cursorIndexOfID);
        }
        final String _tmpDayID;
        if (_cursor.isNull(_cursorIndexOfDayID)) {
          _tmpDayID = null;
        } else {
          _tmpDayID = _cursor.getString(_cursorIndexOfDayID);
        }
        final String _tmpFinishTime;
        if (_cursor.isNull(_cursorIndexOfFinishTime)) {
          _tmpFinishTime = null;
        } else {
          _tmpFinishTime = _cursor.getString(_cursorIndexOfFinishTime);
        }
        final String _tmpStartTime;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        }
        _item = new CampaignTime(_tmpID,_tmpDayID,_tmpFinishTime,_tmpStartTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on both normal return and
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty, because no column needs a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
