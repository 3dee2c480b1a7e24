/*
 * Stores and loads ContentSettings rows in the ContentSettings SQLite table through Room,
 * implementing the ContentSettingsDao contract. The constructor builds four reusable statements
 * over one shared RoomDatabase: an insert-or-replace, a delete keyed on _CampaignID, an update
 * keyed on _CampaignID, and a delete of every row. Each write method first checks it is not inside
 * a suspending transaction, then opens a transaction, runs its statement, marks success and ends
 * the transaction in a finally block, so an exception rolls the write back. The two reads map
 * cursor rows back into ContentSettings objects by column name, turning stored integer flags into
 * booleans and SQL NULL into null strings.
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

import application.library.models.ContentSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ContentSettingsDao_Impl implements ContentSettingsDao {
  /**
   * Database that every adapter, shared statement and query below runs against; it supplies
   * transactions and compiles the SQL each adapter returns.
   */
  private final RoomDatabase __db;

  /**
   * Writes one entity with INSERT OR REPLACE, so a conflict on a unique or primary key replaces
   * the existing row instead of failing the insert.
   */
  private final EntityInsertionAdapter<ContentSettings> __insertionAdapterOfContentSettings;

  /**
   * Deletes by _CampaignID alone; every other field of the passed entity is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<ContentSettings> __deletionAdapterOfContentSettings;

  /**
   * Rewrites all twenty columns of the row whose _CampaignID matches the entity's own _CampaignID.
   */
  private final EntityDeletionOrUpdateAdapter<ContentSettings> __updateAdapterOfContentSettings;

  /**
   * Single DELETE statement that deleteAll borrows with acquire and hands back with release, so it
   * is compiled once and reused between calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ContentSettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder positions 1 to 20 in createQuery follow the column list order, and bind must
    // fill them in that same order; reordering one side without the other writes values into the
    // wrong columns.
    this.__insertionAdapterOfContentSettings = new EntityInsertionAdapter<ContentSettings>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ContentSettings` (`_CampaignID`,`_HasTryMe`,`_HasCallAssistant`,`_HasAnimations`,`_HasSocialMe`,`_Facebook`,`_Youtube`,`_Twitter`,`_GooglePlus`,`_WebPage`,`_Eshop`,`_TryMeTime`,`_SocialMeTime`,`_HideButtons`,`_FirstPageTimeout`,`_HdmiInputSelected`,`_IsStreamServer`,`_IsStreamSlave`,`_NtpVideoSync`,`_ButtonsColor`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentSettings value) {
        // A null campaign ID is bound as SQL NULL rather than passed to bindString.
        if (value.get_CampaignID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_CampaignID());
        }
        // Booleans are stored as integers: true binds 1 and false binds 0, so a settings object
        // with _HasTryMe true writes 1 into column 2.
        final int _tmp;
        _tmp = value._HasTryMe ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value._HasCallAssistant ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value._HasAnimations ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value._HasSocialMe ? 1 : 0;
        stmt.bindLong(5, _tmp_3);
        // Each nullable string column follows the same pattern: NULL when the field is null, the
        // text otherwise.
        if (value._Facebook == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value._Facebook);
        }
        if (value._Youtube == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value._Youtube);
        }
        if (value._Twitter == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value._Twitter);
        }
        if (value._GooglePlus == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value._GooglePlus);
        }
        if (value._WebPage == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value._WebPage);
        }
        if (value._Eshop == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value._Eshop);
        }
        if (value._TryMeTime == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value._TryMeTime);
        }
        if (value._SocialMeTime == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value._SocialMeTime);
        }
        final int _tmp_4;
        _tmp_4 = value._HideButtons ? 1 : 0;
        stmt.bindLong(14, _tmp_4);
        // The timeout is a plain number and is bound as is, with no null check, because the field
        // is read straight into bindLong.
        stmt.bindLong(15, value._FirstPageTimeout);
        final int _tmp_5;
        _tmp_5 = value._HdmiInputSelected ? 1 : 0;
        stmt.bindLong(16, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value._IsStreamServer ? 1 : 0;
        stmt.bindLong(17, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value._IsStreamSlave ? 1 : 0;
        stmt.bindLong(18, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value._NtpVideoSync ? 1 : 0;
        stmt.bindLong(19, _tmp_8);
        // _ButtonsColor fills the last placeholder, 20, closing the column list.
        if (value._ButtonsColor == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value._ButtonsColor);
        }
      }
    };
    this.__deletionAdapterOfContentSettings = new EntityDeletionOrUpdateAdapter<ContentSettings>(__db) {
      @Override
      public String createQuery() {
        // Matches on _CampaignID only, so deleting an entity removes whichever row shares its
        // campaign ID, regardless of the other stored values.
        return "DELETE FROM `ContentSettings` WHERE `_CampaignID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentSettings value) {
        if (value.get_CampaignID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_CampaignID());
        }
      }
    };
    this.__updateAdapterOfContentSettings = new EntityDeletionOrUpdateAdapter<ContentSettings>(__db) {
      @Override
      public String createQuery() {
        // Twenty SET placeholders are followed by a twenty-first for the WHERE key; OR ABORT makes
        // a constraint violation abort this statement and raise an error instead of silently
        // resolving it.
        return "UPDATE OR ABORT `ContentSettings` SET `_CampaignID` = ?,`_HasTryMe` = ?,`_HasCallAssistant` = ?,`_HasAnimations` = ?,`_HasSocialMe` = ?,`_Facebook` = ?,`_Youtube` = ?,`_Twitter` = ?,`_GooglePlus` = ?,`_WebPage` = ?,`_Eshop` = ?,`_TryMeTime` = ?,`_SocialMeTime` = ?,`_HideButtons` = ?,`_FirstPageTimeout` = ?,`_HdmiInputSelected` = ?,`_IsStreamServer` = ?,`_IsStreamSlave` = ?,`_NtpVideoSync` = ?,`_ButtonsColor` = ? WHERE `_CampaignID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentSettings value) {
        // Positions 1 to 20 are bound exactly as in the insertion adapter, so both adapters write
        // the same values into the same columns.
        if (value.get_CampaignID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_CampaignID());
        }
        final int _tmp;
        _tmp = value._HasTryMe ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value._HasCallAssistant ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value._HasAnimations ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value._HasSocialMe ? 1 : 0;
        stmt.bindLong(5, _tmp_3);
        if (value._Facebook == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value._Facebook);
        }
        if (value._Youtube == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value._Youtube);
        }
        if (value._Twitter == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value._Twitter);
        }
        if (value._GooglePlus == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value._GooglePlus);
        }
        if (value._WebPage == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value._WebPage);
        }
        if (value._Eshop == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value._Eshop);
        }
        if (value._TryMeTime == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value._TryMeTime);
        }
        if (value._SocialMeTime == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value._SocialMeTime);
        }
        final int _tmp_4;
        _tmp_4 = value._HideButtons ? 1 : 0;
        stmt.bindLong(14, _tmp_4);
        stmt.bindLong(15, value._FirstPageTimeout);
        final int _tmp_5;
        _tmp_5 = value._HdmiInputSelected ? 1 : 0;
        stmt.bindLong(16, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value._IsStreamServer ? 1 : 0;
        stmt.bindLong(17, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value._IsStreamSlave ? 1 : 0;
        stmt.bindLong(18, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value._NtpVideoSync ? 1 : 0;
        stmt.bindLong(19, _tmp_8);
        if (value._ButtonsColor == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value._ButtonsColor);
        }
        // The WHERE key at position 21 is read from the same getter as position 1, so the update
        // can never move a row to a different campaign ID; a null ID binds NULL and, since `=
        // NULL` is never true in SQL, updates no row.
        if (value.get_CampaignID() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.get_CampaignID());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of the table is removed.
        final String _query = "DELETE FROM ContentSettings";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ContentSettings contentSettings) {
    // Room throws here if a suspending transaction is active on this thread, since this blocking
    // call would otherwise run inside it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContentSettings.insert(contentSettings);
      // Marking success before endTransaction is what commits; if insert throws, this line is
      // skipped and endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ContentSettings contentSettings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, which is dropped here; deleting an entity whose
      // campaign ID is absent is a silent no-op.
      __deletionAdapterOfContentSettings.handle(contentSettings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ContentSettings contentSettings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An entity whose campaign ID matches no row changes nothing and raises no error; use insert
      // to create the row.
      __updateAdapterOfContentSettings.handle(contentSettings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction starts and given back in finally after
    // it ends, so it is returned even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The returned count of deleted rows is ignored; an already empty table simply deletes zero
      // rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ContentSettings> getAll() {
    final String _sql = "SELECT * FROM ContentSettings";
    // Borrows a pooled query object with zero bind arguments; it must be released once the cursor
    // is done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread with no cancellation signal; this blocks until the
    // cursor is ready.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once before the loop; getColumnIndexOrThrow throws
      // if a column is missing, so renaming a column in the schema fails here rather than reading
      // wrong data.
      final int _cursorIndexOfGet_CampaignID = CursorUtil.getColumnIndexOrThrow(_cursor, "_CampaignID");
      final int _cursorIndexOf_HasTryMe = CursorUtil.getColumnIndexOrThrow(_cursor, "_HasTryMe");
      final int _cursorIndexOf_HasCallAssistant = CursorUtil.getColumnIndexOrThrow(_cursor, "_HasCallAssistant");
      final int _cursorIndexOf_HasAnimations = CursorUtil.getColumnIndexOrThrow(_cursor, "_HasAnimations");
      final int _cursorIndexOf_HasSocialMe = CursorUtil.getColumnIndexOrThrow(_cursor, "_HasSocialMe");
      final int _cursorIndexOf_Facebook = CursorUtil.getColumnIndexOrThrow(_cursor, "_Facebook");
      final int _cursorIndexOf_Youtube = CursorUtil.getColumnIndexOrThrow(_cursor, "_Youtube");
      final int _cursorIndexOf_Twitter = CursorUtil.getColumnIndexOrThrow(_cursor, "_Twitter");
      final int _cursorIndexOf_GooglePlus = CursorUtil.getColumnIndexOrThrow(_cursor, "_GooglePlus");
      final int _cursorIndexOf_WebPage = CursorUtil.getColumnIndexOrThrow(_cursor, "_WebPage");
      final int _cursorIndexOf_Eshop = CursorUtil.getColumnIndexOrThrow(_cursor, "_Eshop");
      final int _cursorIndexOf_TryMeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_TryMeTime");
      final int _cursorIndexOf_SocialMeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_SocialMeTime");
      final int _cursorIndexOf_HideButtons = CursorUtil.getColumnIndexOrThrow(_cursor, "_HideButtons");
      final int _cursorIndexOf_FirstPageTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "_FirstPageTimeout");
      final int _cursorIndexOf_HdmiInputSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "_HdmiInputSelected");
      final int _cursorIndexOf_IsStreamServer = CursorUtil.getColumnIndexOrThrow(_cursor, "_IsStreamServer");
      final int _cursorIndexOf_IsStreamSlave = CursorUtil.getColumnIndexOrThrow(_cursor, "_IsStreamSlave");
      final int _cursorIndexOf_NtpVideoSync = CursorUtil.getColumnIndexOrThrow(_cursor, "_NtpVideoSync");
      final int _cursorIndexOf_ButtonsColor = CursorUtil.getColumnIndexOrThrow(_cursor, "_ButtonsColor");
      // The list is sized to the row count up front; an empty table yields an empty list, never
      // null.
      final List<ContentSettings> _result = new ArrayList<ContentSettings>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContentSettings _item;
        final String _tmpCampaignID;
        // isNull is checked first so a NULL column becomes a Java null instead of whatever
        // getString would return for it.
        if (_cursor.isNull(_cursorIndexOfGet_CampaignID)) {
          _tmpCampaignID = null;
        } else {
          _tmpCampaignID = _cursor.getString(_cursorIndexOfGet_CampaignID);
        }
        final int _tmp;
        // Flags are read as integers and any non-zero value counts as true, so a stored 1 or 2
        // both give true and only 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOf_HasTryMe);
        final boolean _tmpHasTryMe = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOf_HasCallAssistant);
        final boolean _tmpHasCallAssistant = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOf_HasAnimations);
        final boolean _tmpHasAnimations = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOf_HasSocialMe);
        final boolean _tmpHasSocialMe = _tmp_3 != 0;
        final String _tmpFacebook;
        if (_cursor.isNull(_cursorIndexOf_Facebook)) {
          _tmpFacebook = null;
        } else {
          _tmpFacebook = _cursor.getString(_cursorIndexOf_Facebook);
        }
        final String _tmpYoutube;
        if (_cursor.isNull(_cursorIndexOf_Youtube)) {
          _tmpYoutube = null;
        } else {
          _tmpYoutube = _cursor.getString(_cursorIndexOf_Youtube);
        }
        final String _tmpTwitter;
        if (_cursor.isNull(_cursorIndexOf_Twitter)) {
          _tmpTwitter = null;
        } else {
          _tmpTwitter = _cursor.getString(_cursorIndexOf_Twitter);
        }
        final String _tmpGooglePlus;
        if (_cursor.isNull(_cursorIndexOf_GooglePlus)) {
          _tmpGooglePlus = null;
        } else {
          _tmpGooglePlus = _cursor.getString(_cursorIndexOf_GooglePlus);
        }
        final String _tmpWebPage;
        if (_cursor.isNull(_cursorIndexOf_WebPage)) {
          _tmpWebPage = null;
        } else {
          _tmpWebPage = _cursor.getString(_cursorIndexOf_WebPage);
        }
        final String _tmpEshop;
        if (_cursor.isNull(_cursorIndexOf_Eshop)) {
          _tmpEshop = null;
        } else {
          _tmpEshop = _cursor.getString(_cursorIndexOf_Eshop);
        }
        final String _tmpTryMeTime;
        if (_cursor.isNull(_cursorIndexOf_TryMeTime)) {
          _tmpTryMeTime = null;
        } else {
          _tmpTryMeTime = _cursor.getString(_cursorIndexOf_TryMeTime);
        }
        final String _tmpSocialMeTime;
        if (_cursor.isNull(_cursorIndexOf_SocialMeTime)) {
          _tmpSocialMeTime = null;
        } else {
          _tmpSocialMeTime = _cursor.getString(_cursorIndexOf_SocialMeTime);
        }
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOf_HideButtons);
        final boolean _tmpHideButtons = _tmp_4 != 0;
        // The timeout is read back as an int with no null check, matching how the insert binds it
        // without one.
        final int _tmpFirstPageTimeout = _cursor.getInt(_cursorIndexOf_FirstPageTimeout);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOf_HdmiInputSelected);
        final boolean _tmpHdmiInputSelected = _tmp_5 != 0;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOf_IsStreamServer);
        final boolean _tmpIsStreamServer = _tmp_6 != 0;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOf_IsStreamSlave);
        final boolean _tmpIsStreamSlave = _tmp_7 != 0;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOf_NtpVideoSync);
        final boolean _tmpNtpVideoSync = _tmp_8 != 0;
        final String _tmpButtonsColor;
        if (_cursor.isNull(_cursorIndexOf_ButtonsColor)) {
          _tmpButtonsColor = null;
        } else {
          _tmpButtonsColor = _cursor.getString(_cursorIndexOf_ButtonsColor);
        }
        // Arguments follow the ContentSettings constructor's parameter order, not cursor order;
        // adding or moving a field means updating this call, the column lookups and both bind
        // methods together.
        _item = new ContentSettings(_tmpCampaignID, _tmpHasTryMe, _tmpHasCallAssistant, _tmpHasAnimations, _tmpHasSocialMe, _tmpFacebook, _tmpYoutube, _tmpTwitter, _tmpGooglePlus, _tmpWebPage, _tmpEshop, _tmpTryMeTime, _tmpSocialMeTime, _tmpHideButtons, _tmpFirstPageTimeout, _tmpHdmiInputSelected, _tmpIsStreamServer, _tmpIsStreamSlave, _tmpNtpVideoSync, _tmpButtonsColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen in finally, so both are freed
      // even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ContentSettings getByCampaign(final String campaign_id) {
    final String _sql = "SELECT * FROM ContentSettings WHERE _CampaignID =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and because `_CampaignID = NULL` is never true the query
    // then finds no row and the method returns null.
    if (campaign_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, campaign_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGet_CampaignID = CursorUtil.getColumnIndexOrThrow(_cursor, "_CampaignID");
      final int _cursorIndexOf_HasTryMe = CursorUtil.getColumnIndexOrThrow(_cursor, "_HasTryMe");
      final int _cursorIndexOf_HasCallAssistant = CursorUtil.getColumnIndexOrThrow(_cursor, "_HasCallAssistant");
      final int _cursorIndexOf_HasAnimations = CursorUtil.getColumnIndexOrThrow(_cursor, "_HasAnimations");
      final int _cursorIndexOf_HasSocialMe = CursorUtil.getColumnIndexOrThrow(_cursor, "_HasSocialMe");
      final int _cursorIndexOf_Facebook = CursorUtil.getColumnIndexOrThrow(_cursor, "_Facebook");
      final int _cursorIndexOf_Youtube = CursorUtil.getColumnIndexOrThrow(_cursor, "_Youtube");
      final int _cursorIndexOf_Twitter = CursorUtil.getColumnIndexOrThrow(_cursor, "_Twitter");
      final int _cursorIndexOf_GooglePlus = CursorUtil.getColumnIndexOrThrow(_cursor, "_GooglePlus");
      final int _cursorIndexOf_WebPage = CursorUtil.getColumnIndexOrThrow(_cursor, "_WebPage");
      final int _cursorIndexOf_Eshop = CursorUtil.getColumnIndexOrThrow(_cursor, "_Eshop");
      final int _cursorIndexOf_TryMeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_TryMeTime");
      final int _cursorIndexOf_SocialMeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "_SocialMeTime");
      final int _cursorIndexOf_HideButtons = CursorUtil.getColumnIndexOrThrow(_cursor, "_HideButtons");
      final int _cursorIndexOf_FirstPageTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "_FirstPageTimeout");
      final int _cursorIndexOf_HdmiInputSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "_HdmiInputSelected");
      final int _cursorIndexOf_IsStreamServer = CursorUtil.getColumnIndexOrThrow(_cursor, "_IsStreamServer");
      final int _cursorIndexOf_IsStreamSlave = CursorUtil.getColumnIndexOrThrow(_cursor, "_IsStreamSlave");
      final int _cursorIndexOf_NtpVideoSync = CursorUtil.getColumnIndexOrThrow(_cursor, "_NtpVideoSync");
      final int _cursorIndexOf_ButtonsColor = CursorUtil.getColumnIndexOrThrow(_cursor, "_ButtonsColor");
      final ContentSettings _result;
      // Only the first row is mapped; any further matching rows are ignored, and no match at all
      // leaves the result null.
      if(_cursor.moveToFirst()) {
        final String _tmpCampaignID;
        if (_cursor.isNull(_cursorIndexOfGet_CampaignID)) {
          _tmpCampaignID = null;
        } else {
          _tmpCampaignID = _cursor.getString(_cursorIndexOfGet_CampaignID);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOf_HasTryMe);
        final boolean _tmpHasTryMe = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOf_HasCallAssistant);
        final boolean _tmpHasCallAssistant = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOf_HasAnimations);
        final boolean _tmpHasAnimations = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOf_HasSocialMe);
        final boolean _tmpHasSocialMe = _tmp_3 != 0;
        final String _tmpFacebook;
        if (_cursor.isNull(_cursorIndexOf_Facebook)) {
          _tmpFacebook = null;
        } else {
          _tmpFacebook = _cursor.getString(_cursorIndexOf_Facebook);
        }
        final String _tmpYoutube;
        if (_cursor.isNull(_cursorIndexOf_Youtube)) {
          _tmpYoutube = null;
        } else {
          _tmpYoutube = _cursor.getString(_cursorIndexOf_Youtube);
        }
        final String _tmpTwitter;
        if (_cursor.isNull(_cursorIndexOf_Twitter)) {
          _tmpTwitter = null;
        } else {
          _tmpTwitter = _cursor.getString(_cursorIndexOf_Twitter);
        }
        final String _tmpGooglePlus;
        if (_cursor.isNull(_cursorIndexOf_GooglePlus)) {
          _tmpGooglePlus = null;
        } else {
          _tmpGooglePlus = _cursor.getString(_cursorIndexOf_GooglePlus);
        }
        final String _tmpWebPage;
        if (_cursor.isNull(_cursorIndexOf_WebPage)) {
          _tmpWebPage = null;
        } else {
          _tmpWebPage = _cursor.getString(_cursorIndexOf_WebPage);
        }
        final String _tmpEshop;
        if (_cursor.isNull(_cursorIndexOf_Eshop)) {
          _tmpEshop = null;
        } else {
          _tmpEshop = _cursor.getString(_cursorIndexOf_Eshop);
        }
        final String _tmpTryMeTime;
        if (_cursor.isNull(_cursorIndexOf_TryMeTime)) {
          _tmpTryMeTime = null;
        } else {
          _tmpTryMeTime = _cursor.getString(_cursorIndexOf_TryMeTime);
        }
        final String _tmpSocialMeTime;
        if (_cursor.isNull(_cursorIndexOf_SocialMeTime)) {
          _tmpSocialMeTime = null;
        } else {
          _tmpSocialMeTime = _cursor.getString(_cursorIndexOf_SocialMeTime);
        }
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOf_HideButtons);
        final boolean _tmpHideButtons = _tmp_4 != 0;
        final int _tmpFirstPageTimeout = _cursor.getInt(_cursorIndexOf_FirstPageTimeout);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOf_HdmiInputSelected);
        final boolean _tmpHdmiInputSelected = _tmp_5 != 0;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOf_IsStreamServer);
        final boolean _tmpIsStreamServer = _tmp_6 != 0;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOf_IsStreamSlave);
        final boolean _tmpIsStreamSlave = _tmp_7 != 0;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOf_NtpVideoSync);
        final boolean _tmpNtpVideoSync = _tmp_8 != 0;
        final String _tmpButtonsColor;
        if (_cursor.isNull(_cursorIndexOf_ButtonsColor)) {
          _tmpButtonsColor = null;
        } else {
          _tmpButtonsColor = _cursor.getString(_cursorIndexOf_ButtonsColor);
        }
        _result = new ContentSettings(_tmpCampaignID, _tmpHasTryMe, _tmpHasCallAssistant, _tmpHasAnimations, _tmpHasSocialMe, _tmpFacebook, _tmpYoutube, _tmpTwitter, _tmpGooglePlus, _tmpWebPage, _tmpEshop, _tmpTryMeTime, _tmpSocialMeTime, _tmpHideButtons, _tmpFirstPageTimeout, _tmpHdmiInputSelected, _tmpIsStreamServer, _tmpIsStreamSlave, _tmpNtpVideoSync, _tmpButtonsColor);
      } else {
        // Callers must handle null here: an unknown or null campaign ID returns no settings
        // object.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Every column maps to a primitive, boolean or String, so no Room type converters are needed and
   * the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
