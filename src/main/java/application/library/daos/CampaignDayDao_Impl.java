/*
 * Implements the CampaignDayDao operations against the CampaignDay table through the RoomDatabase
 * passed to the constructor. The constructor builds one reusable adapter or statement for each
 * write; insert, delete, update and deleteAll each run theirs inside their own transaction on the
 * shared database. getAll and getByCampaign run a SELECT, turn each cursor row into a CampaignDay,
 * and close the cursor before returning. Booleans go to the table as 1 or 0 and come back as true
 * for any nonzero value.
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

import application.library.models.CampaignDay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CampaignDayDao_Impl implements CampaignDayDao {
  // Database shared by every method here; all transactions, queries and the adapters below run
  // against it.
  private final RoomDatabase __db;

  // Builds and binds the insert statement; it is set up once in the constructor and reused by
  // every insert call.
  private final EntityInsertionAdapter<CampaignDay> __insertionAdapterOfCampaignDay;

  private final EntityDeletionOrUpdateAdapter<CampaignDay> __deletionAdapterOfCampaignDay;

  // Uses the same adapter type as the delete adapter, but with an UPDATE statement whose last
  // parameter is the row key.
  private final EntityDeletionOrUpdateAdapter<CampaignDay> __updateAdapterOfCampaignDay;

  // Statement for deleteAll; it has no parameters, so one instance can be acquired, run and
  // released again on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CampaignDayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCampaignDay = new EntityInsertionAdapter<CampaignDay>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, inserting an item whose _ID already exists swaps out the old row
        // instead of failing, so insert also works as an upsert.
        return "INSERT OR REPLACE INTO `CampaignDay` (`_ID`,`_CampaignID`,`_Day`,`_AllDay`,`_Active`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampaignDay value) {
        // SQLite cannot take a Java null through bindString, so a null id is bound as SQL NULL
        // instead.
        if (value.get_ID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_ID());
        }
        if (value.get_CampaignID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.get_CampaignID());
        }
        // _Day is read from the field directly, not through a getter, and bound as a 64-bit
        // integer.
        stmt.bindLong(3, value._Day);
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; getAll and
        // getByCampaign reverse this.
        _tmp = value._AllDay ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value._Active ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__deletionAdapterOfCampaignDay = new EntityDeletionOrUpdateAdapter<CampaignDay>(__db) {
      @Override
      public String createQuery() {
        // Matches on _ID alone, so only the item's id matters when deleting; the other fields are
        // ignored.
        return "DELETE FROM `CampaignDay` WHERE `_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampaignDay value) {
        if (value.get_ID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_ID());
        }
      }
    };
    this.__updateAdapterOfCampaignDay = new EntityDeletionOrUpdateAdapter<CampaignDay>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure abort the statement rather than replace rows, unlike
        // the insert above.
        return "UPDATE OR ABORT `CampaignDay` SET `_ID` = ?,`_CampaignID` = ?,`_Day` = ?,`_AllDay` = ?,`_Active` = ? WHERE `_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CampaignDay value) {
        if (value.get_ID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_ID());
        }
        if (value.get_CampaignID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.get_CampaignID());
        }
        stmt.bindLong(3, value._Day);
        final int _tmp;
        _tmp = value._AllDay ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value._Active ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        // The id is bound a second time for the WHERE clause; because SET and WHERE receive the
        // same value, an update never changes a row's key, and an item whose id is absent updates
        // nothing.
        if (value.get_ID() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.get_ID());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CampaignDay";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CampaignDay item) {
    // Room check that the call is not made while a suspending transaction is in progress on this
    // database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCampaignDay.insert(item);
      // Without this mark, endTransaction in the finally block rolls the insert back, as it does
      // when the adapter throws.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CampaignDay item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCampaignDay.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CampaignDay item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCampaignDay.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends, so
    // the shared instance is handed back even if the delete throws.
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
  public List<CampaignDay> getAll() {
    final String _sql = "SELECT * FROM CampaignDay";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal; the cursor must be closed by the finally block
    // below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop; getColumnIndexOrThrow fails fast if
      // the table lacks a column this mapping expects.
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfCampaignID = CursorUtil.getColumnIndexOrThrow(_cursor, "_CampaignID");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "_Day");
      final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "_AllDay");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "_Active");
      // Sized to the row count up front; an empty table yields an empty list, never null.
      final List<CampaignDay> _result = new ArrayList<CampaignDay>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CampaignDay _item;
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
        final int _tmpDay;
        _tmpDay = _cursor.getInt(_cursorIndexOfDay);
        final boolean _tmpAllDay;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAllDay);
        // Any nonzero value reads as true, so a stored 2 gives true and only 0 gives false.
        _tmpAllDay = _tmp != 0;
        final boolean _tmpActive;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp_1 != 0;
        // Argument order must match the CampaignDay constructor: id, campaign id, day, all-day
        // flag, active flag.
        _item = new CampaignDay(_tmpID,_tmpCampaignID,_tmpDay,_tmpAllDay,_tmpActive);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and releases the pooled query in every case, including when mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CampaignDay> getByCampaign(final String CampaignID) {
    final String _sql = "SELECT * FROM CampaignDay WHERE _CampaignID =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as SQL NULL; since `_CampaignID = NULL` is never true in SQL, that call
    // returns an empty list rather than rows with a null campaign.
    if (CampaignID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, CampaignID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfCampaignID = CursorUtil.getColumnIndexOrThrow(_cursor, "_CampaignID");
      final int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "_Day");
      final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "_AllDay");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "_Active");
      final List<CampaignDay> _result = new ArrayList<CampaignDay>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CampaignDay _item;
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
        final int _tmpDay;
        _tmpDay = _cursor.getInt(_cursorIndexOfDay);
        final boolean _tmpAllDay;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAllDay);
        _tmpAllDay = _tmp != 0;
        final boolean _tmpActive;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        _tmpActive = _tmp_1 != 0;
        _item = new CampaignDay(_tmpID,_tmpCampaignID,_tmpDay,_tmpAllDay,_tmpActive);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column maps to a String, int or boolean, which need no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
