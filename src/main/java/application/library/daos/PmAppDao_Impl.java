/*
 * Stores PmApp records in a SQLite table named PmApp through Room and reads them back. The
 * constructor builds three statement adapters and one shared DELETE statement once, all tied to
 * the same RoomDatabase. Each write method wraps its adapter call in its own transaction, so a
 * throw before setTransactionSuccessful leaves the table unchanged. Each read acquires a
 * RoomSQLiteQuery, binds its optional argument, resolves every column index by name, and turns
 * each cursor row into a PmApp through its twelve-argument constructor. Delete, update and
 * single-row lookup all identify a row by its PacketID.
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

import application.library.models.PmApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PmAppDao_Impl implements PmAppDao {
  /**
   * The database every adapter, shared statement and query is built on; it also supplies the
   * begin/end transaction calls used by the write methods.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter whose statement uses INSERT OR REPLACE, so an insert that conflicts on a unique
   * key replaces the existing row instead of throwing.
   */
  private final EntityInsertionAdapter<PmApp> __insertionAdapterOfPmApp;

  /**
   * Delete adapter that matches rows only by PacketID; all other fields of the passed PmApp are
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter<PmApp> __deletionAdapterOfPmApp;

  /**
   * Update adapter using UPDATE OR ABORT, so a constraint violation aborts the statement and
   * surfaces as an exception, which rolls back the enclosing transaction.
   */
  private final EntityDeletionOrUpdateAdapter<PmApp> __updateAdapterOfPmApp;

  /**
   * Reusable DELETE statement; callers must pair acquire with release, as deleteAll does in its
   * finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PmAppDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Bind positions 1 to 12 must follow the column order written in createQuery; reordering one
    // side without the other silently stores values in the wrong columns.
    this.__insertionAdapterOfPmApp = new EntityInsertionAdapter<PmApp>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PmApp` (`PacketID`,`PacketSecID`,`CampaignID`,`Name`,`PacketName`,`Type`,`AppPacketJson`,`TemplateName`,`TemplateID`,`isGlobalTemplate`,`UiID`,`No`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PmApp value) {
        // bindString does not accept a Java null, so every nullable string field is bound with
        // bindNull instead and stored as SQL NULL.
        if (value.getPacketID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPacketID());
        }
        if (value.getPacketSecID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPacketSecID());
        }
        if (value.getCampaignID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCampaignID());
        }
        if (value.Name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Name);
        }
        if (value.PacketName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.PacketName);
        }
        // Type, UiID and No are primitive ints, so they need no null check and are widened to long
        // for bindLong.
        stmt.bindLong(6, value.Type);
        if (value.AppPacketJson == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.AppPacketJson);
        }
        if (value.TemplateName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.TemplateName);
        }
        if (value.getTemplateID() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTemplateID());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as an integer: true becomes 1 and
        // false becomes 0, which the read methods turn back with a non-zero test.
        _tmp = value.isGlobalTemplate ? 1 : 0;
        stmt.bindLong(10, _tmp);
        stmt.bindLong(11, value.UiID);
        stmt.bindLong(12, value.No);
      }
    };
    this.__deletionAdapterOfPmApp = new EntityDeletionOrUpdateAdapter<PmApp>(__db) {
      @Override
      public String createQuery() {
        // If the PmApp has a null PacketID, NULL is bound and "PacketID = NULL" is never true in
        // SQL, so no row is deleted and no error is raised.
        return "DELETE FROM `PmApp` WHERE `PacketID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PmApp value) {
        if (value.getPacketID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPacketID());
        }
      }
    };
    this.__updateAdapterOfPmApp = new EntityDeletionOrUpdateAdapter<PmApp>(__db) {
      @Override
      public String createQuery() {
        // PacketID appears both in SET and in WHERE with the same value, so this statement can
        // change every other column but cannot move a row to a new PacketID.
        return "UPDATE OR ABORT `PmApp` SET `PacketID` = ?,`PacketSecID` = ?,`CampaignID` = ?,`Name` = ?,`PacketName` = ?,`Type` = ?,`AppPacketJson` = ?,`TemplateName` = ?,`TemplateID` = ?,`isGlobalTemplate` = ?,`UiID` = ?,`No` = ? WHERE `PacketID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PmApp value) {
        // Positions 1 to 12 mirror the insert binding exactly; only position 13, the WHERE key, is
        // extra.
        if (value.getPacketID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPacketID());
        }
        if (value.getPacketSecID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPacketSecID());
        }
        if (value.getCampaignID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCampaignID());
        }
        if (value.Name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Name);
        }
        if (value.PacketName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.PacketName);
        }
        stmt.bindLong(6, value.Type);
        if (value.AppPacketJson == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.AppPacketJson);
        }
        if (value.TemplateName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.TemplateName);
        }
        if (value.getTemplateID() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTemplateID());
        }
        final int _tmp;
        _tmp = value.isGlobalTemplate ? 1 : 0;
        stmt.bindLong(10, _tmp);
        stmt.bindLong(11, value.UiID);
        stmt.bindLong(12, value.No);
        // The WHERE key is read from the same getter as position 1, so the row updated is the one
        // whose stored PacketID equals the object's current PacketID.
        if (value.getPacketID() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPacketID());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in PmApp is removed.
        final String _query = "DELETE FROM PmApp";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PmApp pmApp) {
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally block commits only if setTransactionSuccessful was reached; if
    // the insert throws, the transaction is rolled back and the exception propagates.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPmApp.insert(pmApp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PmApp pmApp) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, which is discarded; deleting a PmApp that is
      // not stored completes without error.
      __deletionAdapterOfPmApp.handle(pmApp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PmApp pmApp) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An update for a PacketID with no stored row changes nothing and does not insert the
      // record; use insert for new records.
      __updateAdapterOfPmApp.handle(pmApp);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction in the
    // finally block, so it is handed back even when executeUpdateDelete throws.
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
  public List<PmApp> getAll() {
    final String _sql = "SELECT * FROM PmApp";
    // The 0 is the number of bind arguments in the query, which has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor holds the result rows; it and the acquired query must be closed and released,
    // which the finally block below does on both normal return and exceptions.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once by name before the loop; a missing column makes
      // getColumnIndexOrThrow throw instead of returning -1.
      final int _cursorIndexOfPacketID = CursorUtil.getColumnIndexOrThrow(_cursor, "PacketID");
      final int _cursorIndexOfPacketSecID = CursorUtil.getColumnIndexOrThrow(_cursor, "PacketSecID");
      final int _cursorIndexOfCampaignID = CursorUtil.getColumnIndexOrThrow(_cursor, "CampaignID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfPacketName = CursorUtil.getColumnIndexOrThrow(_cursor, "PacketName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final int _cursorIndexOfAppPacketJson = CursorUtil.getColumnIndexOrThrow(_cursor, "AppPacketJson");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "TemplateName");
      final int _cursorIndexOfTemplateID = CursorUtil.getColumnIndexOrThrow(_cursor, "TemplateID");
      final int _cursorIndexOfIsGlobalTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "isGlobalTemplate");
      final int _cursorIndexOfUiID = CursorUtil.getColumnIndexOrThrow(_cursor, "UiID");
      final int _cursorIndexOfNo = CursorUtil.getColumnIndexOrThrow(_cursor, "No");
      // The list is pre-sized to the row count; an empty table yields an empty list, not null.
      final List<PmApp> _result = new ArrayList<PmApp>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PmApp _item;
        final String _tmpPacketID;
        // Each nullable text column is checked with isNull first so that SQL NULL becomes a Java
        // null rather than relying on what getString does for NULL.
        if (_cursor.isNull(_cursorIndexOfPacketID)) {
          _tmpPacketID = null;
        } else {
          _tmpPacketID = _cursor.getString(_cursorIndexOfPacketID);
        }
        final String _tmpPacketSecID;
        if (_cursor.isNull(_cursorIndexOfPacketSecID)) {
          _tmpPacketSecID = null;
        } else {
          _tmpPacketSecID = _cursor.getString(_cursorIndexOfPacketSecID);
        }
        final String _tmpCampaignID;
        if (_cursor.isNull(_cursorIndexOfCampaignID)) {
          _tmpCampaignID = null;
        } else {
          _tmpCampaignID = _cursor.getString(_cursorIndexOfCampaignID);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpPacketName;
        if (_cursor.isNull(_cursorIndexOfPacketName)) {
          _tmpPacketName = null;
        } else {
          _tmpPacketName = _cursor.getString(_cursorIndexOfPacketName);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpAppPacketJson;
        if (_cursor.isNull(_cursorIndexOfAppPacketJson)) {
          _tmpAppPacketJson = null;
        } else {
          _tmpAppPacketJson = _cursor.getString(_cursorIndexOfAppPacketJson);
        }
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        final String _tmpTemplateID;
        if (_cursor.isNull(_cursorIndexOfTemplateID)) {
          _tmpTemplateID = null;
        } else {
          _tmpTemplateID = _cursor.getString(_cursorIndexOfTemplateID);
        }
        final boolean _tmpIsGlobalTemplate;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsGlobalTemplate);
        // Any non-zero stored value reads as true, for example 1 gives true and 0 gives false.
        _tmpIsGlobalTemplate = _tmp != 0;
        final int _tmpUiID;
        _tmpUiID = _cursor.getInt(_cursorIndexOfUiID);
        final int _tmpNo;
        _tmpNo = _cursor.getInt(_cursorIndexOfNo);
        // Constructor argument order must match the PmApp constructor parameter order; a swap
        // between two String arguments would compile and misplace data.
        _item = new PmApp(_tmpPacketID,_tmpPacketSecID,_tmpCampaignID,_tmpName,_tmpPacketName,_tmpType,_tmpAppPacketJson,_tmpTemplateName,_tmpTemplateID,_tmpIsGlobalTemplate,_tmpUiID,_tmpNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the query happens whether the loop finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PmApp> getByCampaign(final String campaignID) {
    // Only rows whose CampaignID equals the argument are returned, in no guaranteed order since
    // there is no ORDER BY.
    final String _sql = "SELECT * FROM PmApp WHERE CampaignID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null campaignID is bound as NULL, and "CampaignID = NULL" never matches, so rows with a
    // NULL CampaignID are not returned and the result is an empty list.
    if (campaignID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, campaignID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPacketID = CursorUtil.getColumnIndexOrThrow(_cursor, "PacketID");
      final int _cursorIndexOfPacketSecID = CursorUtil.getColumnIndexOrThrow(_cursor, "PacketSecID");
      final int _cursorIndexOfCampaignID = CursorUtil.getColumnIndexOrThrow(_cursor, "CampaignID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfPacketName = CursorUtil.getColumnIndexOrThrow(_cursor, "PacketName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final int _cursorIndexOfAppPacketJson = CursorUtil.getColumnIndexOrThrow(_cursor, "AppPacketJson");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "TemplateName");
      final int _cursorIndexOfTemplateID = CursorUtil.getColumnIndexOrThrow(_cursor, "TemplateID");
      final int _cursorIndexOfIsGlobalTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "isGlobalTemplate");
      final int _cursorIndexOfUiID = CursorUtil.getColumnIndexOrThrow(_cursor, "UiID");
      final int _cursorIndexOfNo = CursorUtil.getColumnIndexOrThrow(_cursor, "No");
      // Row mapping below is identical to getAll; a column added to the table has to be read in
      // every query method and in both bind methods.
      final List<PmApp> _result = new ArrayList<PmApp>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PmApp _item;
        final String _tmpPacketID;
        if (_cursor.isNull(_cursorIndexOfPacketID)) {
          _tmpPacketID = null;
        } else {
          _tmpPacketID = _cursor.getString(_cursorIndexOfPacketID);
        }
        final String _tmpPacketSecID;
        if (_cursor.isNull(_cursorIndexOfPacketSecID)) {
          _tmpPacketSecID = null;
        } else {
          _tmpPacketSecID = _cursor.getString(_cursorIndexOfPacketSecID);
        }
        final String _tmpCampaignID;
        if (_cursor.isNull(_cursorIndexOfCampaignID)) {
          _tmpCampaignID = null;
        } else {
          _tmpCampaignID = _cursor.getString(_cursorIndexOfCampaignID);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpPacketName;
        if (_cursor.isNull(_cursorIndexOfPacketName)) {
          _tmpPacketName = null;
        } else {
          _tmpPacketName = _cursor.getString(_cursorIndexOfPacketName);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpAppPacketJson;
        if (_cursor.isNull(_cursorIndexOfAppPacketJson)) {
          _tmpAppPacketJson = null;
        } else {
          _tmpAppPacketJson = _cursor.getString(_cursorIndexOfAppPacketJson);
        }
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        final String _tmpTemplateID;
        if (_cursor.isNull(_cursorIndexOfTemplateID)) {
          _tmpTemplateID = null;
        } else {
          _tmpTemplateID = _cursor.getString(_cursorIndexOfTemplateID);
        }
        final boolean _tmpIsGlobalTemplate;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsGlobalTemplate);
        _tmpIsGlobalTemplate = _tmp != 0;
        final int _tmpUiID;
        _tmpUiID = _cursor.getInt(_cursorIndexOfUiID);
        final int _tmpNo;
        _tmpNo = _cursor.getInt(_cursorIndexOfNo);
        _item = new PmApp(_tmpPacketID,_tmpPacketSecID,_tmpCampaignID,_tmpName,_tmpPacketName,_tmpType,_tmpAppPacketJson,_tmpTemplateName,_tmpTemplateID,_tmpIsGlobalTemplate,_tmpUiID,_tmpNo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PmApp get(final String id) {
    // LIMIT 1 stops after the first match, so even if several rows shared a PacketID only one
    // would be returned.
    final String _sql = "SELECT * FROM PmApp WHERE PacketID=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so get(null) returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPacketID = CursorUtil.getColumnIndexOrThrow(_cursor, "PacketID");
      final int _cursorIndexOfPacketSecID = CursorUtil.getColumnIndexOrThrow(_cursor, "PacketSecID");
      final int _cursorIndexOfCampaignID = CursorUtil.getColumnIndexOrThrow(_cursor, "CampaignID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfPacketName = CursorUtil.getColumnIndexOrThrow(_cursor, "PacketName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final int _cursorIndexOfAppPacketJson = CursorUtil.getColumnIndexOrThrow(_cursor, "AppPacketJson");
      final int _cursorIndexOfTemplateName = CursorUtil.getColumnIndexOrThrow(_cursor, "TemplateName");
      final int _cursorIndexOfTemplateID = CursorUtil.getColumnIndexOrThrow(_cursor, "TemplateID");
      final int _cursorIndexOfIsGlobalTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "isGlobalTemplate");
      final int _cursorIndexOfUiID = CursorUtil.getColumnIndexOrThrow(_cursor, "UiID");
      final int _cursorIndexOfNo = CursorUtil.getColumnIndexOrThrow(_cursor, "No");
      final PmApp _result;
      // moveToFirst returns false when no row matched, and the method then returns null instead of
      // throwing, so callers must check for null.
      if (_cursor.moveToFirst()) {
        final String _tmpPacketID;
        if (_cursor.isNull(_cursorIndexOfPacketID)) {
          _tmpPacketID = null;
        } else {
          _tmpPacketID = _cursor.getString(_cursorIndexOfPacketID);
        }
        final String _tmpPacketSecID;
        if (_cursor.isNull(_cursorIndexOfPacketSecID)) {
          _tmpPacketSecID = null;
        } else {
          _tmpPacketSecID = _cursor.getString(_cursorIndexOfPacketSecID);
        }
        final String _tmpCampaignID;
        if (_cursor.isNull(_cursorIndexOfCampaignID)) {
          _tmpCampaignID = null;
        } else {
          _tmpCampaignID = _cursor.getString(_cursorIndexOfCampaignID);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpPacketName;
        if (_cursor.isNull(_cursorIndexOfPacketName)) {
          _tmpPacketName = null;
        } else {
          _tmpPacketName = _cursor.getString(_cursorIndexOfPacketName);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpAppPacketJson;
        if (_cursor.isNull(_cursorIndexOfAppPacketJson)) {
          _tmpAppPacketJson = null;
        } else {
          _tmpAppPacketJson = _cursor.getString(_cursorIndexOfAppPacketJson);
        }
        final String _tmpTemplateName;
        if (_cursor.isNull(_cursorIndexOfTemplateName)) {
          _tmpTemplateName = null;
        } else {
          _tmpTemplateName = _cursor.getString(_cursorIndexOfTemplateName);
        }
        final String _tmpTemplateID;
        if (_cursor.isNull(_cursorIndexOfTemplateID)) {
          _tmpTemplateID = null;
        } else {
          _tmpTemplateID = _cursor.getString(_cursorIndexOfTemplateID);
        }
        final boolean _tmpIsGlobalTemplate;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsGlobalTemplate);
        _tmpIsGlobalTemplate = _tmp != 0;
        final int _tmpUiID;
        _tmpUiID = _cursor.getInt(_cursorIndexOfUiID);
        final int _tmpNo;
        _tmpNo = _cursor.getInt(_cursorIndexOfNo);
        _result = new PmApp(_tmpPacketID,_tmpPacketSecID,_tmpCampaignID,_tmpName,_tmpPacketName,_tmpType,_tmpAppPacketJson,_tmpTemplateName,_tmpTemplateID,_tmpIsGlobalTemplate,_tmpUiID,_tmpNo);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Every column maps to a String, int or boolean that the binding and reading code handles
   * directly, so no type converter classes are listed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
