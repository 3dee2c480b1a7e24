/*
 * Implements the impression log DAO on a Room database by binding entity fields to SQL statements.
 * Both adapters are built once in the constructor and reused: the insertion adapter binds all
 * eight columns in order, and the deletion adapter binds only id. Writes run inside a transaction
 * that commits only when the adapter call returns normally. The read maps each cursor row back to
 * an entity through its constructor.
 */
package weldetra;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdPointImpressionLogDao_Impl implements AdPointImpressionLogDao {
  // Database that the adapters and queries run against; it also provides the transaction calls.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AdPointImpressionLog> __insertionAdapterOfAdPointImpressionLog;

  private final EntityDeletionOrUpdateAdapter<AdPointImpressionLog> __deletionAdapterOfAdPointImpressionLog;

  public AdPointImpressionLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdPointImpressionLog = new EntityInsertionAdapter<AdPointImpressionLog>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites a row with an existing id instead of rejecting it, which
        // matches the REPLACE strategy on the interface.
        return "INSERT OR REPLACE INTO `AdPointImpressionLog` (`id`,`adpointid`,`type`,`name`,`campaign`,`rulecode`,`aud_create_date`,`asset`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdPointImpressionLog value) {
        // Each field maps to one numbered placeholder, from 1 for id to 8 for asset. A null field
        // is bound as SQL NULL rather than being passed to bindString.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.adpointid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.adpointid);
        }
        if (value.type == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.type);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.campaign == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.campaign);
        }
        if (value.rulecode == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.rulecode);
        }
        if (value.aud_create_date == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.aud_create_date);
        }
        if (value.asset == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.asset);
        }
      }
    };
    this.__deletionAdapterOfAdPointImpressionLog = new EntityDeletionOrUpdateAdapter<AdPointImpressionLog>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone, so the other field values of the passed objects do not
        // affect which row is deleted.
        return "DELETE FROM `AdPointImpressionLog` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdPointImpressionLog value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
  }

  @Override
  public void insert(final AdPointImpressionLog log) {
    // Room's check against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAdPointImpressionLog.insert(log);
      // Reached only when the insert did not throw; endTransaction in finally then commits, and
      // otherwise it rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteItems(final List<AdPointImpressionLog> logs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All deletions share one transaction, so either every listed row is removed or, if any
      // statement throws, none is.
      __deletionAdapterOfAdPointImpressionLog.handleMultiple(logs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AdPointImpressionLog> getTopLimitOldest(final int nextLimitSize) {
    final String _sql = "SELECT * FROM AdPointImpressionLog ORDER BY aud_create_date ASC LIMIT ?";
    // Gets a pooled query object with one argument slot; it is released in finally after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int limit is bound as a long; in SQLite a negative LIMIT means no upper bound.
    _statement.bindLong(_argIndex, nextLimitSize);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop, and a missing column throws instead of
      // being read from the wrong position.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAdpointid = CursorUtil.getColumnIndexOrThrow(_cursor, "adpointid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCampaign = CursorUtil.getColumnIndexOrThrow(_cursor, "campaign");
      final int _cursorIndexOfRulecode = CursorUtil.getColumnIndexOrThrow(_cursor, "rulecode");
      final int _cursorIndexOfAudCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "aud_create_date");
      final int _cursorIndexOfAsset = CursorUtil.getColumnIndexOrThrow(_cursor, "asset");
      // Sized by the cursor's row count, which is at most the bound limit.
      final List<AdPointImpressionLog> _result = new ArrayList<AdPointImpressionLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AdPointImpressionLog _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpAdpointid;
        if (_cursor.isNull(_cursorIndexOfAdpointid)) {
          _tmpAdpointid = null;
        } else {
          _tmpAdpointid = _cursor.getString(_cursorIndexOfAdpointid);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpCampaign;
        if (_cursor.isNull(_cursorIndexOfCampaign)) {
          _tmpCampaign = null;
        } else {
          _tmpCampaign = _cursor.getString(_cursorIndexOfCampaign);
        }
        final String _tmpRulecode;
        if (_cursor.isNull(_cursorIndexOfRulecode)) {
          _tmpRulecode = null;
        } else {
          _tmpRulecode = _cursor.getString(_cursorIndexOfRulecode);
        }
        final String _tmpAudCreateDate;
        if (_cursor.isNull(_cursorIndexOfAudCreateDate)) {
          _tmpAudCreateDate = null;
        } else {
          _tmpAudCreateDate = _cursor.getString(_cursorIndexOfAudCreateDate);
        }
        final String _tmpAsset;
        if (_cursor.isNull(_cursorIndexOfAsset)) {
          _tmpAsset = null;
        } else {
          _tmpAsset = _cursor.getString(_cursorIndexOfAsset);
        }
        // Rebuilds the entity through its constructor, so the data field is null on every row
        // returned.
        _item = new AdPointImpressionLog(_tmpId,_tmpAdpointid,_tmpType,_tmpName,_tmpCampaign,_tmpRulecode,_tmpAudCreateDate,_tmpAsset);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement goes back to the pool even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because every column is a string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
