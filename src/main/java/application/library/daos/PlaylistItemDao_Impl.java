/*
 * Stores PlaylistItem objects in a SQLite table named PlaylistItem through Room, binding each
 * item's seventeen columns to statement parameters on writes and rebuilding items from cursor rows
 * on reads. The constructor builds four reusable statement holders over one RoomDatabase: an
 * insert-or-replace adapter, a delete-by-ID adapter, a full-row update adapter and a shared
 * delete-everything statement. Each write runs its statement inside its own transaction, which
 * commits only if the statement returns without throwing. Each read binds its arguments into a
 * pooled query, looks up column positions by name, builds items row by row, and then closes the
 * cursor and returns the query to the pool in a finally block.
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

import application.library.DatabaseConverters;
import application.library.models.PlaylistItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Holds no row data of its own; every method goes straight to the database passed to the
 * constructor, so results reflect the table at the moment of the call.
 */
public final class PlaylistItemDao_Impl implements PlaylistItemDao {
    /**
     * Database that every statement and query runs against; it also owns the transactions that
     * each write opens and closes.
     */
    private final RoomDatabase __db;
    /**
     * Deletes one row per entity, matched only on the entity's ID value.
     */
    private final EntityDeletionOrUpdateAdapter<PlaylistItem> __deletionAdapterOfPlaylistItem;
    /**
     * Writes whole entities; a conflicting row is replaced rather than failing the insert.
     */
    private final EntityInsertionAdapter<PlaylistItem> __insertionAdapterOfPlaylistItem;
    /**
     * Parameterless statement reused across deleteAll calls; every acquire must be paired with a
     * release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Rewrites all seventeen columns of the row whose ID equals the entity's ID.
     */
    private final EntityDeletionOrUpdateAdapter<PlaylistItem> __updateAdapterOfPlaylistItem;

    public PlaylistItemDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfPlaylistItem = new EntityInsertionAdapter<PlaylistItem>(roomDatabase) {
            @Override
            public String createQuery() {
                // The column order here fixes parameter positions 1 to 17 used in bind below, so
                // adding or reordering a column means renumbering every bind call. With OR
                // REPLACE, inserting an item whose key already exists removes the old row and
                // writes this one, so insert also serves as an upsert.
                return "INSERT OR REPLACE INTO `PlaylistItem` (`ID`,`PlaylistID`,`Type`,`No`,`Path`,`Name`,`ForeignItemID`,`Hash`,`Duration`,`Repeat`,`Schedule`,`SupportsPlaylistItemID`,`HtmlStartPage`,`VideoDuration`,`StartDate`,`FinishDate`,`Metadata`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Copies each field into its numbered slot. Null strings, null Longs and null
            // converted dates become SQL NULL, while No and Repeat are bound with no null check.
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, PlaylistItem playlistItem) {
                if (playlistItem.getID() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, playlistItem.getID());
                }
                if (playlistItem.getPlaylistID() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, playlistItem.getPlaylistID());
                }
                if (playlistItem.Type == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, playlistItem.Type);
                }
                // No has no null branch, so this column always receives a number; getByPlaylist
                // sorts on it.
                supportSQLiteStatement.bindLong(4, playlistItem.No);
                if (playlistItem.Path == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, playlistItem.Path);
                }
                if (playlistItem.Name == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, playlistItem.Name);
                }
                if (playlistItem.getForeignItemID() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, playlistItem.getForeignItemID());
                }
                if (playlistItem.Hash == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, playlistItem.Hash);
                }
                // Duration is bound from a nullable Long, so null stays distinct from zero: null
                // is stored as NULL and reads back as null, while 0 is stored and read back as 0.
                if (playlistItem.Duration == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindLong(9, playlistItem.Duration);
                }
                supportSQLiteStatement.bindLong(10, playlistItem.Repeat);
                if (playlistItem.Schedule == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, playlistItem.Schedule);
                }
                if (playlistItem.getSupportsPlaylistItemID() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, playlistItem.getSupportsPlaylistItemID());
                }
                if (playlistItem.HtmlStartPage == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, playlistItem.HtmlStartPage);
                }
                if (playlistItem.VideoDuration == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindLong(14, playlistItem.VideoDuration);
                }
                // Dates pass through DatabaseConverters.calendarToString; the string it returns is
                // stored as text, and a null result is stored as NULL.
                String fromCalendar = DatabaseConverters.calendarToString(playlistItem.StartDate);
                if (fromCalendar == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, fromCalendar);
                }
                String fromCalendar2 = DatabaseConverters.calendarToString(playlistItem.FinishDate);
                if (fromCalendar2 == null) {
                    supportSQLiteStatement.bindNull(16);
                } else {
                    supportSQLiteStatement.bindString(16, fromCalendar2);
                }
                if (playlistItem.Metadata == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindString(17, playlistItem.Metadata);
                }
            }
        };
        this.__deletionAdapterOfPlaylistItem = new EntityDeletionOrUpdateAdapter<PlaylistItem>(roomDatabase) {
            @Override
            public String createQuery() {
                // Matches on ID only, so the item's other fields have no effect on which row is
                // removed. An item with a null ID binds NULL, and ID = NULL is never true in SQL,
                // so nothing is deleted.
                return "DELETE FROM `PlaylistItem` WHERE `ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, PlaylistItem playlistItem) {
                if (playlistItem.getID() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, playlistItem.getID());
                }
            }
        };
        this.__updateAdapterOfPlaylistItem = new EntityDeletionOrUpdateAdapter<PlaylistItem>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation fail the statement and undo its changes
                // instead of replacing rows. Parameter 18 is the WHERE key and is bound from the
                // same getID() as parameter 1, so update only rewrites the row that already has
                // this ID and cannot move an item to a different ID.
                return "UPDATE OR ABORT `PlaylistItem` SET `ID` = ?,`PlaylistID` = ?,`Type` = ?,`No` = ?,`Path` = ?,`Name` = ?,`ForeignItemID` = ?,`Hash` = ?,`Duration` = ?,`Repeat` = ?,`Schedule` = ?,`SupportsPlaylistItemID` = ?,`HtmlStartPage` = ?,`VideoDuration` = ?,`StartDate` = ?,`FinishDate` = ?,`Metadata` = ? WHERE `ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, PlaylistItem playlistItem) {
                if (playlistItem.getID() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, playlistItem.getID());
                }
                if (playlistItem.getPlaylistID() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, playlistItem.getPlaylistID());
                }
                if (playlistItem.Type == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, playlistItem.Type);
                }
                supportSQLiteStatement.bindLong(4, playlistItem.No);
                if (playlistItem.Path == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, playlistItem.Path);
                }
                if (playlistItem.Name == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, playlistItem.Name);
                }
                if (playlistItem.getForeignItemID() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, playlistItem.getForeignItemID());
                }
                if (playlistItem.Hash == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, playlistItem.Hash);
                }
                if (playlistItem.Duration == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindLong(9, playlistItem.Duration);
                }
                supportSQLiteStatement.bindLong(10, playlistItem.Repeat);
                if (playlistItem.Schedule == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, playlistItem.Schedule);
                }
                if (playlistItem.getSupportsPlaylistItemID() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, playlistItem.getSupportsPlaylistItemID());
                }
                if (playlistItem.HtmlStartPage == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, playlistItem.HtmlStartPage);
                }
                if (playlistItem.VideoDuration == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindLong(14, playlistItem.VideoDuration);
                }
                String fromCalendar = DatabaseConverters.calendarToString(playlistItem.StartDate);
                if (fromCalendar == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, fromCalendar);
                }
                String fromCalendar2 = DatabaseConverters.calendarToString(playlistItem.FinishDate);
                if (fromCalendar2 == null) {
                    supportSQLiteStatement.bindNull(16);
                } else {
                    supportSQLiteStatement.bindString(16, fromCalendar2);
                }
                if (playlistItem.Metadata == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindString(17, playlistItem.Metadata);
                }
                // Binds the ID a second time, for the WHERE clause; an item whose ID is not in the
                // table updates no row and raises no error.
                if (playlistItem.getID() == null) {
                    supportSQLiteStatement.bindNull(18);
                } else {
                    supportSQLiteStatement.bindString(18, playlistItem.getID());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Has no parameters, so one compiled statement can be handed out again after each
                // release.
                return "DELETE FROM PlaylistItem";
            }
        };
    }

    @Override // application.library.daos.PlaylistItemDao
    public void insert(PlaylistItem playlistItem) {
        // Room's check that this blocking call is not made from inside a suspending transaction;
        // it runs before any database work starts.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // If insert throws, setTransactionSuccessful is skipped and the finally block ends the
            // transaction without committing.
            this.__insertionAdapterOfPlaylistItem.insert(playlistItem);
            this.__db.setTransactionSuccessful();
        } finally {
            // Runs on success or failure so the transaction is always closed; the commit happens
            // only if the line above was reached.
            this.__db.endTransaction();
        }
    }

    @Override // application.library.daos.PlaylistItemDao
    public void insertAll(ArrayList<PlaylistItem> arrayList) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // All items go in one transaction, so if any row fails, none of the list is kept. An
            // empty list opens and commits a transaction that changes nothing.
            this.__insertionAdapterOfPlaylistItem.insert(arrayList);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // application.library.daos.PlaylistItemDao
    public void delete(PlaylistItem playlistItem) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle returns the number of rows deleted, but that count is dropped here, so the
            // caller is not told when no row matched.
            this.__deletionAdapterOfPlaylistItem.handle(playlistItem);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // application.library.daos.PlaylistItemDao
    public void update(PlaylistItem playlistItem) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The count of updated rows is dropped as well, so updating an item that has no stored
            // row is silent.
            this.__updateAdapterOfPlaylistItem.handle(playlistItem);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // application.library.daos.PlaylistItemDao
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction begins and released only after
        // the transaction ends, in the finally block, so the next deleteAll can reuse it.
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            // There is no WHERE clause, so every row in PlaylistItem is removed within this one
            // transaction.
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(acquire);
        }
    }

    @Override // application.library.daos.PlaylistItemDao
    public PlaylistItem findById(String str) {
        PlaylistItem playlistItem;
        // Pooled query with one argument slot; the release in the finally block below returns it
        // to the pool.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM PlaylistItem WHERE ID = ?", 1);
        // A null ID binds NULL, and ID = NULL is never true in SQL, so findById(null) returns null
        // rather than throwing.
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.__db.assertNotSuspendingTransaction();
        // false skips copying the cursor into memory, and null passes no cancellation signal; the
        // live cursor is closed in the finally block.
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // Positions are looked up by column name rather than assumed from SELECT *; a missing
            // column throws IllegalArgumentException before any row is read.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "ID");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "PlaylistID");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "Type");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "No");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "Path");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "Name");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "ForeignItemID");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "Hash");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "Duration");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "Repeat");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "Schedule");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "SupportsPlaylistItemID");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "HtmlStartPage");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "VideoDuration");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "StartDate");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "FinishDate");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "Metadata");
            // Only the first row is used, so if several rows shared an ID the rest would be
            // ignored. When there are no rows, the method falls through and returns null.
            if (query.moveToFirst()) {
                // Builds the item from sixteen columns in constructor order. Nullable columns map
                // to null, No and Repeat are read with getInt and no null check, and each date
                // string goes back through DatabaseConverters.fromString, which receives null for
                // a NULL column.
                PlaylistItem playlistItem2 = new PlaylistItem(query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow), query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2), query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3), query.getInt(columnIndexOrThrow4), query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5), query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6), query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7), query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8), query.isNull(columnIndexOrThrow9) ? null : Long.valueOf(query.getLong(columnIndexOrThrow9)), query.getInt(columnIndexOrThrow10), query.isNull(columnIndexOrThrow11) ? null : query.getString(columnIndexOrThrow11), query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12), query.isNull(columnIndexOrThrow13) ? null : query.getString(columnIndexOrThrow13), query.isNull(columnIndexOrThrow14) ? null : Long.valueOf(query.getLong(columnIndexOrThrow14)), DatabaseConverters.fromString(query.isNull(columnIndexOrThrow15) ? null : query.getString(columnIndexOrThrow15)), DatabaseConverters.fromString(query.isNull(columnIndexOrThrow16) ? null : query.getString(columnIndexOrThrow16)));
                // Metadata is not a constructor argument, so it is assigned on the new object
                // after construction.
                if (query.isNull(columnIndexOrThrow17)) {
                    playlistItem2.Metadata = null;
                } else {
                    playlistItem2.Metadata = query.getString(columnIndexOrThrow17);
                }
                return playlistItem2;
            }
            playlistItem = null;
            return playlistItem;
        } finally {
            // The cursor is closed before the query is released, so the query returns to the pool
            // only once its results are no longer read.
            query.close();
            acquire.release();
        }
    }

    @Override // application.library.daos.PlaylistItemDao
    public List<PlaylistItem> getAll() {
        PlaylistItem playlistItem;
        // The query takes zero arguments, so nothing is bound before it runs.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM PlaylistItem", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "ID");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "PlaylistID");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "Type");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "No");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "Path");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "Name");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "ForeignItemID");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "Hash");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "Duration");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "Repeat");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "Schedule");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "SupportsPlaylistItemID");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "HtmlStartPage");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "VideoDuration");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "StartDate");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "FinishDate");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "Metadata");
            // The list is presized to the row count; an empty table yields an empty list, never
            // null.
            ArrayList<PlaylistItem> arrayList = new ArrayList<>(query.getCount());
            // The cursor starts before the first row, so moveToNext visits every row, including
            // the first, exactly once. Rows come in whatever order SQLite returns, since the query
            // has no ORDER BY.
            while (query.moveToNext()) {
                // Uses the same column-to-argument mapping as findById, so any change to the
                // constructor or columns must be made identically in all three readers.
                PlaylistItem playlistItem2 = new PlaylistItem(query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow), query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2), query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3), query.getInt(columnIndexOrThrow4), query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5), query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6), query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7), query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8), query.isNull(columnIndexOrThrow9) ? null : Long.valueOf(query.getLong(columnIndexOrThrow9)), query.getInt(columnIndexOrThrow10), query.isNull(columnIndexOrThrow11) ? null : query.getString(columnIndexOrThrow11), query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12), query.isNull(columnIndexOrThrow13) ? null : query.getString(columnIndexOrThrow13), query.isNull(columnIndexOrThrow14) ? null : Long.valueOf(query.getLong(columnIndexOrThrow14)), DatabaseConverters.fromString(query.isNull(columnIndexOrThrow15) ? null : query.getString(columnIndexOrThrow15)), DatabaseConverters.fromString(query.isNull(columnIndexOrThrow16) ? null : query.getString(columnIndexOrThrow16)));
                if (query.isNull(columnIndexOrThrow17)) {
                    // As in findById, Metadata is assigned on each new item after construction and
                    // before the item is added to the list.
                    playlistItem = playlistItem2;
                    playlistItem.Metadata = null;
                } else {
                    playlistItem = playlistItem2;
                    playlistItem.Metadata = query.getString(columnIndexOrThrow17);
                }
                arrayList.add(playlistItem);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override // application.library.daos.PlaylistItemDao
    public List<PlaylistItem> getByPlaylist(String str) {
        PlaylistItem playlistItem;
        // Rows come back sorted by No, ascending, so the list follows the stored item numbering
        // within the playlist; rows with equal No have no defined order among themselves.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM PlaylistItem WHERE PlaylistID=? ORDER BY `No` ASC", 1);
        // A null playlist ID binds NULL, and PlaylistID = NULL matches nothing, so the result is
        // an empty list.
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "ID");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "PlaylistID");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "Type");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "No");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "Path");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "Name");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "ForeignItemID");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "Hash");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "Duration");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "Repeat");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "Schedule");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "SupportsPlaylistItemID");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "HtmlStartPage");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "VideoDuration");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "StartDate");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "FinishDate");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "Metadata");
            // Presized like getAll; a playlist with no items gives an empty list, not null.
            ArrayList<PlaylistItem> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                PlaylistItem playlistItem2 = new PlaylistItem(query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow), query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2), query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3), query.getInt(columnIndexOrThrow4), query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5), query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6), query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7), query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8), query.isNull(columnIndexOrThrow9) ? null : Long.valueOf(query.getLong(columnIndexOrThrow9)), query.getInt(columnIndexOrThrow10), query.isNull(columnIndexOrThrow11) ? null : query.getString(columnIndexOrThrow11), query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12), query.isNull(columnIndexOrThrow13) ? null : query.getString(columnIndexOrThrow13), query.isNull(columnIndexOrThrow14) ? null : Long.valueOf(query.getLong(columnIndexOrThrow14)), DatabaseConverters.fromString(query.isNull(columnIndexOrThrow15) ? null : query.getString(columnIndexOrThrow15)), DatabaseConverters.fromString(query.isNull(columnIndexOrThrow16) ? null : query.getString(columnIndexOrThrow16)));
                if (query.isNull(columnIndexOrThrow17)) {
                    playlistItem = playlistItem2;
                    playlistItem.Metadata = null;
                } else {
                    playlistItem = playlistItem2;
                    playlistItem.Metadata = query.getString(columnIndexOrThrow17);
                }
                arrayList.add(playlistItem);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Returns an empty list, so no converter classes are declared as required here, even though
     * DatabaseConverters is called directly in the binds and reads above.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
