/*
 * Defines the Room database for this package. It describes nineteen tables, creates, drops,
 * validates and clears them, and hands out one data-access object per table. Room drives the
 * lifecycle through the RoomOpenHelper delegate built in createOpenHelper: on first creation it
 * runs createAllTables and then onCreate, and on every open it runs onOpen. Around migrations it
 * runs onPreMigrate and onPostMigrate, and onValidateSchema compares each table on the device with
 * the expected layout. Five places list the table names: create, drop, validation, the
 * invalidation tracker and clearAllTables. They must stay in step.
 */
package application.library;

import weldetra.AdPointImpressionLogDao;
import weldetra.AdPointImpressionLogDao_Impl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import application.library.daos.AnswerDao;
import application.library.daos.AnswerDao_Impl;
import application.library.daos.ButtonIconDao;
import application.library.daos.ButtonIconDao_Impl;
import application.library.daos.CampaignDao;
import application.library.daos.CampaignDao_Impl;
import application.library.daos.CampaignDayDao;
import application.library.daos.CampaignDayDao_Impl;
import application.library.daos.CampaignPageDao;
import application.library.daos.CampaignPageDao_Impl;
import application.library.daos.CampaignPageTriggerDao;
import application.library.daos.CampaignPageTriggerDao_Impl;
import application.library.daos.CampaignTimeDao;
import application.library.daos.CampaignTimeDao_Impl;
import application.library.daos.CntOverlayDao;
import application.library.daos.CntOverlayDao_Impl;
import application.library.daos.ContentSettingsDao;
import application.library.daos.ContentSettingsDao_Impl;
import application.library.daos.PlaylistDao;
import application.library.daos.PlaylistDao_Impl;
import application.library.daos.PlaylistItemDao;
import application.library.daos.PlaylistItemDao_Impl;
import application.library.daos.PmAppButtonIconDao;
import application.library.daos.PmAppButtonIconDao_Impl;
import application.library.daos.PmAppDao;
import application.library.daos.PmAppDao_Impl;
import application.library.daos.PmAppFileDao;
import application.library.daos.PmAppFileDao_Impl;
import application.library.daos.QuestStyleDao;
import application.library.daos.QuestStyleDao_Impl;
import application.library.daos.QuestStyleFileDao;
import application.library.daos.QuestStyleFileDao_Impl;
import application.library.daos.QuestionDao;
import application.library.daos.QuestionDao_Impl;
import application.library.daos.QuestionnaireDao;
import application.library.daos.QuestionnaireDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclass of PmDatabase that supplies the table wiring and the DAO implementations. Its nineteen
 * volatile fields are DAO caches. Each stays null until its getter first runs and, being private,
 * is assigned only by that getter.
 */
public final class PmDatabase_Impl extends PmDatabase {
  /**
   * Cached AnswerDao. It is volatile so that a thread reading a non-null value outside the lock in
   * answerDao sees a fully built instance, not a partly constructed one.
   */
  private volatile AnswerDao _answerDao;

  /**
   * Like every DAO field here, it is written only inside a synchronized(this) block in its getter
   * and never set back to null. Once created, the instance lives as long as this database object.
   */
  private volatile ButtonIconDao _buttonIconDao;

  private volatile CampaignDao _campaignDao;

  private volatile CampaignDayDao _campaignDayDao;

  private volatile CampaignPageDao _campaignPageDao;

  private volatile CampaignPageTriggerDao _campaignPageTriggerDao;

  private volatile CampaignTimeDao _campaignTimeDao;

  private volatile CntOverlayDao _cntOverlayDao;

  private volatile ContentSettingsDao _contentSettingsDao;

  private volatile PlaylistDao _playlistDao;

  private volatile PlaylistItemDao _playlistItemDao;

  /**
   * The PmApp DAO cache. PmAppFile and PmAppButtonIcon rows refer to PmApp rows only through a
   * _PacketID text column, so each of the three DAOs works on its own table.
   */
  private volatile PmAppDao _pmAppDao;

  private volatile PmAppFileDao _pmAppFileDao;

  private volatile QuestionDao _questionDao;

  private volatile QuestionnaireDao _questionnaireDao;

  private volatile QuestStyleDao _questStyleDao;

  private volatile QuestStyleFileDao _questStyleFileDao;

  private volatile PmAppButtonIconDao _pmAppButtonIconDao;

  /**
   * The impression-log DAO comes from the weldetra package but is built against this same
   * database. Its AdPointImpressionLog table is created, validated, tracked and cleared along with
   * the others.
   */
  private volatile AdPointImpressionLogDao _adPointImpressionLogDao;

  /**
   * Builds the SupportSQLiteOpenHelper that Room uses for every connection. The delegate below
   * holds each schema step, and the helper returned at the end is the one super.getOpenHelper
   * later hands back, for example in clearAllTables.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 is the schema version. When the file on disk has a lower version, Room looks for
    // migrations up to 4, and if destructive fallback is allowed it can instead call dropAllTables
    // followed by createAllTables. The two strings after the delegate are identity hashes that
    // RoomOpenHelper checks against room_master_table. The first must stay identical to the
    // literal written in createAllTables, or an opened database is judged to have a different
    // schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      // Creates every table for a brand-new database, or rebuilds them after a destructive drop.
      // Each statement uses IF NOT EXISTS, so it does nothing harmful when a table is already
      // present. The column types, NOT NULL flags and keys here must agree exactly with the maps
      // in onValidateSchema.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table has a single TEXT primary key declared NOT NULL. A row cannot be stored
        // without its id, and inserting a second row with the same id fails unless the DAO
        // statement asks SQLite to replace or ignore.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Answer` (`_ID` TEXT NOT NULL, `_QuestionnaireID` TEXT, `_Answer` TEXT, `_Language` TEXT, PRIMARY KEY(`_ID`))");
        // Buttonicon is keyed by _Name rather than by a separate id, so a second icon with the
        // same name can only replace or collide with the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Buttonicon` (`_Name` TEXT NOT NULL, `_Path` TEXT, `_Hash` TEXT, PRIMARY KEY(`_Name`))");
        // IsContent, Consecutive and IsVideoWall are INTEGER NOT NULL. StartDay, FinishDay,
        // StartTime and FinishTime are TEXT with no format check, so parsing them is left to
        // whoever reads the row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Campaign` (`ID` TEXT NOT NULL, `IsContent` INTEGER NOT NULL, `Name` TEXT, `StartDay` TEXT, `FinishDay` TEXT, `Consecutive` INTEGER NOT NULL, `StartTime` TEXT, `FinishTime` TEXT, `IsVideoWall` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
        // CampaignDay refers to a campaign only by the text in _CampaignID. There is no FOREIGN
        // KEY clause, so deleting a Campaign row leaves its day rows in place unless other code
        // removes them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CampaignDay` (`_ID` TEXT NOT NULL, `_CampaignID` TEXT, `_Day` INTEGER NOT NULL, `_AllDay` INTEGER NOT NULL, `_Active` INTEGER NOT NULL, PRIMARY KEY(`_ID`))");
        // CampaignPage links CampaignID and PlaylistID by text only. No is INTEGER NOT NULL, so
        // every page row carries a number.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CampaignPage` (`ID` TEXT NOT NULL, `CampaignID` TEXT, `PlaylistID` TEXT, `No` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
        // CampaignPageTrigger rows point at a page through CampaignPageID. TriggerType is
        // required, while the page link itself may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CampaignPageTrigger` (`ID` TEXT NOT NULL, `CampaignPageID` TEXT, `TriggerType` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
        // CampaignTime points at a CampaignDay row through _DayID. _FinishTime is declared before
        // _StartTime, which matters only for positional access, because validation looks columns
        // up by name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CampaignTime` (`_ID` TEXT NOT NULL, `_DayID` TEXT, `_FinishTime` TEXT, `_StartTime` TEXT, PRIMARY KEY(`_ID`))");
        // CntOverlay is the widest table, with 26 columns. The names mix styles, such as
        // ChangeTimestamp, bgColor and filePath. Each spelling, including case, must match the
        // validation map exactly, or the check reports a mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CntOverlay` (`ID` TEXT NOT NULL, `CampaignID` TEXT, `ContentName` TEXT, `Name` TEXT, `Hash` TEXT, `ChangeTimestamp` TEXT, `Type` TEXT, `Path` TEXT, `OverlayInterval` INTEGER NOT NULL, `CornerChangeInterval` INTEGER NOT NULL, `DisplayPercentageHeight` TEXT, `DisplayPercentageWidth` TEXT, `Distance` INTEGER NOT NULL, `MaxXMove` INTEGER NOT NULL, `MaxYMove` INTEGER NOT NULL, `HtmlStartPage` TEXT, `Transparency` TEXT, `Corners` TEXT, `bgColor` TEXT, `display` TEXT, `layer` TEXT, `filePath` TEXT, `screenWidth` INTEGER NOT NULL, `screenHeight` INTEGER NOT NULL, `imgWidth` INTEGER NOT NULL, `imgHeight` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
        // ContentSettings uses _CampaignID itself as the primary key, so there is at most one
        // settings row per campaign id. Writing settings for the same campaign again meets the key
        // constraint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ContentSettings` (`_CampaignID` TEXT NOT NULL, `_HasTryMe` INTEGER NOT NULL, `_HasCallAssistant` INTEGER NOT NULL, `_HasAnimations` INTEGER NOT NULL, `_HasSocialMe` INTEGER NOT NULL, `_Facebook` TEXT, `_Youtube` TEXT, `_Twitter` TEXT, `_GooglePlus` TEXT, `_WebPage` TEXT, `_Eshop` TEXT, `_TryMeTime` TEXT, `_SocialMeTime` TEXT, `_HideButtons` INTEGER NOT NULL, `_FirstPageTimeout` INTEGER NOT NULL, `_HdmiInputSelected` INTEGER NOT NULL, `_IsStreamServer` INTEGER NOT NULL, `_IsStreamSlave` INTEGER NOT NULL, `_NtpVideoSync` INTEGER NOT NULL, `_ButtonsColor` TEXT, PRIMARY KEY(`_CampaignID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Playlist` (`ID` TEXT NOT NULL, `Name` TEXT, `Type` TEXT, `IconPath` TEXT, `IconName` TEXT, `IconHash` TEXT, PRIMARY KEY(`ID`))");
        // Duration and VideoDuration are the only INTEGER columns here without NOT NULL, so they
        // can hold NULL, while No and Repeat cannot.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlaylistItem` (`ID` TEXT NOT NULL, `PlaylistID` TEXT, `Type` TEXT, `No` INTEGER NOT NULL, `Path` TEXT, `Name` TEXT, `ForeignItemID` TEXT, `Hash` TEXT, `Duration` INTEGER, `Repeat` INTEGER NOT NULL, `Schedule` TEXT, `SupportsPlaylistItemID` TEXT, `HtmlStartPage` TEXT, `VideoDuration` INTEGER, `StartDate` TEXT, `FinishDate` TEXT, `Metadata` TEXT, PRIMARY KEY(`ID`))");
        // PmApp is keyed by PacketID. Type, isGlobalTemplate, UiID and No are required integers,
        // and AppPacketJson is an ordinary nullable TEXT column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PmApp` (`PacketID` TEXT NOT NULL, `PacketSecID` TEXT, `CampaignID` TEXT, `Name` TEXT, `PacketName` TEXT, `Type` INTEGER NOT NULL, `AppPacketJson` TEXT, `TemplateName` TEXT, `TemplateID` TEXT, `isGlobalTemplate` INTEGER NOT NULL, `UiID` INTEGER NOT NULL, `No` INTEGER NOT NULL, PRIMARY KEY(`PacketID`))");
        // Unlike Buttonicon, PmAppButtonIcon uses its own ID as the key and ties to a PmApp
        // through _PacketID. Several rows may therefore share the same _Name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PmAppButtonIcon` (`ID` TEXT NOT NULL, `_PacketID` TEXT, `_Name` TEXT, `_Path` TEXT, `_Hash` TEXT, PRIMARY KEY(`ID`))");
        // PmAppFile rows also hang off _PacketID. isFile is the only required non-key column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PmAppFile` (`_ID` TEXT NOT NULL, `_PacketID` TEXT, `_Type` TEXT, `_Name` TEXT, `_Value` TEXT, `_LocalPath` TEXT, `_Hash` TEXT, `isFile` INTEGER NOT NULL, `Category` TEXT, PRIMARY KEY(`_ID`))");
        // Question has the same shape as Answer, with _Question in place of _Answer. Both link to
        // a questionnaire by _QuestionnaireID text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Question` (`_ID` TEXT NOT NULL, `_QuestionnaireID` TEXT, `_Question` TEXT, `_Language` TEXT, PRIMARY KEY(`_ID`))");
        // _No is TEXT, so ordering by it is textual rather than numeric; for example, "10" sorts
        // before "9".
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Questionnaire` (`_ID` TEXT NOT NULL, `_CampaignID` TEXT, `_Name` TEXT, `_No` TEXT, `_HasFreeText` INTEGER NOT NULL, `_IsSmiley` INTEGER NOT NULL, `_IsThumb` INTEGER NOT NULL, `_IsRate` INTEGER NOT NULL, PRIMARY KEY(`_ID`))");
        // QuestStyle is keyed by _CompanyID, so there is one style row per company id. The colour
        // columns are free text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QuestStyle` (`_CompanyID` TEXT NOT NULL, `_BackgroundColor` TEXT, `_QuestionColor` TEXT, `_AnswerColor` TEXT, `_ProgBarColor` TEXT, `_LogoLeft` INTEGER NOT NULL, `_LogoRight` INTEGER NOT NULL, `_HasProgBar` INTEGER NOT NULL, `_ProgBarBackgroundColor` TEXT, `_AnswerBackgroundColor` TEXT, PRIMARY KEY(`_CompanyID`))");
        // QuestStyleFile, like Buttonicon, uses _Name as its key, so two files with the same name
        // cannot coexist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QuestStyleFile` (`_Name` TEXT NOT NULL, `_Path` TEXT, `_Hash` TEXT, PRIMARY KEY(`_Name`))");
        // Every AdPointImpressionLog column is TEXT NOT NULL, including aud_create_date. SQLite
        // rejects a row with any value missing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdPointImpressionLog` (`id` TEXT NOT NULL, `adpointid` TEXT NOT NULL, `type` TEXT NOT NULL, `name` TEXT NOT NULL, `campaign` TEXT NOT NULL, `rulecode` TEXT NOT NULL, `aud_create_date` TEXT NOT NULL, `asset` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds the identity hash that RoomOpenHelper reads on each open to
        // decide whether the file matches this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Because the id is fixed, INSERT OR REPLACE overwrites the single existing row instead of
        // adding another. The hash literal must equal the first hash passed to RoomOpenHelper
        // below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4094c847d6172d933f2f497a26291205')");
      }

      // Called by Room for a destructive migration. No table declares foreign keys, so the drop
      // order is free, and IF EXISTS lets it run on a partly built database. room_master_table is
      // not dropped; createAllTables rewrites its row afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Answer`");
        _db.execSQL("DROP TABLE IF EXISTS `Buttonicon`");
        _db.execSQL("DROP TABLE IF EXISTS `Campaign`");
        _db.execSQL("DROP TABLE IF EXISTS `CampaignDay`");
        _db.execSQL("DROP TABLE IF EXISTS `CampaignPage`");
        _db.execSQL("DROP TABLE IF EXISTS `CampaignPageTrigger`");
        _db.execSQL("DROP TABLE IF EXISTS `CampaignTime`");
        _db.execSQL("DROP TABLE IF EXISTS `CntOverlay`");
        _db.execSQL("DROP TABLE IF EXISTS `ContentSettings`");
        _db.execSQL("DROP TABLE IF EXISTS `Playlist`");
        _db.execSQL("DROP TABLE IF EXISTS `PlaylistItem`");
        _db.execSQL("DROP TABLE IF EXISTS `PmApp`");
        _db.execSQL("DROP TABLE IF EXISTS `PmAppButtonIcon`");
        _db.execSQL("DROP TABLE IF EXISTS `PmAppFile`");
        _db.execSQL("DROP TABLE IF EXISTS `Question`");
        _db.execSQL("DROP TABLE IF EXISTS `Questionnaire`");
        _db.execSQL("DROP TABLE IF EXISTS `QuestStyle`");
        _db.execSQL("DROP TABLE IF EXISTS `QuestStyleFile`");
        _db.execSQL("DROP TABLE IF EXISTS `AdPointImpressionLog`");
        // mCallbacks holds the RoomDatabase.Callback objects given to the builder and may be null.
        // Each callback is told about the destroyed data only after every drop has run.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new database, so builder callbacks can insert seed rows
      // into tables that already exist.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs each time a connection is opened and validated, before any DAO query can use it.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection in the base class first, because the tracker setup and the
        // callbacks that follow work through it.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection so writes to the nineteen tracked
        // tables can be detected. It runs before the builder's onOpen callbacks, so changes those
        // callbacks make are also tracked.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS content-sync triggers so they cannot interfere with table changes
        // made in a migration. No table in this schema is a full-text table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty. With no FTS tables there are no sync triggers to recreate once migrations
      // finish.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Proves that the layout on disk equals what the entities expect. Each block builds the
      // expected TableInfo, reads the actual one with TableInfo.read, and returns a failing result
      // at the first mismatch. The message therefore names only one table even if several differ.
      // Success is returned only after all nineteen match.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column takes a name, SQL type, notNull flag, position within the primary key (0
        // when not part of it) and default value. The map's initial capacity equals the column
        // count, which for Answer is four, matching its CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsAnswer = new HashMap<String, TableInfo.Column>(4);
        // notNull true with key position 1 mirrors "_ID TEXT NOT NULL ... PRIMARY KEY(_ID)". If
        // the table on disk had _ID as a nullable column, TableInfo.read would report notNull
        // false and the comparison would fail.
        _columnsAnswer.put("_ID", new TableInfo.Column("_ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswer.put("_QuestionnaireID", new TableInfo.Column("_QuestionnaireID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswer.put("_Answer", new TableInfo.Column("_Answer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswer.put("_Language", new TableInfo.Column("_Language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected foreign keys and indices are empty sets. An Answer table on the device that
        // had gained an index or a foreign key would also fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnswer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnswer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnswer = new TableInfo("Answer", _columnsAnswer, _foreignKeysAnswer, _indicesAnswer);
        // Reads the live columns, keys and indices of Answer from SQLite. If the table is missing,
        // the read returns no columns and the comparison below fails.
        final TableInfo _existingAnswer = TableInfo.read(_db, "Answer");
        // The columns are held in a map keyed by name, so the order of columns in the CREATE
        // statement does not affect the result; names, types, nullability and key positions do.
        if (! _infoAnswer.equals(_existingAnswer)) {
          // Worked case: if an older install had created Answer without _Language, the table found
          // has three columns against four expected. The result then carries false and prints both
          // layouts after the table and entity class names, and RoomOpenHelper raises an error
          // instead of opening.
          return new RoomOpenHelper.ValidationResult(false, "Answer(application.library.models.Answer).\n"
                  + " Expected:\n" + _infoAnswer + "\n"
                  + " Found:\n" + _existingAnswer);
        }
        // Buttonicon is spelled with a lowercase i, while its entity class is ButtonIcon. That
        // exact table name is used in every statement and in the tracker list.
        final HashMap<String, TableInfo.Column> _columnsButtonicon = new HashMap<String, TableInfo.Column>(3);
        _columnsButtonicon.put("_Name", new TableInfo.Column("_Name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsButtonicon.put("_Path", new TableInfo.Column("_Path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsButtonicon.put("_Hash", new TableInfo.Column("_Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysButtonicon = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesButtonicon = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoButtonicon = new TableInfo("Buttonicon", _columnsButtonicon, _foreignKeysButtonicon, _indicesButtonicon);
        final TableInfo _existingButtonicon = TableInfo.read(_db, "Buttonicon");
        if (! _infoButtonicon.equals(_existingButtonicon)) {
          return new RoomOpenHelper.ValidationResult(false, "Buttonicon(application.library.models.ButtonIcon).\n"
                  + " Expected:\n" + _infoButtonicon + "\n"
                  + " Found:\n" + _existingButtonicon);
        }
        // Campaign expects nine columns. Its three INTEGER columns are flagged notNull true,
        // matching their NOT NULL declarations, and the five TEXT columns other than ID are
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsCampaign = new HashMap<String, TableInfo.Column>(9);
        _columnsCampaign.put("ID", new TableInfo.Column("ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaign.put("IsContent", new TableInfo.Column("IsContent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaign.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaign.put("StartDay", new TableInfo.Column("StartDay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaign.put("FinishDay", new TableInfo.Column("FinishDay", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaign.put("Consecutive", new TableInfo.Column("Consecutive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaign.put("StartTime", new TableInfo.Column("StartTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaign.put("FinishTime", new TableInfo.Column("FinishTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaign.put("IsVideoWall", new TableInfo.Column("IsVideoWall", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCampaign = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCampaign = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCampaign = new TableInfo("Campaign", _columnsCampaign, _foreignKeysCampaign, _indicesCampaign);
        final TableInfo _existingCampaign = TableInfo.read(_db, "Campaign");
        if (! _infoCampaign.equals(_existingCampaign)) {
          return new RoomOpenHelper.ValidationResult(false, "Campaign(application.library.models.Campaign).\n"
                  + " Expected:\n" + _infoCampaign + "\n"
                  + " Found:\n" + _existingCampaign);
        }
        // CampaignDay has five columns. _Day, _AllDay and _Active are required integers, while
        // _CampaignID stays nullable, so a day row can exist without a campaign link.
        final HashMap<String, TableInfo.Column> _columnsCampaignDay = new HashMap<String, TableInfo.Column>(5);
        _columnsCampaignDay.put("_ID", new TableInfo.Column("_ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaignDay.put("_CampaignID", new TableInfo.Column("_CampaignID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaignDay.put("_Day", new TableInfo.Column("_Day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaignDay.put("_AllDay", new TableInfo.Column("_AllDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaignDay.put("_Active", new TableInfo.Column("_Active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCampaignDay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCampaignDay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCampaignDay = new TableInfo("CampaignDay", _columnsCampaignDay, _foreignKeysCampaignDay, _indicesCampaignDay);
        final TableInfo _existingCampaignDay = TableInfo.read(_db, "CampaignDay");
        if (! _infoCampaignDay.equals(_existingCampaignDay)) {
          return new RoomOpenHelper.ValidationResult(false, "CampaignDay(application.library.models.CampaignDay).\n"
                  + " Expected:\n" + _infoCampaignDay + "\n"
                  + " Found:\n" + _existingCampaignDay);
        }
        // CampaignPage has four columns. Among its non-key columns only No is required.
        final HashMap<String, TableInfo.Column> _columnsCampaignPage = new HashMap<String, TableInfo.Column>(4);
        _columnsCampaignPage.put("ID", new TableInfo.Column("ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaignPage.put("CampaignID", new TableInfo.Column("CampaignID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaignPage.put("PlaylistID", new TableInfo.Column("PlaylistID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaignPage.put("No", new TableInfo.Column("No", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCampaignPage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCampaignPage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCampaignPage = new TableInfo("CampaignPage", _columnsCampaignPage, _foreignKeysCampaignPage, _indicesCampaignPage);
        final TableInfo _existingCampaignPage = TableInfo.read(_db, "CampaignPage");
        if (! _infoCampaignPage.equals(_existingCampaignPage)) {
          return new RoomOpenHelper.ValidationResult(false, "CampaignPage(application.library.models.CampaignPage).\n"
                  + " Expected:\n" + _infoCampaignPage + "\n"
                  + " Found:\n" + _existingCampaignPage);
        }
        // CampaignPageTrigger has three columns. TriggerType is required and the page link is
        // optional.
        final HashMap<String, TableInfo.Column> _columnsCampaignPageTrigger = new HashMap<String, TableInfo.Column>(3);
        _columnsCampaignPageTrigger.put("ID", new TableInfo.Column("ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaignPageTrigger.put("CampaignPageID", new TableInfo.Column("CampaignPageID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaignPageTrigger.put("TriggerType", new TableInfo.Column("TriggerType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCampaignPageTrigger = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCampaignPageTrigger = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCampaignPageTrigger = new TableInfo("CampaignPageTrigger", _columnsCampaignPageTrigger, _foreignKeysCampaignPageTrigger, _indicesCampaignPageTrigger);
        final TableInfo _existingCampaignPageTrigger = TableInfo.read(_db, "CampaignPageTrigger");
        if (! _infoCampaignPageTrigger.equals(_existingCampaignPageTrigger)) {
          return new RoomOpenHelper.ValidationResult(false, "CampaignPageTrigger(application.library.models.CampaignPageTrigger).\n"
                  + " Expected:\n" + _infoCampaignPageTrigger + "\n"
                  + " Found:\n" + _existingCampaignPageTrigger);
        }
        // CampaignTime's three non-key columns are all nullable TEXT, so a time row may lack
        // either bound or its day link.
        final HashMap<String, TableInfo.Column> _columnsCampaignTime = new HashMap<String, TableInfo.Column>(4);
        _columnsCampaignTime.put("_ID", new TableInfo.Column("_ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaignTime.put("_DayID", new TableInfo.Column("_DayID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaignTime.put("_FinishTime", new TableInfo.Column("_FinishTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCampaignTime.put("_StartTime", new TableInfo.Column("_StartTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCampaignTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCampaignTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCampaignTime = new TableInfo("CampaignTime", _columnsCampaignTime, _foreignKeysCampaignTime, _indicesCampaignTime);
        final TableInfo _existingCampaignTime = TableInfo.read(_db, "CampaignTime");
        if (! _infoCampaignTime.equals(_existingCampaignTime)) {
          return new RoomOpenHelper.ValidationResult(false, "CampaignTime(application.library.models.CampaignTime).\n"
                  + " Expected:\n" + _infoCampaignTime + "\n"
                  + " Found:\n" + _existingCampaignTime);
        }
        // CntOverlay has 26 entries, the largest map here. Adding a field to the overlay entity
        // means adding it to the CREATE statement, to this map and to a migration for existing
        // installs; otherwise validation fails on upgrade.
        final HashMap<String, TableInfo.Column> _columnsCntOverlay = new HashMap<String, TableInfo.Column>(26);
        _columnsCntOverlay.put("ID", new TableInfo.Column("ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("CampaignID", new TableInfo.Column("CampaignID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("ContentName", new TableInfo.Column("ContentName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("Hash", new TableInfo.Column("Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("ChangeTimestamp", new TableInfo.Column("ChangeTimestamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("Type", new TableInfo.Column("Type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("Path", new TableInfo.Column("Path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("OverlayInterval", new TableInfo.Column("OverlayInterval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("CornerChangeInterval", new TableInfo.Column("CornerChangeInterval", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("DisplayPercentageHeight", new TableInfo.Column("DisplayPercentageHeight", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("DisplayPercentageWidth", new TableInfo.Column("DisplayPercentageWidth", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("Distance", new TableInfo.Column("Distance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("MaxXMove", new TableInfo.Column("MaxXMove", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("MaxYMove", new TableInfo.Column("MaxYMove", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("HtmlStartPage", new TableInfo.Column("HtmlStartPage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("Transparency", new TableInfo.Column("Transparency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("Corners", new TableInfo.Column("Corners", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("display", new TableInfo.Column("display", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("layer", new TableInfo.Column("layer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("screenWidth", new TableInfo.Column("screenWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("screenHeight", new TableInfo.Column("screenHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("imgWidth", new TableInfo.Column("imgWidth", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCntOverlay.put("imgHeight", new TableInfo.Column("imgHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCntOverlay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCntOverlay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCntOverlay = new TableInfo("CntOverlay", _columnsCntOverlay, _foreignKeysCntOverlay, _indicesCntOverlay);
        final TableInfo _existingCntOverlay = TableInfo.read(_db, "CntOverlay");
        if (! _infoCntOverlay.equals(_existingCntOverlay)) {
          return new RoomOpenHelper.ValidationResult(false, "CntOverlay(application.library.models.CntOverlay).\n"
                  + " Expected:\n" + _infoCntOverlay + "\n"
                  + " Found:\n" + _existingCntOverlay);
        }
        // ContentSettings has twenty columns keyed by _CampaignID. All ten INTEGER columns are
        // required, and the other nine non-key columns are nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsContentSettings = new HashMap<String, TableInfo.Column>(20);
        _columnsContentSettings.put("_CampaignID", new TableInfo.Column("_CampaignID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_HasTryMe", new TableInfo.Column("_HasTryMe", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_HasCallAssistant", new TableInfo.Column("_HasCallAssistant", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_HasAnimations", new TableInfo.Column("_HasAnimations", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_HasSocialMe", new TableInfo.Column("_HasSocialMe", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_Facebook", new TableInfo.Column("_Facebook", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_Youtube", new TableInfo.Column("_Youtube", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_Twitter", new TableInfo.Column("_Twitter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_GooglePlus", new TableInfo.Column("_GooglePlus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_WebPage", new TableInfo.Column("_WebPage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_Eshop", new TableInfo.Column("_Eshop", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_TryMeTime", new TableInfo.Column("_TryMeTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_SocialMeTime", new TableInfo.Column("_SocialMeTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_HideButtons", new TableInfo.Column("_HideButtons", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_FirstPageTimeout", new TableInfo.Column("_FirstPageTimeout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_HdmiInputSelected", new TableInfo.Column("_HdmiInputSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_IsStreamServer", new TableInfo.Column("_IsStreamServer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_IsStreamSlave", new TableInfo.Column("_IsStreamSlave", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_NtpVideoSync", new TableInfo.Column("_NtpVideoSync", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentSettings.put("_ButtonsColor", new TableInfo.Column("_ButtonsColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContentSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContentSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContentSettings = new TableInfo("ContentSettings", _columnsContentSettings, _foreignKeysContentSettings, _indicesContentSettings);
        final TableInfo _existingContentSettings = TableInfo.read(_db, "ContentSettings");
        if (! _infoContentSettings.equals(_existingContentSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "ContentSettings(application.library.models.ContentSettings).\n"
                  + " Expected:\n" + _infoContentSettings + "\n"
                  + " Found:\n" + _existingContentSettings);
        }
        // Playlist has six columns, all TEXT. Only ID is required.
        final HashMap<String, TableInfo.Column> _columnsPlaylist = new HashMap<String, TableInfo.Column>(6);
        _columnsPlaylist.put("ID", new TableInfo.Column("ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylist.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylist.put("Type", new TableInfo.Column("Type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylist.put("IconPath", new TableInfo.Column("IconPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylist.put("IconName", new TableInfo.Column("IconName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylist.put("IconHash", new TableInfo.Column("IconHash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaylist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaylist = new TableInfo("Playlist", _columnsPlaylist, _foreignKeysPlaylist, _indicesPlaylist);
        final TableInfo _existingPlaylist = TableInfo.read(_db, "Playlist");
        if (! _infoPlaylist.equals(_existingPlaylist)) {
          return new RoomOpenHelper.ValidationResult(false, "Playlist(application.library.models.Playlist).\n"
                  + " Expected:\n" + _infoPlaylist + "\n"
                  + " Found:\n" + _existingPlaylist);
        }
        // PlaylistItem has seventeen columns. Its integer columns differ in nullability, so each
        // entry below must copy the CREATE statement exactly.
        final HashMap<String, TableInfo.Column> _columnsPlaylistItem = new HashMap<String, TableInfo.Column>(17);
        _columnsPlaylistItem.put("ID", new TableInfo.Column("ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistItem.put("PlaylistID", new TableInfo.Column("PlaylistID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistItem.put("Type", new TableInfo.Column("Type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistItem.put("No", new TableInfo.Column("No", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistItem.put("Path", new TableInfo.Column("Path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistItem.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistItem.put("ForeignItemID", new TableInfo.Column("ForeignItemID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistItem.put("Hash", new TableInfo.Column("Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull false here matches the bare Duration INTEGER in the CREATE statement. Marking it
        // true would make validation fail against any table built by createAllTables.
        _columnsPlaylistItem.put("Duration", new TableInfo.Column("Duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistItem.put("Repeat", new TableInfo.Column("Repeat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistItem.put("Schedule", new TableInfo.Column("Schedule", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistItem.put("SupportsPlaylistItemID", new TableInfo.Column("SupportsPlaylistItemID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistItem.put("HtmlStartPage", new TableInfo.Column("HtmlStartPage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // VideoDuration is the second nullable INTEGER in this table and is handled the same way
        // as Duration.
        _columnsPlaylistItem.put("VideoDuration", new TableInfo.Column("VideoDuration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistItem.put("StartDate", new TableInfo.Column("StartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistItem.put("FinishDate", new TableInfo.Column("FinishDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPlaylistItem.put("Metadata", new TableInfo.Column("Metadata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaylistItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaylistItem = new TableInfo("PlaylistItem", _columnsPlaylistItem, _foreignKeysPlaylistItem, _indicesPlaylistItem);
        final TableInfo _existingPlaylistItem = TableInfo.read(_db, "PlaylistItem");
        if (! _infoPlaylistItem.equals(_existingPlaylistItem)) {
          return new RoomOpenHelper.ValidationResult(false, "PlaylistItem(application.library.models.PlaylistItem).\n"
                  + " Expected:\n" + _infoPlaylistItem + "\n"
                  + " Found:\n" + _existingPlaylistItem);
        }
        // PmApp has twelve columns keyed by PacketID. Type, isGlobalTemplate, UiID and No are its
        // four required integers.
        final HashMap<String, TableInfo.Column> _columnsPmApp = new HashMap<String, TableInfo.Column>(12);
        _columnsPmApp.put("PacketID", new TableInfo.Column("PacketID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmApp.put("PacketSecID", new TableInfo.Column("PacketSecID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmApp.put("CampaignID", new TableInfo.Column("CampaignID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmApp.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmApp.put("PacketName", new TableInfo.Column("PacketName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmApp.put("Type", new TableInfo.Column("Type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmApp.put("AppPacketJson", new TableInfo.Column("AppPacketJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmApp.put("TemplateName", new TableInfo.Column("TemplateName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmApp.put("TemplateID", new TableInfo.Column("TemplateID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmApp.put("isGlobalTemplate", new TableInfo.Column("isGlobalTemplate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmApp.put("UiID", new TableInfo.Column("UiID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmApp.put("No", new TableInfo.Column("No", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPmApp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPmApp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPmApp = new TableInfo("PmApp", _columnsPmApp, _foreignKeysPmApp, _indicesPmApp);
        final TableInfo _existingPmApp = TableInfo.read(_db, "PmApp");
        if (! _infoPmApp.equals(_existingPmApp)) {
          return new RoomOpenHelper.ValidationResult(false, "PmApp(application.library.models.PmApp).\n"
                  + " Expected:\n" + _infoPmApp + "\n"
                  + " Found:\n" + _existingPmApp);
        }
        // PmAppButtonIcon has five columns. Its key is ID without an underscore, while its other
        // columns carry a leading underscore, and both spellings must be matched exactly.
        final HashMap<String, TableInfo.Column> _columnsPmAppButtonIcon = new HashMap<String, TableInfo.Column>(5);
        _columnsPmAppButtonIcon.put("ID", new TableInfo.Column("ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmAppButtonIcon.put("_PacketID", new TableInfo.Column("_PacketID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmAppButtonIcon.put("_Name", new TableInfo.Column("_Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmAppButtonIcon.put("_Path", new TableInfo.Column("_Path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmAppButtonIcon.put("_Hash", new TableInfo.Column("_Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPmAppButtonIcon = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPmAppButtonIcon = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPmAppButtonIcon = new TableInfo("PmAppButtonIcon", _columnsPmAppButtonIcon, _foreignKeysPmAppButtonIcon, _indicesPmAppButtonIcon);
        final TableInfo _existingPmAppButtonIcon = TableInfo.read(_db, "PmAppButtonIcon");
        if (! _infoPmAppButtonIcon.equals(_existingPmAppButtonIcon)) {
          return new RoomOpenHelper.ValidationResult(false, "PmAppButtonIcon(application.library.models.PmAppButtonIcon).\n"
                  + " Expected:\n" + _infoPmAppButtonIcon + "\n"
                  + " Found:\n" + _existingPmAppButtonIcon);
        }
        // PmAppFile has nine columns. isFile and Category lack the underscore prefix that the
        // other columns use.
        final HashMap<String, TableInfo.Column> _columnsPmAppFile = new HashMap<String, TableInfo.Column>(9);
        _columnsPmAppFile.put("_ID", new TableInfo.Column("_ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmAppFile.put("_PacketID", new TableInfo.Column("_PacketID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmAppFile.put("_Type", new TableInfo.Column("_Type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmAppFile.put("_Name", new TableInfo.Column("_Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmAppFile.put("_Value", new TableInfo.Column("_Value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmAppFile.put("_LocalPath", new TableInfo.Column("_LocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmAppFile.put("_Hash", new TableInfo.Column("_Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmAppFile.put("isFile", new TableInfo.Column("isFile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPmAppFile.put("Category", new TableInfo.Column("Category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPmAppFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPmAppFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPmAppFile = new TableInfo("PmAppFile", _columnsPmAppFile, _foreignKeysPmAppFile, _indicesPmAppFile);
        final TableInfo _existingPmAppFile = TableInfo.read(_db, "PmAppFile");
        if (! _infoPmAppFile.equals(_existingPmAppFile)) {
          return new RoomOpenHelper.ValidationResult(false, "PmAppFile(application.library.models.PmAppFile).\n"
                  + " Expected:\n" + _infoPmAppFile + "\n"
                  + " Found:\n" + _existingPmAppFile);
        }
        // Question mirrors Answer column for column, apart from _Question replacing _Answer.
        final HashMap<String, TableInfo.Column> _columnsQuestion = new HashMap<String, TableInfo.Column>(4);
        _columnsQuestion.put("_ID", new TableInfo.Column("_ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestion.put("_QuestionnaireID", new TableInfo.Column("_QuestionnaireID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestion.put("_Question", new TableInfo.Column("_Question", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestion.put("_Language", new TableInfo.Column("_Language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestion = new TableInfo("Question", _columnsQuestion, _foreignKeysQuestion, _indicesQuestion);
        final TableInfo _existingQuestion = TableInfo.read(_db, "Question");
        if (! _infoQuestion.equals(_existingQuestion)) {
          return new RoomOpenHelper.ValidationResult(false, "Question(application.library.models.Question).\n"
                  + " Expected:\n" + _infoQuestion + "\n"
                  + " Found:\n" + _existingQuestion);
        }
        // Questionnaire has eight columns, with four required integer columns after _No.
        final HashMap<String, TableInfo.Column> _columnsQuestionnaire = new HashMap<String, TableInfo.Column>(8);
        _columnsQuestionnaire.put("_ID", new TableInfo.Column("_ID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionnaire.put("_CampaignID", new TableInfo.Column("_CampaignID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionnaire.put("_Name", new TableInfo.Column("_Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // _No is TEXT here, consistent with its CREATE statement, even though CampaignPage,
        // PlaylistItem and PmApp store their No column as INTEGER.
        _columnsQuestionnaire.put("_No", new TableInfo.Column("_No", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionnaire.put("_HasFreeText", new TableInfo.Column("_HasFreeText", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionnaire.put("_IsSmiley", new TableInfo.Column("_IsSmiley", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionnaire.put("_IsThumb", new TableInfo.Column("_IsThumb", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionnaire.put("_IsRate", new TableInfo.Column("_IsRate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestionnaire = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestionnaire = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestionnaire = new TableInfo("Questionnaire", _columnsQuestionnaire, _foreignKeysQuestionnaire, _indicesQuestionnaire);
        final TableInfo _existingQuestionnaire = TableInfo.read(_db, "Questionnaire");
        if (! _infoQuestionnaire.equals(_existingQuestionnaire)) {
          return new RoomOpenHelper.ValidationResult(false, "Questionnaire(application.library.models.Questionnaire).\n"
                  + " Expected:\n" + _infoQuestionnaire + "\n"
                  + " Found:\n" + _existingQuestionnaire);
        }
        // QuestStyle has ten columns keyed by _CompanyID. _LogoLeft, _LogoRight and _HasProgBar
        // are its required integers.
        final HashMap<String, TableInfo.Column> _columnsQuestStyle = new HashMap<String, TableInfo.Column>(10);
        _columnsQuestStyle.put("_CompanyID", new TableInfo.Column("_CompanyID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestStyle.put("_BackgroundColor", new TableInfo.Column("_BackgroundColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestStyle.put("_QuestionColor", new TableInfo.Column("_QuestionColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestStyle.put("_AnswerColor", new TableInfo.Column("_AnswerColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestStyle.put("_ProgBarColor", new TableInfo.Column("_ProgBarColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestStyle.put("_LogoLeft", new TableInfo.Column("_LogoLeft", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestStyle.put("_LogoRight", new TableInfo.Column("_LogoRight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestStyle.put("_HasProgBar", new TableInfo.Column("_HasProgBar", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestStyle.put("_ProgBarBackgroundColor", new TableInfo.Column("_ProgBarBackgroundColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestStyle.put("_AnswerBackgroundColor", new TableInfo.Column("_AnswerBackgroundColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestStyle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestStyle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestStyle = new TableInfo("QuestStyle", _columnsQuestStyle, _foreignKeysQuestStyle, _indicesQuestStyle);
        final TableInfo _existingQuestStyle = TableInfo.read(_db, "QuestStyle");
        if (! _infoQuestStyle.equals(_existingQuestStyle)) {
          return new RoomOpenHelper.ValidationResult(false, "QuestStyle(application.library.models.QuestStyle).\n"
                  + " Expected:\n" + _infoQuestStyle + "\n"
                  + " Found:\n" + _existingQuestStyle);
        }
        // QuestStyleFile has the same three-column shape as Buttonicon, keyed by _Name.
        final HashMap<String, TableInfo.Column> _columnsQuestStyleFile = new HashMap<String, TableInfo.Column>(3);
        _columnsQuestStyleFile.put("_Name", new TableInfo.Column("_Name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestStyleFile.put("_Path", new TableInfo.Column("_Path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestStyleFile.put("_Hash", new TableInfo.Column("_Hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestStyleFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestStyleFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestStyleFile = new TableInfo("QuestStyleFile", _columnsQuestStyleFile, _foreignKeysQuestStyleFile, _indicesQuestStyleFile);
        final TableInfo _existingQuestStyleFile = TableInfo.read(_db, "QuestStyleFile");
        if (! _infoQuestStyleFile.equals(_existingQuestStyleFile)) {
          return new RoomOpenHelper.ValidationResult(false, "QuestStyleFile(application.library.models.QuestStyleFile).\n"
                  + " Expected:\n" + _infoQuestStyleFile + "\n"
                  + " Found:\n" + _existingQuestStyleFile);
        }
        // AdPointImpressionLog has eight columns, each with notNull true, matching its CREATE
        // statement where every column is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsAdPointImpressionLog = new HashMap<String, TableInfo.Column>(8);
        _columnsAdPointImpressionLog.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdPointImpressionLog.put("adpointid", new TableInfo.Column("adpointid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdPointImpressionLog.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdPointImpressionLog.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdPointImpressionLog.put("campaign", new TableInfo.Column("campaign", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdPointImpressionLog.put("rulecode", new TableInfo.Column("rulecode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdPointImpressionLog.put("aud_create_date", new TableInfo.Column("aud_create_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdPointImpressionLog.put("asset", new TableInfo.Column("asset", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdPointImpressionLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdPointImpressionLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdPointImpressionLog = new TableInfo("AdPointImpressionLog", _columnsAdPointImpressionLog, _foreignKeysAdPointImpressionLog, _indicesAdPointImpressionLog);
        final TableInfo _existingAdPointImpressionLog = TableInfo.read(_db, "AdPointImpressionLog");
        if (! _infoAdPointImpressionLog.equals(_existingAdPointImpressionLog)) {
          // The message names the entity class in the weldetra package, which points to where this
          // table's fields are defined when it fails validation.
          return new RoomOpenHelper.ValidationResult(false, "AdPointImpressionLog(weldetra.AdPointImpressionLog).\n"
                  + " Expected:\n" + _infoAdPointImpressionLog + "\n"
                  + " Found:\n" + _existingAdPointImpressionLog);
        }
        // Reached only after all nineteen tables matched. The null message marks success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4094c847d6172d933f2f497a26291205", "905771320300b83c160d7b0ce5291b3e");
    // Passes the database name from the builder configuration, and a null name gives an in-memory
    // database. The callback is the RoomOpenHelper built above, so every create, upgrade and open
    // goes through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so the SQLite implementation can be
    // swapped. The database file is opened when a readable or writable database is first requested
    // from the returned helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Creates the tracker that records which tables changed, so registered observers can be told to
   * rerun their queries.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS tables exist, so there are no shadow-table mappings.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // No database views are declared, so no view maps onto underlying tables.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the created tables exactly. An observer that asks about a table
    // missing from this list is rejected by the tracker.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Answer","Buttonicon","Campaign","CampaignDay","CampaignPage","CampaignPageTrigger","CampaignTime","CntOverlay","ContentSettings","Playlist","PlaylistItem","PmApp","PmAppButtonIcon","PmAppFile","Question","Questionnaire","QuestStyle","QuestStyleFile","AdPointImpressionLog");
  }

  /**
   * Deletes every row from every table in one transaction, then shrinks the file. The table
   * definitions and room_master_table stay as they are.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    // Obtains the writable connection before the try block, so the finally block can checkpoint
    // and vacuum it.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Begins the transaction through the base class so the invalidation tracker stays in sync.
      // Either all nineteen DELETE statements take effect or none do.
      super.beginTransaction();
      // No foreign keys exist, so the order of deletes does not matter. A DELETE without WHERE
      // removes rows but keeps the table.
      _db.execSQL("DELETE FROM `Answer`");
      _db.execSQL("DELETE FROM `Buttonicon`");
      _db.execSQL("DELETE FROM `Campaign`");
      _db.execSQL("DELETE FROM `CampaignDay`");
      _db.execSQL("DELETE FROM `CampaignPage`");
      _db.execSQL("DELETE FROM `CampaignPageTrigger`");
      _db.execSQL("DELETE FROM `CampaignTime`");
      _db.execSQL("DELETE FROM `CntOverlay`");
      _db.execSQL("DELETE FROM `ContentSettings`");
      _db.execSQL("DELETE FROM `Playlist`");
      _db.execSQL("DELETE FROM `PlaylistItem`");
      _db.execSQL("DELETE FROM `PmApp`");
      _db.execSQL("DELETE FROM `PmAppButtonIcon`");
      _db.execSQL("DELETE FROM `PmAppFile`");
      _db.execSQL("DELETE FROM `Question`");
      _db.execSQL("DELETE FROM `Questionnaire`");
      _db.execSQL("DELETE FROM `QuestStyle`");
      _db.execSQL("DELETE FROM `QuestStyleFile`");
      _db.execSQL("DELETE FROM `AdPointImpressionLog`");
      // Marks the transaction successful. If any DELETE throws, this line is skipped and
      // endTransaction rolls all the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction whether it succeeded or not. Any exception from a DELETE still
      // propagates once the finally block finishes.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead-log pages into the main file before VACUUM rebuilds
      // it. The cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller already had an outer transaction
      // open, the deletes stay part of that transaction and the file is not compacted here.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to the type-converter classes its implementation needs. Room checks
   * these lists against the converters supplied to the builder.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Gets one entry per DAO, nineteen in all, keyed by the interface rather than the
    // implementation class.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each list comes from a static method on the implementation class, so no DAO instance has to
    // be built to answer this.
    _typeConvertersMap.put(AnswerDao.class, AnswerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ButtonIconDao.class, ButtonIconDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CampaignDao.class, CampaignDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CampaignDayDao.class, CampaignDayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CampaignPageDao.class, CampaignPageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CampaignPageTriggerDao.class, CampaignPageTriggerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CampaignTimeDao.class, CampaignTimeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CntOverlayDao.class, CntOverlayDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ContentSettingsDao.class, ContentSettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlaylistDao.class, PlaylistDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PlaylistItemDao.class, PlaylistItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PmAppDao.class, PmAppDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PmAppFileDao.class, PmAppFileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(QuestionDao.class, QuestionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(QuestionnaireDao.class, QuestionnaireDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(QuestStyleDao.class, QuestStyleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(QuestStyleFileDao.class, QuestStyleFileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PmAppButtonIconDao.class, PmAppButtonIconDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AdPointImpressionLogDao.class, AdPointImpressionLogDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Uses double-checked lazy creation. The unlocked read returns at once after the first build;
   * otherwise the lock on this database ensures only one AnswerDao_Impl is created, even when two
   * threads arrive together.
   */
  @Override
  public AnswerDao answerDao() {
    if (_answerDao != null) {
      return _answerDao;
    } else {
      // Locks on the database object itself. The same monitor guards all nineteen getters, so
      // their first builds are serialized.
      synchronized(this) {
        // Checks again inside the lock, because another thread may have built the DAO between the
        // first test and acquiring the lock.
        if(_answerDao == null) {
          // The implementation receives this database, which gives it the shared open helper,
          // transactions and invalidation tracker.
          _answerDao = new AnswerDao_Impl(this);
        }
        // Returns from inside the lock, so the caller gets the instance that was just stored or
        // found.
        return _answerDao;
      }
    }
  }

  /**
   * Follows the same lazy pattern as answerDao. After the field is set, calls skip the lock
   * entirely.
   */
  @Override
  public ButtonIconDao buttonIconDao() {
    if (_buttonIconDao != null) {
      return _buttonIconDao;
    } else {
      synchronized(this) {
        if(_buttonIconDao == null) {
          _buttonIconDao = new ButtonIconDao_Impl(this);
        }
        return _buttonIconDao;
      }
    }
  }

  /**
   * Campaign DAO, built once and shared by all callers of this database.
   */
  @Override
  public CampaignDao campaignDao() {
    if (_campaignDao != null) {
      return _campaignDao;
    } else {
      synchronized(this) {
        if(_campaignDao == null) {
          _campaignDao = new CampaignDao_Impl(this);
        }
        return _campaignDao;
      }
    }
  }

  /**
   * CampaignDay DAO, created on first use under the database lock.
   */
  @Override
  public CampaignDayDao campaignDayDao() {
    if (_campaignDayDao != null) {
      return _campaignDayDao;
    } else {
      synchronized(this) {
        if(_campaignDayDao == null) {
          _campaignDayDao = new CampaignDayDao_Impl(this);
        }
        return _campaignDayDao;
      }
    }
  }

  /**
   * CampaignPage DAO, using the same check, lock and recheck sequence.
   */
  @Override
  public CampaignPageDao campaignPageDao() {
    if (_campaignPageDao != null) {
      return _campaignPageDao;
    } else {
      synchronized(this) {
        if(_campaignPageDao == null) {
          _campaignPageDao = new CampaignPageDao_Impl(this);
        }
        return _campaignPageDao;
      }
    }
  }

  /**
   * CampaignPageTrigger DAO, built lazily once and then returned without locking.
   */
  @Override
  public CampaignPageTriggerDao campaignPageTriggerDao() {
    if (_campaignPageTriggerDao != null) {
      return _campaignPageTriggerDao;
    } else {
      synchronized(this) {
        if(_campaignPageTriggerDao == null) {
          _campaignPageTriggerDao = new CampaignPageTriggerDao_Impl(this);
        }
        return _campaignPageTriggerDao;
      }
    }
  }

  /**
   * CampaignTime DAO, sharing this database's connection and transactions with every other DAO.
   */
  @Override
  public CampaignTimeDao campaignTimeDao() {
    if (_campaignTimeDao != null) {
      return _campaignTimeDao;
    } else {
      synchronized(this) {
        if(_campaignTimeDao == null) {
          _campaignTimeDao = new CampaignTimeDao_Impl(this);
        }
        return _campaignTimeDao;
      }
    }
  }

  /**
   * CntOverlay DAO, created on first request and kept for the life of the database.
   */
  @Override
  public CntOverlayDao cntOverlayDao() {
    if (_cntOverlayDao != null) {
      return _cntOverlayDao;
    } else {
      synchronized(this) {
        if(_cntOverlayDao == null) {
          _cntOverlayDao = new CntOverlayDao_Impl(this);
        }
        return _cntOverlayDao;
      }
    }
  }

  /**
   * ContentSettings DAO, built lazily like the others.
   */
  @Override
  public ContentSettingsDao contentSettingsDao() {
    if (_contentSettingsDao != null) {
      return _contentSettingsDao;
    } else {
      synchronized(this) {
        if(_contentSettingsDao == null) {
          _contentSettingsDao = new ContentSettingsDao_Impl(this);
        }
        return _contentSettingsDao;
      }
    }
  }

  /**
   * Playlist DAO. A null check outside the lock keeps repeated calls cheap.
   */
  @Override
  public PlaylistDao playlistDao() {
    if (_playlistDao != null) {
      return _playlistDao;
    } else {
      synchronized(this) {
        if(_playlistDao == null) {
          _playlistDao = new PlaylistDao_Impl(this);
        }
        return _playlistDao;
      }
    }
  }

  /**
   * PlaylistItem DAO. The recheck inside the lock prevents a second instance when two threads
   * race.
   */
  @Override
  public PlaylistItemDao playlistItemDao() {
    if (_playlistItemDao != null) {
      return _playlistItemDao;
    } else {
      synchronized(this) {
        if(_playlistItemDao == null) {
          _playlistItemDao = new PlaylistItemDao_Impl(this);
        }
        return _playlistItemDao;
      }
    }
  }

  /**
   * PmApp DAO, created once per database object.
   */
  @Override
  public PmAppDao pmAppDao() {
    if (_pmAppDao != null) {
      return _pmAppDao;
    } else {
      synchronized(this) {
        if(_pmAppDao == null) {
          _pmAppDao = new PmAppDao_Impl(this);
        }
        return _pmAppDao;
      }
    }
  }

  /**
   * PmAppFile DAO, created on first use under the shared lock.
   */
  @Override
  public PmAppFileDao pmAppFileDao() {
    if (_pmAppFileDao != null) {
      return _pmAppFileDao;
    } else {
      synchronized(this) {
        if(_pmAppFileDao == null) {
          _pmAppFileDao = new PmAppFileDao_Impl(this);
        }
        return _pmAppFileDao;
      }
    }
  }

  /**
   * Question DAO, built lazily and shared.
   */
  @Override
  public QuestionDao questionDao() {
    if (_questionDao != null) {
      return _questionDao;
    } else {
      synchronized(this) {
        if(_questionDao == null) {
          _questionDao = new QuestionDao_Impl(this);
        }
        return _questionDao;
      }
    }
  }

  /**
   * Questionnaire DAO, created once, then read through the volatile field.
   */
  @Override
  public QuestionnaireDao questionnaireDao() {
    if (_questionnaireDao != null) {
      return _questionnaireDao;
    } else {
      synchronized(this) {
        if(_questionnaireDao == null) {
          _questionnaireDao = new QuestionnaireDao_Impl(this);
        }
        return _questionnaireDao;
      }
    }
  }

  /**
   * QuestStyle DAO, following the same lazy pattern.
   */
  @Override
  public QuestStyleDao questStyleDao() {
    if (_questStyleDao != null) {
      return _questStyleDao;
    } else {
      synchronized(this) {
        if(_questStyleDao == null) {
          _questStyleDao = new QuestStyleDao_Impl(this);
        }
        return _questStyleDao;
      }
    }
  }

  /**
   * QuestStyleFile DAO, created on first request.
   */
  @Override
  public QuestStyleFileDao questStyleFileDao() {
    if (_questStyleFileDao != null) {
      return _questStyleFileDao;
    } else {
      synchronized(this) {
        if(_questStyleFileDao == null) {
          _questStyleFileDao = new QuestStyleFileDao_Impl(this);
        }
        return _questStyleFileDao;
      }
    }
  }

  /**
   * PmAppButtonIcon DAO, built lazily under the database lock.
   */
  @Override
  public PmAppButtonIconDao pmAppButtonIconDao() {
    if (_pmAppButtonIconDao != null) {
      return _pmAppButtonIconDao;
    } else {
      synchronized(this) {
        if(_pmAppButtonIconDao == null) {
          _pmAppButtonIconDao = new PmAppButtonIconDao_Impl(this);
        }
        return _pmAppButtonIconDao;
      }
    }
  }

  /**
   * Returns the AdPointImpressionLog DAO under the method name addPointImpressionLogDao that
   * PmDatabase declares. The cached field is spelled _adPointImpressionLogDao, and callers must
   * use the method's spelling.
   */
  @Override
  public AdPointImpressionLogDao addPointImpressionLogDao() {
    if (_adPointImpressionLogDao != null) {
      return _adPointImpressionLogDao;
    } else {
      synchronized(this) {
        if(_adPointImpressionLogDao == null) {
          // The implementation comes from the weldetra package, yet it is given this database,
          // like the DAOs from application.library.daos.
          _adPointImpressionLogDao = new AdPointImpressionLogDao_Impl(this);
        }
        return _adPointImpressionLogDao;
      }
    }
  }
}
