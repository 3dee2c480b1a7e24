/*
 * Maps CntOverlay objects to and from the CntOverlay table of a Room database, offering insert,
 * update, delete-one, delete-all, read-all and lookup-by-campaign. The constructor builds one
 * reusable statement holder per write and keeps it in a final field. Each write method wraps its
 * holder in a transaction on the shared RoomDatabase, while the two read methods run a single
 * SELECT without one. Reads walk a Cursor, resolve every column position by name once, then copy
 * each row field by field into a new CntOverlay through its 26-argument constructor. The six DAO
 * methods all first assert that the caller is not inside a suspending transaction.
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

import application.library.models.CntOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An instance stays tied to the RoomDatabase passed to its constructor, because every adapter
 * below captures that same database.
 */
public final class CntOverlayDao_Impl implements CntOverlayDao {
  /**
   * Shared by all adapters and methods. Transactions begun on it here nest inside any transaction
   * the caller already holds, so an outer transaction decides the final commit.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every insert. Room's adapter acquires its compiled statement, calls bind with the
   * entity, executes it, then releases the statement.
   */
  private final EntityInsertionAdapter<CntOverlay> __insertionAdapterOfCntOverlay;

  /**
   * Deletes by ID only; the other 25 fields of the object handed to delete play no part in which
   * row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<CntOverlay> __deletionAdapterOfCntOverlay;

  /**
   * Rewrites all 26 columns of the row located by ID, binding 27 parameters in total, with the
   * last one feeding the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<CntOverlay> __updateAdapterOfCntOverlay;

  /**
   * Compiled once and lent out through acquire and release in deleteAll. If another caller is
   * already holding it, Room creates a fresh statement rather than sharing the busy one.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CntOverlayDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list order in the SQL fixes the parameter indexes, 1 for ID through 26 for
    // imgHeight, which bind below must follow exactly.
    this.__insertionAdapterOfCntOverlay = new EntityInsertionAdapter<CntOverlay>(__db) {
      @Override
      public String createQuery() {
        // When the new row would break a uniqueness constraint, OR REPLACE makes SQLite remove the
        // conflicting row and write this one instead of failing. This turns insert into an upsert.
        return "INSERT OR REPLACE INTO `CntOverlay` (`ID`,`CampaignID`,`ContentName`,`Name`,`Hash`,`ChangeTimestamp`,`Type`,`Path`,`OverlayInterval`,`CornerChangeInterval`,`DisplayPercentageHeight`,`DisplayPercentageWidth`,`Distance`,`MaxXMove`,`MaxYMove`,`HtmlStartPage`,`Transparency`,`Corners`,`bgColor`,`display`,`layer`,`filePath`,`screenWidth`,`screenHeight`,`imgWidth`,`imgHeight`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 26 placeholders from one entity. It is called by the adapter for each insert, so
      // it must not keep the statement or the object.
      @Override
      public void bind(SupportSQLiteStatement stmt, CntOverlay value) {
        // Every String field may be null and is bound as SQL NULL in that case, since bindString
        // itself rejects a null value. The same check repeats for each String below.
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
        if (value.ContentName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ContentName);
        }
        if (value.Name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Name);
        }
        if (value.Hash == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Hash);
        }
        if (value.ChangeTimestamp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ChangeTimestamp);
        }
        if (value.Type == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.Type);
        }
        if (value.Path == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.Path);
        }
        // OverlayInterval and CornerChangeInterval are bound as 64-bit integers with no null
        // branch; getAll reads them back with getLong.
        stmt.bindLong(9, value.OverlayInterval);
        stmt.bindLong(10, value.CornerChangeInterval);
        if (value.DisplayPercentageHeight == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.DisplayPercentageHeight);
        }
        if (value.DisplayPercentageWidth == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.DisplayPercentageWidth);
        }
        // Distance, MaxXMove and MaxYMove are bound with bindLong but read back with getInt in
        // both query methods.
        stmt.bindLong(13, value.Distance);
        stmt.bindLong(14, value.MaxXMove);
        stmt.bindLong(15, value.MaxYMove);
        if (value.HtmlStartPage == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.HtmlStartPage);
        }
        if (value.Transparency == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.Transparency);
        }
        if (value.Corners == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.Corners);
        }
        if (value.bgColor == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.bgColor);
        }
        if (value.display == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.display);
        }
        if (value.layer == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.layer);
        }
        if (value.filePath == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.filePath);
        }
        // The four size fields take the last indexes, 23 to 26, matching the last four names in
        // the column list.
        stmt.bindLong(23, value.screenWidth);
        stmt.bindLong(24, value.screenHeight);
        stmt.bindLong(25, value.imgWidth);
        stmt.bindLong(26, value.imgHeight);
      }
    };
    // Because only the ID is bound, any object carrying a stored ID removes that row, whatever its
    // other fields hold.
    this.__deletionAdapterOfCntOverlay = new EntityDeletionOrUpdateAdapter<CntOverlay>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CntOverlay` WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CntOverlay value) {
        // A null ID binds NULL, and `ID = NULL` is never true in SQL, so such a delete removes
        // nothing.
        if (value.getID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getID());
        }
      }
    };
    this.__updateAdapterOfCntOverlay = new EntityDeletionOrUpdateAdapter<CntOverlay>(__db) {
      @Override
      public String createQuery() {
        // If the new values break a constraint, OR ABORT undoes this statement and an exception
        // propagates. That exception skips setTransactionSuccessful in update, so the transaction
        // rolls back.
        return "UPDATE OR ABORT `CntOverlay` SET `ID` = ?,`CampaignID` = ?,`ContentName` = ?,`Name` = ?,`Hash` = ?,`ChangeTimestamp` = ?,`Type` = ?,`Path` = ?,`OverlayInterval` = ?,`CornerChangeInterval` = ?,`DisplayPercentageHeight` = ?,`DisplayPercentageWidth` = ?,`Distance` = ?,`MaxXMove` = ?,`MaxYMove` = ?,`HtmlStartPage` = ?,`Transparency` = ?,`Corners` = ?,`bgColor` = ?,`display` = ?,`layer` = ?,`filePath` = ?,`screenWidth` = ?,`screenHeight` = ?,`imgWidth` = ?,`imgHeight` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CntOverlay value) {
        // Indexes 1 to 26 repeat the insertion bind order. Any change to a column must be mirrored
        // in both bind bodies and both SQL strings, or values land in the wrong columns.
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
        if (value.ContentName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.ContentName);
        }
        if (value.Name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Name);
        }
        if (value.Hash == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Hash);
        }
        if (value.ChangeTimestamp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ChangeTimestamp);
        }
        if (value.Type == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.Type);
        }
        if (value.Path == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.Path);
        }
        stmt.bindLong(9, value.OverlayInterval);
        stmt.bindLong(10, value.CornerChangeInterval);
        if (value.DisplayPercentageHeight == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.DisplayPercentageHeight);
        }
        if (value.DisplayPercentageWidth == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.DisplayPercentageWidth);
        }
        stmt.bindLong(13, value.Distance);
        stmt.bindLong(14, value.MaxXMove);
        stmt.bindLong(15, value.MaxYMove);
        if (value.HtmlStartPage == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.HtmlStartPage);
        }
        if (value.Transparency == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.Transparency);
        }
        if (value.Corners == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.Corners);
        }
        if (value.bgColor == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.bgColor);
        }
        if (value.display == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.display);
        }
        if (value.layer == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.layer);
        }
        if (value.filePath == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.filePath);
        }
        stmt.bindLong(23, value.screenWidth);
        stmt.bindLong(24, value.screenHeight);
        stmt.bindLong(25, value.imgWidth);
        stmt.bindLong(26, value.imgHeight);
        // Index 27 comes from the same getID() as index 1, so the ID is only ever set to itself.
        // For example, if a stored row "a" is passed with its ID changed to "b", the WHERE clause
        // looks for "b", and row "a" is left untouched.
        if (value.getID() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getID());
        }
      }
    };
    // The statement takes no parameters, so the same compiled form can be executed unchanged on
    // every call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CntOverlay";
        return _query;
      }
    };
  }

  /**
   * Runs the insert in its own transaction. If the adapter throws, setTransactionSuccessful is
   * skipped and endTransaction in finally rolls back, leaving the table as it was.
   */
  @Override
  public void insert(final CntOverlay material) {
    // Throws if the current thread is inside a suspending transaction; the same guard opens every
    // DAO method here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ends in the OR REPLACE statement, so an object whose values collide with an existing row
      // overwrites that row rather than raising a constraint error.
      __insertionAdapterOfCntOverlay.insert(material);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row or rows whose ID equals the object's ID. A missing row is not an error; the
   * adapter simply affects zero rows.
   */
  @Override
  public void delete(final CntOverlay material) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, but that count is discarded here, so callers
      // cannot tell whether anything was deleted.
      __deletionAdapterOfCntOverlay.handle(material);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction shape as insert. An update that matches no ID succeeds silently with zero
   * rows changed, because the count from handle is dropped.
   */
  @Override
  public void update(final CntOverlay material) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Any exception from OR ABORT leaves this try before setTransactionSuccessful, so the
      // finally block rolls the transaction back.
      __updateAdapterOfCntOverlay.handle(material);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the whole table in one transaction. On an empty table it removes zero rows and still
   * commits.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released only after it ends,
    // inside finally, so the shared statement is returned even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the count of removed rows, which is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Reads every row without opening a transaction. An empty table yields an empty list, never
   * null, and row order is whatever SQLite returns, since the query has no ORDER BY.
   */
  @Override
  public List<CntOverlay> getAll() {
    final String _sql = "SELECT * FROM CntOverlay";
    // 0 is the count of bind arguments. The query object comes from Room's pool and is handed back
    // by release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as it is returned, without copying it into memory, and null
    // supplies no cancellation signal. The cursor stays open on the database until closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions are resolved by name once, before the loop, because SELECT * makes them depend
      // on the table's column order. A missing column throws IllegalArgumentException, and the
      // finally block still closes the cursor.
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfCampaignID = CursorUtil.getColumnIndexOrThrow(_cursor, "CampaignID");
      final int _cursorIndexOfContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "ContentName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "Hash");
      final int _cursorIndexOfChangeTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeTimestamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "Path");
      final int _cursorIndexOfOverlayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "OverlayInterval");
      final int _cursorIndexOfCornerChangeInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "CornerChangeInterval");
      final int _cursorIndexOfDisplayPercentageHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayPercentageHeight");
      final int _cursorIndexOfDisplayPercentageWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayPercentageWidth");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "Distance");
      final int _cursorIndexOfMaxXMove = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxXMove");
      final int _cursorIndexOfMaxYMove = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxYMove");
      final int _cursorIndexOfHtmlStartPage = CursorUtil.getColumnIndexOrThrow(_cursor, "HtmlStartPage");
      final int _cursorIndexOfTransparency = CursorUtil.getColumnIndexOrThrow(_cursor, "Transparency");
      final int _cursorIndexOfCorners = CursorUtil.getColumnIndexOrThrow(_cursor, "Corners");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfScreenWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "screenWidth");
      final int _cursorIndexOfScreenHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "screenHeight");
      final int _cursorIndexOfImgWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "imgWidth");
      final int _cursorIndexOfImgHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "imgHeight");
      // Capacity is preset from getCount, so the list does not grow while rows are added.
      final List<CntOverlay> _result = new ArrayList<CntOverlay>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row 0, and the
      // loop stops once the last row has been read.
      while(_cursor.moveToNext()) {
        final CntOverlay _item;
        final String _tmpID;
        // Each String column checks isNull before reading, so SQL NULL reaches the object as Java
        // null rather than through getString.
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
        final String _tmpContentName;
        if (_cursor.isNull(_cursorIndexOfContentName)) {
          _tmpContentName = null;
        } else {
          _tmpContentName = _cursor.getString(_cursorIndexOfContentName);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        final String _tmpChangeTimestamp;
        if (_cursor.isNull(_cursorIndexOfChangeTimestamp)) {
          _tmpChangeTimestamp = null;
        } else {
          _tmpChangeTimestamp = _cursor.getString(_cursorIndexOfChangeTimestamp);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        // Numeric columns are read without an isNull check, so a NULL stored there is turned into
        // a number by the cursor instead of failing.
        final long _tmpOverlayInterval;
        _tmpOverlayInterval = _cursor.getLong(_cursorIndexOfOverlayInterval);
        final long _tmpCornerChangeInterval;
        _tmpCornerChangeInterval = _cursor.getLong(_cursorIndexOfCornerChangeInterval);
        final String _tmpDisplayPercentageHeight;
        if (_cursor.isNull(_cursorIndexOfDisplayPercentageHeight)) {
          _tmpDisplayPercentageHeight = null;
        } else {
          _tmpDisplayPercentageHeight = _cursor.getString(_cursorIndexOfDisplayPercentageHeight);
        }
        final String _tmpDisplayPercentageWidth;
        if (_cursor.isNull(_cursorIndexOfDisplayPercentageWidth)) {
          _tmpDisplayPercentageWidth = null;
        } else {
          _tmpDisplayPercentageWidth = _cursor.getString(_cursorIndexOfDisplayPercentageWidth);
        }
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        final int _tmpMaxXMove;
        _tmpMaxXMove = _cursor.getInt(_cursorIndexOfMaxXMove);
        final int _tmpMaxYMove;
        _tmpMaxYMove = _cursor.getInt(_cursorIndexOfMaxYMove);
        final String _tmpHtmlStartPage;
        if (_cursor.isNull(_cursorIndexOfHtmlStartPage)) {
          _tmpHtmlStartPage = null;
        } else {
          _tmpHtmlStartPage = _cursor.getString(_cursorIndexOfHtmlStartPage);
        }
        final String _tmpTransparency;
        if (_cursor.isNull(_cursorIndexOfTransparency)) {
          _tmpTransparency = null;
        } else {
          _tmpTransparency = _cursor.getString(_cursorIndexOfTransparency);
        }
        final String _tmpCorners;
        if (_cursor.isNull(_cursorIndexOfCorners)) {
          _tmpCorners = null;
        } else {
          _tmpCorners = _cursor.getString(_cursorIndexOfCorners);
        }
        final String _tmpBgColor;
        if (_cursor.isNull(_cursorIndexOfBgColor)) {
          _tmpBgColor = null;
        } else {
          _tmpBgColor = _cursor.getString(_cursorIndexOfBgColor);
        }
        final String _tmpDisplay;
        if (_cursor.isNull(_cursorIndexOfDisplay)) {
          _tmpDisplay = null;
        } else {
          _tmpDisplay = _cursor.getString(_cursorIndexOfDisplay);
        }
        final String _tmpLayer;
        if (_cursor.isNull(_cursorIndexOfLayer)) {
          _tmpLayer = null;
        } else {
          _tmpLayer = _cursor.getString(_cursorIndexOfLayer);
        }
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final int _tmpScreenWidth;
        _tmpScreenWidth = _cursor.getInt(_cursorIndexOfScreenWidth);
        final int _tmpScreenHeight;
        _tmpScreenHeight = _cursor.getInt(_cursorIndexOfScreenHeight);
        final int _tmpImgWidth;
        _tmpImgWidth = _cursor.getInt(_cursorIndexOfImgWidth);
        final int _tmpImgHeight;
        _tmpImgHeight = _cursor.getInt(_cursorIndexOfImgHeight);
        // Arguments must follow the CntOverlay constructor's parameter order. Most are Strings, so
        // a swap would still compile and would silently put values in the wrong fields.
        _item = new CntOverlay(_tmpID,_tmpCampaignID,_tmpContentName,_tmpName,_tmpHash,_tmpChangeTimestamp,_tmpType,_tmpPath,_tmpOverlayInterval,_tmpCornerChangeInterval,_tmpDisplayPercentageHeight,_tmpDisplayPercentageWidth,_tmpDistance,_tmpMaxXMove,_tmpMaxYMove,_tmpHtmlStartPage,_tmpTransparency,_tmpCorners,_tmpBgColor,_tmpDisplay,_tmpLayer,_tmpFilePath,_tmpScreenWidth,_tmpScreenHeight,_tmpImgWidth,_tmpImgHeight);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and then the pooled query is released; both steps run even if
      // column lookup or row mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose CampaignID equals id, or null when none does. With no ORDER BY,
   * the row picked among several matches is not fixed: two overlays sharing CampaignID "c1" still
   * return only one of them.
   */
  @Override
  public CntOverlay getByCampaign(final String id) {
    final String _sql = "SELECT * FROM CntOverlay WHERE CampaignID =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and `CampaignID = NULL` matches no row, so the method returns null
    // rather than rows whose CampaignID is null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // The guard runs after binding but before the query touches the database, so a misuse fails
    // before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // These are the same name-based lookups as in getAll, repeated because each query has its
      // own cursor.
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfCampaignID = CursorUtil.getColumnIndexOrThrow(_cursor, "CampaignID");
      final int _cursorIndexOfContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "ContentName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "Hash");
      final int _cursorIndexOfChangeTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "ChangeTimestamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "Path");
      final int _cursorIndexOfOverlayInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "OverlayInterval");
      final int _cursorIndexOfCornerChangeInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "CornerChangeInterval");
      final int _cursorIndexOfDisplayPercentageHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayPercentageHeight");
      final int _cursorIndexOfDisplayPercentageWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayPercentageWidth");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "Distance");
      final int _cursorIndexOfMaxXMove = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxXMove");
      final int _cursorIndexOfMaxYMove = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxYMove");
      final int _cursorIndexOfHtmlStartPage = CursorUtil.getColumnIndexOrThrow(_cursor, "HtmlStartPage");
      final int _cursorIndexOfTransparency = CursorUtil.getColumnIndexOrThrow(_cursor, "Transparency");
      final int _cursorIndexOfCorners = CursorUtil.getColumnIndexOrThrow(_cursor, "Corners");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
      final int _cursorIndexOfDisplay = CursorUtil.getColumnIndexOrThrow(_cursor, "display");
      final int _cursorIndexOfLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "layer");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfScreenWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "screenWidth");
      final int _cursorIndexOfScreenHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "screenHeight");
      final int _cursorIndexOfImgWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "imgWidth");
      final int _cursorIndexOfImgHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "imgHeight");
      final CntOverlay _result;
      // moveToFirst returns false on an empty result, which selects the null branch; when it
      // succeeds, only this first row is mapped and later rows are ignored.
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
        final String _tmpContentName;
        if (_cursor.isNull(_cursorIndexOfContentName)) {
          _tmpContentName = null;
        } else {
          _tmpContentName = _cursor.getString(_cursorIndexOfContentName);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpHash;
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _tmpHash = null;
        } else {
          _tmpHash = _cursor.getString(_cursorIndexOfHash);
        }
        final String _tmpChangeTimestamp;
        if (_cursor.isNull(_cursorIndexOfChangeTimestamp)) {
          _tmpChangeTimestamp = null;
        } else {
          _tmpChangeTimestamp = _cursor.getString(_cursorIndexOfChangeTimestamp);
        }
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        final long _tmpOverlayInterval;
        _tmpOverlayInterval = _cursor.getLong(_cursorIndexOfOverlayInterval);
        final long _tmpCornerChangeInterval;
        _tmpCornerChangeInterval = _cursor.getLong(_cursorIndexOfCornerChangeInterval);
        final String _tmpDisplayPercentageHeight;
        if (_cursor.isNull(_cursorIndexOfDisplayPercentageHeight)) {
          _tmpDisplayPercentageHeight = null;
        } else {
          _tmpDisplayPercentageHeight = _cursor.getString(_cursorIndexOfDisplayPercentageHeight);
        }
        final String _tmpDisplayPercentageWidth;
        if (_cursor.isNull(_cursorIndexOfDisplayPercentageWidth)) {
          _tmpDisplayPercentageWidth = null;
        } else {
          _tmpDisplayPercentageWidth = _cursor.getString(_cursorIndexOfDisplayPercentageWidth);
        }
        final int _tmpDistance;
        _tmpDistance = _cursor.getInt(_cursorIndexOfDistance);
        final int _tmpMaxXMove;
        _tmpMaxXMove = _cursor.getInt(_cursorIndexOfMaxXMove);
        final int _tmpMaxYMove;
        _tmpMaxYMove = _cursor.getInt(_cursorIndexOfMaxYMove);
        final String _tmpHtmlStartPage;
        if (_cursor.isNull(_cursorIndexOfHtmlStartPage)) {
          _tmpHtmlStartPage = null;
        } else {
          _tmpHtmlStartPage = _cursor.getString(_cursorIndexOfHtmlStartPage);
        }
        final String _tmpTransparency;
        if (_cursor.isNull(_cursorIndexOfTransparency)) {
          _tmpTransparency = null;
        } else {
          _tmpTransparency = _cursor.getString(_cursorIndexOfTransparency);
        }
        final String _tmpCorners;
        if (_cursor.isNull(_cursorIndexOfCorners)) {
          _tmpCorners = null;
        } else {
          _tmpCorners = _cursor.getString(_cursorIndexOfCorners);
        }
        final String _tmpBgColor;
        if (_cursor.isNull(_cursorIndexOfBgColor)) {
          _tmpBgColor = null;
        } else {
          _tmpBgColor = _cursor.getString(_cursorIndexOfBgColor);
        }
        final String _tmpDisplay;
        if (_cursor.isNull(_cursorIndexOfDisplay)) {
          _tmpDisplay = null;
        } else {
          _tmpDisplay = _cursor.getString(_cursorIndexOfDisplay);
        }
        final String _tmpLayer;
        if (_cursor.isNull(_cursorIndexOfLayer)) {
          _tmpLayer = null;
        } else {
          _tmpLayer = _cursor.getString(_cursorIndexOfLayer);
        }
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final int _tmpScreenWidth;
        _tmpScreenWidth = _cursor.getInt(_cursorIndexOfScreenWidth);
        final int _tmpScreenHeight;
        _tmpScreenHeight = _cursor.getInt(_cursorIndexOfScreenHeight);
        final int _tmpImgWidth;
        _tmpImgWidth = _cursor.getInt(_cursorIndexOfImgWidth);
        final int _tmpImgHeight;
        _tmpImgHeight = _cursor.getInt(_cursorIndexOfImgHeight);
        // Builds the single result in the same argument order as getAll. Both places must change
        // together if the constructor changes.
        _result = new CntOverlay(_tmpID,_tmpCampaignID,_tmpContentName,_tmpName,_tmpHash,_tmpChangeTimestamp,_tmpType,_tmpPath,_tmpOverlayInterval,_tmpCornerChangeInterval,_tmpDisplayPercentageHeight,_tmpDisplayPercentageWidth,_tmpDistance,_tmpMaxXMove,_tmpMaxYMove,_tmpHtmlStartPage,_tmpTransparency,_tmpCorners,_tmpBgColor,_tmpDisplay,_tmpLayer,_tmpFilePath,_tmpScreenWidth,_tmpScreenHeight,_tmpImgWidth,_tmpImgHeight);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup mirrors getAll: the cursor is closed and the pooled query released, whether a row
      // was found or an exception was thrown.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because no type converters are needed; every column is handled directly
   * as a String or an integer by the binds and reads above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
