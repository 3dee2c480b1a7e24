/*
 * Defines the app's single Room database of nineteen entity tables at schema version 1, with
 * Calendar fields converted by DatabaseConverters. Callers obtain it through getInstance, which
 * builds it once and then hands back the same object. The tables are reached through the abstract
 * DAO accessors that Room implements.
 */
package application.library;

import weldetra.AdPointImpressionLog;
import weldetra.AdPointImpressionLogDao;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.sqlite.db.SupportSQLiteDatabase;

import application.library.daos.AnswerDao;
import application.library.daos.ButtonIconDao;
import application.library.daos.CampaignDao;
import application.library.daos.CampaignDayDao;
import application.library.daos.CampaignPageDao;
import application.library.daos.CampaignPageTriggerDao;
import application.library.daos.CampaignTimeDao;
import application.library.daos.CntOverlayDao;
import application.library.daos.ContentSettingsDao;
import application.library.daos.PlaylistDao;
import application.library.daos.PlaylistItemDao;
import application.library.daos.PmAppButtonIconDao;
import application.library.daos.PmAppDao;
import application.library.daos.PmAppFileDao;
import application.library.daos.QuestStyleDao;
import application.library.daos.QuestStyleFileDao;
import application.library.daos.QuestionDao;
import application.library.daos.QuestionnaireDao;
import application.library.models.Answer;
import application.library.models.ButtonIcon;
import application.library.models.Campaign;
import application.library.models.CampaignDay;
import application.library.models.CampaignPage;
import application.library.models.CampaignPageTrigger;
import application.library.models.CampaignTime;
import application.library.models.CntOverlay;
import application.library.models.ContentSettings;
import application.library.models.Playlist;
import application.library.models.PlaylistItem;
import application.library.models.PmApp;
import application.library.models.PmAppButtonIcon;
import application.library.models.PmAppFile;
import application.library.models.QuestStyle;
import application.library.models.QuestStyleFile;
import application.library.models.Question;
import application.library.models.Questionnaire;

/**
 * Raising the version without adding a migration triggers the destructive fallback set in
 * getInstance, which drops and recreates these tables and loses stored rows.
 */
@Database(entities = {CntOverlay.class
        , Campaign.class
        , CampaignTime.class
        , CampaignDay.class
        , CampaignPage.class
        , CampaignPageTrigger.class
        , ButtonIcon.class
        , Questionnaire.class
        , Question.class
        , Answer.class
        , QuestStyle.class
        , QuestStyleFile.class
        , ContentSettings.class
        , Playlist.class
        , PlaylistItem.class
        , AdPointImpressionLog.class
        , PmApp.class
        , PmAppFile.class
        , PmAppButtonIcon.class
}, version = 1)
@TypeConverters(DatabaseConverters.class)
public abstract class PmDatabase extends RoomDatabase {

    // Table names used by the @Entity annotations; they equal the names in PmDatabase_Impl's SQL.
    public static final String ANSWER_TABLE = "Answer";
    public static final String CAMPAIGN_DAY_TABLE = "CampaignDay";
    public static final String CAMPAIGN_OVERLAY_TABLE = "CntOverlay";
    public static final String CAMPAIGN_PAGE_TABLE = "CampaignPage";
    public static final String CAMPAIGN_PAGE_TRIGGER_TABLE = "CampaignPageTrigger";
    public static final String CAMPAIGN_TIME_TABLE = "CampaignTime";

    // Lazily built singleton, guarded by the synchronized getInstance and kept in this static
    // field once set.
    private static PmDatabase instance;

    // Room generates the body of each abstract accessor below; callers get DAOs only through an
    // instance from getInstance.
    public abstract CntOverlayDao cntOverlayDao();

    public abstract CampaignDao campaignDao();

    public abstract CampaignTimeDao campaignTimeDao();

    public abstract CampaignDayDao campaignDayDao();

    public abstract CampaignPageDao campaignPageDao();

    public abstract CampaignPageTriggerDao campaignPageTriggerDao();

    public abstract ButtonIconDao buttonIconDao();
    public abstract QuestionnaireDao questionnaireDao();
    public abstract QuestionDao questionDao();
    public abstract AnswerDao answerDao();
    public abstract QuestStyleDao questStyleDao();
    public abstract QuestStyleFileDao questStyleFileDao();
    public abstract ContentSettingsDao contentSettingsDao();
    public abstract PlaylistDao playlistDao();
    public abstract PlaylistItemDao playlistItemDao();
    public abstract AdPointImpressionLogDao addPointImpressionLogDao();
    public abstract PmAppDao pmAppDao();
    public abstract PmAppFileDao pmAppFileDao();
    public abstract PmAppButtonIconDao pmAppButtonIconDao();


    // Synchronized so two threads calling it first cannot build two databases. The context passed
    // on the first call builds the instance, and later contexts are ignored.
    public static synchronized PmDatabase getInstance(Context context) {
        if (instance == null) {
            // The file is named Pm_db. allowMainThreadQueries lets the DAOs run on the UI thread,
            // where Room otherwise throws. fallbackToDestructiveMigration wipes and recreates the
            // database when the version has no migration path.
            instance = Room.databaseBuilder(context, PmDatabase.class, "Pm_db")
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .addCallback(populateDbCallback)
                    .build();
        }
        return instance;
    }


    // Room calls onCreate only when the database file is first created, not on each open.
    private static RoomDatabase.Callback populateDbCallback = new RoomDatabase.Callback() {
        @Override
        public void onCreate(@NonNull SupportSQLiteDatabase db) {
            super.onCreate(db);
        }
    };


    private static class PopulateDbAsyncTask extends AsyncTask<Void, Void, Void> {
        private PopulateDbAsyncTask(PmDatabase db) {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }

}
