/*
 * Stores Campaign objects as rows of the Campaign table, finding rows for deletion and update by
 * the ID string returned from getID(). Three of the nine columns hold booleans, written as the
 * integers 1 and 0 and turned back into booleans on read; the other columns are strings that may
 * be NULL. The constructor prepares insert, delete and update adapters and a shared delete-all
 * statement on one RoomDatabase, and each write method runs its work inside its own transaction.
 * getAll rebuilds each Campaign through its nine-argument constructor, passing the values in that
 * constructor's parameter order.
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

import application.library.models.Campaign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CampaignDao_Impl implements CampaignDao {
  // The shared database; every transaction and the getAll query run on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Campaign> __insertionAdapterOfCampaign;

  private final EntityDeletionOrUpdateAdapter<Campaign> __deletionAdapterOfCampaign;

  private final EntityDeletionOrUpdateAdapter<Campaign> __updateAdapterOfCampaign;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CampaignDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE removes any row that conflicts with the new campaign on a key or unique
    // constraint and writes the new one, instead of failing.
    this.__insertionAdapterOfCampaign = new EntityInsertionAdapter<Campaign>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Campaign` (`ID`,`IsContent`,`Name`,`StartDay`,`FinishDay`,`Consecutive`,`StartTime`,`FinishTime`,`IsVideoWall`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Campaign value) {
        // ID is read through getID() while the other fields are read directly; each null string
        // binds SQL NULL in its numbered slot.
        if (value.getID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getID());
        }
        // A boolean becomes 1 for true and 0 for false; for example, IsContent=true binds 1 in
        // slot 2.
        final int _tmp;
        _tmp = value.IsContent ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.Name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Name);
        }
        if (value.StartDay == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.StartDay);
        }
        if (value.FinishDay == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.FinishDay);
        }
        final int _tmp_1;
        _tmp_1 = value.Consecutive ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        if (value.StartTime == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.StartTime);
        }
        if (value.FinishTime == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.FinishTime);
        }
        final int _tmp_2;
        _tmp_2 = value.IsVideoWall ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
      }
    };
    this.__deletionAdapterOfCampaign = new EntityDeletionOrUpdateAdapter<Campaign>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Campaign` WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Campaign value) {
        // A null ID makes the clause `ID = NULL`, which matches no row, so delete then changes
        // nothing.
        if (value.getID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getID());
        }
      }
    };
    // UPDATE OR ABORT undoes only this statement on a constraint conflict and throws, so update's
    // transaction ends unmarked and rolls back.
    this.__updateAdapterOfCampaign = new EntityDeletionOrUpdateAdapter<Campaign>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Campaign` SET `ID` = ?,`IsContent` = ?,`Name` = ?,`StartDay` = ?,`FinishDay` = ?,`Consecutive` = ?,`StartTime` = ?,`FinishTime` = ?,`IsVideoWall` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Campaign value) {
        if (value.getID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getID());
        }
        final int _tmp;
        _tmp = value.IsContent ? 1 : 0;
        stmt.bindLong(2, _tmp);
        if (value.Name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Name);
        }
        if (value.StartDay == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.StartDay);
        }
        if (value.FinishDay == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.FinishDay);
        }
        final int _tmp_1;
        _tmp_1 = value.Consecutive ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        if (value.StartTime == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.StartTime);
        }
        if (value.FinishTime == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.FinishTime);
        }
        final int _tmp_2;
        _tmp_2 = value.IsVideoWall ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        // Slot 10 binds the same getID() value as slot 1, so the row updated is the one already
        // carrying that ID; a campaign whose ID matches no row updates nothing.
        if (value.getID() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getID());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Campaign";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Campaign campaign) {
    __db.assertNotSuspendingTransaction();
    // The transaction commits only if setTransactionSuccessful runs before endTransaction; if the
    // adapter throws, that call is skipped and the insert rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCampaign.insert(campaign);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Campaign campaign) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE once for this campaign, and its affected-row count is not returned,
      // so deleting a campaign with no stored row throws no error.
      __deletionAdapterOfCampaign.handle(campaign);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Campaign campaign) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCampaign.handle(campaign);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement comes from a shared pool and is handed back in finally after endTransaction,
    // so a failed delete still frees it.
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
  public List<Campaign> getAll() {
    final String _sql = "SELECT * FROM Campaign";
    // The query has no parameters, hence 0 bind arguments; release in finally returns the pooled
    // object.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory first, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by column name, not position, so the table's column order does not
      // matter; a missing column makes this throw.
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfIsContent = CursorUtil.getColumnIndexOrThrow(_cursor, "IsContent");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "StartDay");
      final int _cursorIndexOfFinishDay = CursorUtil.getColumnIndexOrThrow(_cursor, "FinishDay");
      final int _cursorIndexOfConsecutive = CursorUtil.getColumnIndexOrThrow(_cursor, "Consecutive");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "StartTime");
      final int _cursorIndexOfFinishTime = CursorUtil.getColumnIndexOrThrow(_cursor, "FinishTime");
      final int _cursorIndexOfIsVideoWall = CursorUtil.getColumnIndexOrThrow(_cursor, "IsVideoWall");
      // The list is sized to the row count up front, and an empty table returns an empty list.
      final List<Campaign> _result = new ArrayList<Campaign>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Campaign _item;
        final String _tmpID;
        if (_cursor.isNull(_cursorIndexOfID)) {
          _tmpID = null;
        } else {
          _tmpID = _cursor.getString(_cursorIndexOfID);
        }
        final boolean _tmpIsContent;
        final int _tmp;
        // Any nonzero integer reads as true, so a stored 2 also gives IsContent=true; only 0 gives
        // false.
        _tmp = _cursor.getInt(_cursorIndexOfIsContent);
        _tmpIsContent = _tmp != 0;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpStartDay;
        if (_cursor.isNull(_cursorIndexOfStartDay)) {
          _tmpStartDay = null;
        } else {
          _tmpStartDay = _cursor.getString(_cursorIndexOfStartDay);
        }
        final String _tmpFinishDay;
        if (_cursor.isNull(_cursorIndexOfFinishDay)) {
          _tmpFinishDay = null;
        } else {
          _tmpFinishDay = _cursor.getString(_cursorIndexOfFinishDay);
        }
        final boolean _tmpConsecutive;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfConsecutive);
        _tmpConsecutive = _tmp_1 != 0;
        final String _tmpStartTime;
        if (_cursor.isNull(_cursorIndexOfStartTime)) {
          _tmpStartTime = null;
        } else {
          _tmpStartTime = _cursor.getString(_cursorIndexOfStartTime);
        }
        final String _tmpFinishTime;
        if (_cursor.isNull(_cursorIndexOfFinishTime)) {
          _tmpFinishTime = null;
        } else {
          _tmpFinishTime = _cursor.getString(_cursorIndexOfFinishTime);
        }
        final boolean _tmpIsVideoWall;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsVideoWall);
        _tmpIsVideoWall = _tmp_2 != 0;
        // The values go in by position, so swapping two String arguments here would still compile
        // but fill the wrong fields.
        _item = new Campaign(_tmpID,_tmpIsContent,_tmpName,_tmpStartDay,_tmpFinishDay,_tmpConsecutive,_tmpStartTime,_tmpFinishTime,_tmpIsVideoWall);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement in finally frees both even when
      // reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because the string and boolean columns need no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
