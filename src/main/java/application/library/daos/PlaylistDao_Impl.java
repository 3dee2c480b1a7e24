package application.library.daos;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import application.library.models.Playlist;
import application.library.models.PlaylistItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements PlaylistDao on __db over the Playlist table. PlaylistItems is not a column; it is
 * left null on every row read here. Every write runs in its own transaction, and every read
 * releases its cursor and statement.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PlaylistDao_Impl implements PlaylistDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Playlist> __insertionAdapterOfPlaylist;

  private final EntityDeletionOrUpdateAdapter<Playlist> __deletionAdapterOfPlaylist;

  private final EntityDeletionOrUpdateAdapter<Playlist> __updateAdapterOfPlaylist;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PlaylistDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaylist = new EntityInsertionAdapter<Playlist>(__db) {
      @Override
      public String createQuery() {
        // A sync inserts the same playlist several times (page, nested item, own items), so a
        // stored row with the same ID is replaced.
        return "INSERT OR REPLACE INTO `Playlist` (`ID`,`Name`,`Type`,`IconPath`,`IconName`,`IconHash`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Playlist value) {
        __bindColumns(stmt, value);
      }
    };
    this.__deletionAdapterOfPlaylist = new EntityDeletionOrUpdateAdapter<Playlist>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Playlist` WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Playlist value) {
        __bindString(stmt, 1, value.getID());
      }
    };
    this.__updateAdapterOfPlaylist = new EntityDeletionOrUpdateAdapter<Playlist>(__db) {
      @Override
      public String createQuery() {
        // The seventh placeholder is the WHERE key, bound from the same ID.
        return "UPDATE OR ABORT `Playlist` SET `ID` = ?,`Name` = ?,`Type` = ?,`IconPath` = ?,`IconName` = ?,`IconHash` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Playlist value) {
        __bindColumns(stmt, value);
        __bindString(stmt, 7, value.getID());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Playlist";
        return _query;
      }
    };
  }

  // Positions 1 to 6 follow the column order: ID, Name, Type, IconPath, IconName, IconHash.
  private static void __bindColumns(SupportSQLiteStatement stmt, Playlist value) {
    __bindString(stmt, 1, value.getID());
    __bindString(stmt, 2, value.Name);
    __bindString(stmt, 3, value.Type);
    __bindString(stmt, 4, value.IconPath);
    __bindString(stmt, 5, value.IconName);
    __bindString(stmt, 6, value.IconHash);
  }

  // A null value binds NULL explicitly instead of passing null to bindString.
  private static void __bindString(SupportSQLiteProgram stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final Playlist playlist) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlaylist.insert(playlist);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Playlist playlist) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfPlaylist.handle(playlist);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Playlist playlist) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPlaylist.handle(playlist);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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
  public List<Playlist> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Playlist", 0);
    return __query(_statement);
  }

  @Override
  public Playlist getById(final String _id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Playlist WHERE ID = ?", 1);
    __bindString(_statement, 1, _id);
    final List<Playlist> _result = __query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<Playlist> getByCampaign(final String campaign_id) {
    // Only playlist columns are selected because CampaignPage also has an ID column. DISTINCT
    // keeps a playlist once when several pages of the campaign show it.
    final String _sql = "SELECT DISTINCT Playlist.* FROM Playlist JOIN CampaignPage ON CampaignPage.PlaylistID=Playlist.ID WHERE CampaignPage.CampaignID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, 1, campaign_id);
    return __query(_statement);
  }

  @Override
  public List<Playlist> getByCampaignNested(final String campaign_id) {
    // Playlists reached from the campaign's page playlists through items of type Playlist, at any
    // depth, as CampaignSync.handleNested stores them. UNION drops repeated IDs, so a playlist
    // that refers back to one already reached ends the recursion.
    final String _sql = "WITH RECURSIVE nested(ID) AS ("
        + "SELECT PlaylistItem.ForeignItemID FROM PlaylistItem JOIN CampaignPage ON CampaignPage.PlaylistID=PlaylistItem.PlaylistID WHERE CampaignPage.CampaignID=? AND PlaylistItem.Type=?"
        + " UNION SELECT PlaylistItem.ForeignItemID FROM PlaylistItem JOIN nested ON PlaylistItem.PlaylistID=nested.ID WHERE PlaylistItem.Type=?)"
        + " SELECT Playlist.* FROM Playlist JOIN nested ON nested.ID=Playlist.ID";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    __bindString(_statement, 1, campaign_id);
    __bindString(_statement, 2, PlaylistItem.TYPE.PLAYLIST.get());
    __bindString(_statement, 3, PlaylistItem.TYPE.PLAYLIST.get());
    return __query(_statement);
  }

  // Reads every row of the statement and releases it. A null campaign or ID binds NULL, which "="
  // never matches, so the result is an empty list.
  private List<Playlist> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Type");
      final int _cursorIndexOfIconPath = CursorUtil.getColumnIndexOrThrow(_cursor, "IconPath");
      final int _cursorIndexOfIconName = CursorUtil.getColumnIndexOrThrow(_cursor, "IconName");
      final int _cursorIndexOfIconHash = CursorUtil.getColumnIndexOrThrow(_cursor, "IconHash");
      final List<Playlist> _result = new ArrayList<Playlist>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Constructor arguments follow column order: ID, Name, Type, IconPath, IconName, IconHash.
        final Playlist _item = new Playlist(
            _cursor.isNull(_cursorIndexOfID) ? null : _cursor.getString(_cursorIndexOfID),
            _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),
            _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType),
            _cursor.isNull(_cursorIndexOfIconPath) ? null : _cursor.getString(_cursorIndexOfIconPath),
            _cursor.isNull(_cursorIndexOfIconName) ? null : _cursor.getString(_cursorIndexOfIconName),
            _cursor.isNull(_cursorIndexOfIconHash) ? null : _cursor.getString(_cursorIndexOfIconHash));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every Playlist column is a String, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
