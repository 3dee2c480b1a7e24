/*
 * Stores Questionnaire objects in the Questionnaire table through Room and rebuilds them from
 * query results. Four text columns are bound or read with null checks. Four boolean flags are kept
 * as integers, written as 1 or 0 and read back as true for any nonzero value. The constructor
 * prepares the insert, delete, update and delete-all statements once, and each write method wraps
 * its statement in a transaction that commits only if the statement returns normally. The two read
 * methods run pooled SELECT queries and close their cursors in finally blocks; getByCampaign
 * differs from getAll only in filtering by campaign id and sorting by _No.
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

import application.library.models.Questionnaire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <h1>Questionnaire Dao</h1>
 * <p>
 * Database access object class for the object, the questionnaire itself.
 *
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QuestionnaireDao_Impl implements QuestionnaireDao {
  // Shared database handle; every adapter below is built against it, and every transaction begins
  // and ends on it.
  private final RoomDatabase __db;

  // Insert statement reused across calls; it binds eight parameters for each questionnaire.
  private final EntityInsertionAdapter<Questionnaire> __insertionAdapterOfQuestionnaire;

  // Removes one row, chosen by _ID alone.
  private final EntityDeletionOrUpdateAdapter<Questionnaire> __deletionAdapterOfQuestionnaire;

  // Overwrites all eight columns of the row found by _ID.
  private final EntityDeletionOrUpdateAdapter<Questionnaire> __updateAdapterOfQuestionnaire;

  // Reusable statement that empties the table; each acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public QuestionnaireDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuestionnaire = new EntityInsertionAdapter<Questionnaire>(__db) {
      @Override
      public String createQuery() {
        // A clash on a unique constraint replaces the existing row, so insert also overwrites a
        // stored questionnaire.
        return "INSERT OR REPLACE INTO `Questionnaire` (`_ID`,`_CampaignID`,`_Name`,`_No`,`_HasFreeText`,`_IsSmiley`,`_IsThumb`,`_IsRate`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Questionnaire value) {
        // Slots 1 to 4 are the text columns in the order named by the INSERT (_ID, _CampaignID,
        // _Name, _No); any null field is written as SQL NULL.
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
        if (value._Name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._Name);
        }
        if (value._No == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._No);
        }
        // Each flag is stored as an integer: a questionnaire with _HasFreeText true and the other
        // three flags false binds 1, 0, 0, 0 to slots 5 through 8.
        final int _tmp;
        _tmp = value._HasFreeText ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value._IsSmiley ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value._IsThumb ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value._IsRate ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
      }
    };
    this.__deletionAdapterOfQuestionnaire = new EntityDeletionOrUpdateAdapter<Questionnaire>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Questionnaire` WHERE `_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Questionnaire value) {
        if (value.get_ID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_ID());
        }
      }
    };
    this.__updateAdapterOfQuestionnaire = new EntityDeletionOrUpdateAdapter<Questionnaire>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, so the transaction in update is left
        // unmarked and rolled back.
        return "UPDATE OR ABORT `Questionnaire` SET `_ID` = ?,`_CampaignID` = ?,`_Name` = ?,`_No` = ?,`_HasFreeText` = ?,`_IsSmiley` = ?,`_IsThumb` = ?,`_IsRate` = ? WHERE `_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Questionnaire value) {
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
        if (value._Name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value._Name);
        }
        if (value._No == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value._No);
        }
        // Same 1/0 encoding as the insert adapter; it must agree with the decoding in getAll and
        // getByCampaign.
        final int _tmp;
        _tmp = value._HasFreeText ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value._IsSmiley ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value._IsThumb ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value._IsRate ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        // Slot 9 is the WHERE key and repeats slot 1, so _ID is rewritten to its own value; a null
        // _ID matches nothing and the update changes no row.
        if (value.get_ID() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.get_ID());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every questionnaire, whatever campaign it belongs to.
        final String _query = "DELETE FROM Questionnaire";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Questionnaire survey) {
    // Room's guard against being called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Nothing is committed unless setTransactionSuccessful is reached; if the insert throws,
    // endTransaction in the finally block rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuestionnaire.insert(survey);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Questionnaire survey) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting a questionnaire whose _ID is not stored affects no row and is not an error.
      __deletionAdapterOfQuestionnaire.handle(survey);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Questionnaire survey) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row is found by the object's current _ID, so an object whose _ID was changed after
      // loading no longer updates its old row.
      __updateAdapterOfQuestionnaire.handle(survey);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from the shared holder before the transaction starts and handed back
    // after it ends, in the finally block, so a failing delete still frees it.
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
  public List<Questionnaire> getAll() {
    final String _sql = "SELECT * FROM Questionnaire";
    // Pooled query with no bind arguments; it is released after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once per query rather than once per row; if the result lacks
      // any of the eight columns, this throws before the loop starts.
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfCampaignID = CursorUtil.getColumnIndexOrThrow(_cursor, "_CampaignID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "_Name");
      final int _cursorIndexOfNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_No");
      final int _cursorIndexOfHasFreeText = CursorUtil.getColumnIndexOrThrow(_cursor, "_HasFreeText");
      final int _cursorIndexOfIsSmiley = CursorUtil.getColumnIndexOrThrow(_cursor, "_IsSmiley");
      final int _cursorIndexOfIsThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "_IsThumb");
      final int _cursorIndexOfIsRate = CursorUtil.getColumnIndexOrThrow(_cursor, "_IsRate");
      // Presized to the row count; an empty table returns an empty list.
      final List<Questionnaire> _result = new ArrayList<Questionnaire>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Questionnaire _item;
        final String _tmp_ID;
        if (_cursor.isNull(_cursorIndexOfID)) {
          _tmp_ID = null;
        } else {
          _tmp_ID = _cursor.getString(_cursorIndexOfID);
        }
        final String _tmp_CampaignID;
        if (_cursor.isNull(_cursorIndexOfCampaignID)) {
          _tmp_CampaignID = null;
        } else {
          _tmp_CampaignID = _cursor.getString(_cursorIndexOfCampaignID);
        }
        final String _tmp_Name;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmp_Name = null;
        } else {
          _tmp_Name = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmp__No;
        if (_cursor.isNull(_cursorIndexOfNo)) {
          _tmp__No = null;
        } else {
          _tmp__No = _cursor.getString(_cursorIndexOfNo);
        }
        final boolean _tmp__HasFreeText;
        final int _tmp;
        // Reading reverses the 1/0 encoding: any nonzero integer becomes true, so a stored 1 reads
        // back as true and a 0 as false.
        _tmp = _cursor.getInt(_cursorIndexOfHasFreeText);
        _tmp__HasFreeText = _tmp != 0;
        final boolean _tmp__IsSmiley;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSmiley);
        _tmp__IsSmiley = _tmp_1 != 0;
        final boolean _tmp__IsThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsThumb);
        _tmp__IsThumb = _tmp_2 != 0;
        final boolean _tmp__IsRate;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsRate);
        _tmp__IsRate = _tmp_3 != 0;
        // Constructor order matters: id, campaign id, name, _No, then the flags _HasFreeText,
        // _IsSmiley, _IsThumb and _IsRate.
        _item = new Questionnaire(_tmp_ID,_tmp_CampaignID,_tmp_Name,_tmp__No,_tmp__HasFreeText,_tmp__IsSmiley,_tmp__IsThumb,_tmp__IsRate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both resources are freed on every path, including an exception while building the list.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Questionnaire> getByCampaign(final String campaignID) {
    // Rows are sorted by _No ascending; this is the only query in the class with an ORDER BY.
    final String _sql = "SELECT * FROM Questionnaire WHERE _CampaignID=? ORDER BY `_No` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null campaign id binds NULL, and _CampaignID=NULL is never true in SQL, so no rows return,
    // not even those whose _CampaignID is NULL.
    if (campaignID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, campaignID);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column lookup and row mapping below match getAll; a schema change must be made in both
      // methods and in both adapters.
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_ID");
      final int _cursorIndexOfCampaignID = CursorUtil.getColumnIndexOrThrow(_cursor, "_CampaignID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "_Name");
      final int _cursorIndexOfNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_No");
      final int _cursorIndexOfHasFreeText = CursorUtil.getColumnIndexOrThrow(_cursor, "_HasFreeText");
      final int _cursorIndexOfIsSmiley = CursorUtil.getColumnIndexOrThrow(_cursor, "_IsSmiley");
      final int _cursorIndexOfIsThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "_IsThumb");
      final int _cursorIndexOfIsRate = CursorUtil.getColumnIndexOrThrow(_cursor, "_IsRate");
      final List<Questionnaire> _result = new ArrayList<Questionnaire>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Questionnaire _item;
        final String _tmp_ID;
        if (_cursor.isNull(_cursorIndexOfID)) {
          _tmp_ID = null;
        } else {
          _tmp_ID = _cursor.getString(_cursorIndexOfID);
        }
        final String _tmp_CampaignID;
        if (_cursor.isNull(_cursorIndexOfCampaignID)) {
          _tmp_CampaignID = null;
        } else {
          _tmp_CampaignID = _cursor.getString(_cursorIndexOfCampaignID);
        }
        final String _tmp_Name;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmp_Name = null;
        } else {
          _tmp_Name = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmp__No;
        if (_cursor.isNull(_cursorIndexOfNo)) {
          _tmp__No = null;
        } else {
          _tmp__No = _cursor.getString(_cursorIndexOfNo);
        }
        final boolean _tmp__HasFreeText;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasFreeText);
        _tmp__HasFreeText = _tmp != 0;
        final boolean _tmp__IsSmiley;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSmiley);
        _tmp__IsSmiley = _tmp_1 != 0;
        final boolean _tmp__IsThumb;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsThumb);
        _tmp__IsThumb = _tmp_2 != 0;
        final boolean _tmp__IsRate;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsRate);
        _tmp__IsRate = _tmp_3 != 0;
        _item = new Questionnaire(_tmp_ID,_tmp_CampaignID,_tmp_Name,_tmp__No,_tmp__HasFreeText,_tmp__IsSmiley,_tmp__IsThumb,_tmp__IsRate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because strings and flags are converted inline, so no type converters
  // are required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
