/*
 * Models one playlist entry and derives everything the player needs from its fields. Local paths
 * are built as app files directory + folder by type (HTML or media) + encoded hash + "_" + name.
 * HTML items unpack into a folder named the same way without the extension, with a
 * "temp_"-prefixed sibling. The class also decides playability and effective duration, checks the
 * start/finish window, and parses the optional metadata JSON.
 */
package application.library.models;

import android.graphics.Bitmap;

import application.classlib.BitmapHelper;
import application.helpers.PmHelper;
import application.helpers.StorageHelper;
import application.productmedev.MyApplication;

import com.google.gson.Gson;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PlaylistItem {

    /**
     * Private IDs are stored raw; their getters normalize them with PmHelper.toLowerCaseOrNull.
     */
    private String ID, PlaylistID;
    public String Type;
    public int No;
    public String Path, Name;
    private String ForeignItemID;
    public String Hash;
    public Long Duration;
    public int Repeat;
    public String Schedule;
    private String SupportsPlaylistItemID;
    public String HtmlStartPage;
    /**
     * Measured length of the video file. It is the fallback when Duration is null and the
     * reference for videoHasCustomDuration.
     */
    public Long VideoDuration=null;
    public Calendar StartDate, FinishDate;
    public String Metadata;
    public Long SeekTime = null;

    public enum TYPE {
        VIDEO("Video"), IMAGE("Image"), SOUND("Sound"), HTML("Html"), URL("Url"), ASKME("AskMe"), PLAYME("PlayMe"), PAIRME("PairMe"), TVADVISOR("TV Advisor"), PLAYLIST("Playlist");

        /**
         * The string values of VIDEO, IMAGE and SOUND. It is built after the constants exist, so
         * get() is safe to call here.
         */
        public static final Set<String> FLAT_MEDIA_TYPES = Stream.of(VIDEO.get(), IMAGE.get(), SOUND.get()).collect(Collectors.toCollection(HashSet::new));
        private final String value;

        private TYPE(String value) {
            this.value = value;
        }

        public String get() {
            return value;
        }
    }

    public PlaylistItem(String ID, String PlaylistID, String Type, int No, String Path, String Name, String ForeignItemID,
                        String Hash, Long Duration, Integer Repeat, String Schedule, String SupportsPlaylistItemID, String HtmlStartPage, Long VideoDuration, Calendar StartDate, Calendar FinishDate) {
        this.ID = ID;
        this.PlaylistID = PlaylistID;
        this.Type = Type;
        this.No = No;
        this.Path = Path;
        this.Name = Name;
        this.ForeignItemID = ForeignItemID;
        this.Hash = Hash;
        this.Duration = Duration;
        this.Repeat = Repeat;
        this.Schedule = Schedule;
        this.SupportsPlaylistItemID = SupportsPlaylistItemID;
        this.HtmlStartPage = HtmlStartPage;
        this.VideoDuration = VideoDuration;
        this.StartDate = StartDate;
        this.FinishDate = FinishDate;
    }

    /**
     * Prefixing the encoded hash keeps two versions of a file with the same Name in separate
     * files.
     */
    public String getFileName() {
        return PmHelper.encodeHash(this.Hash) + "_" + this.Name;
    }

    private String getParentFolderPath() {
        // Only HTML items go under HtmlsPath; every other type goes under MediaPath.
        return this.Type.equals(TYPE.HTML.get()) ? StorageHelper.HtmlsPath : StorageHelper.MediaPath;
    }

    public String getFilePath() {
        // Playlist-type entries reference another playlist rather than a file, so they have no
        // path.
        if (this.Type.equals(TYPE.PLAYLIST.get())) return null;
        return MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + this.getParentFolderPath() + this.getFileName();
    }

    public File getFile() {
        // Returns null, not a File, when nothing has been stored at the path yet.
        File f = new File(this.getFilePath());
        if (f.exists()) return f;
        return null;
    }

    public String getVideoFilePath() {
        File file = this.getFile();
        if (file != null)
            return "file://" + file.getAbsolutePath();
        return null;
    }

    private String getFileNameWithoutExtension() {
        // Strips only the last extension: "promo.v2.zip" becomes "promo.v2". A name with no dot is
        // returned whole.
        int pos = this.Name.lastIndexOf('.');
        if (pos == -1)
            return this.Name;
        return Name.substring(0, pos);
    }

    /**
     * @return the ID
     */
    public String getID() {
        return PmHelper.toLowerCaseOrNull(ID);
    }

    /**
     * @return the PlaylistID
     */
    public String getPlaylistID() {
        return PmHelper.toLowerCaseOrNull(PlaylistID);
    }

    /**
     * @return the ForeignItemID
     */
    public String getForeignItemID() {
        return PmHelper.toLowerCaseOrNull(ForeignItemID);
    }

    /**
     * @return the SupportsPlaylistItemID
     */
    public String getSupportsPlaylistItemID() {
        return PmHelper.toLowerCaseOrNull(SupportsPlaylistItemID);
    }

    private String getHtmlFolderName() {
        // The HTML folder name is encoded hash + "_" + name without extension; "site.zip" with
        // hash H gives encodeHash(H) + "_site".
        return PmHelper.encodeHash(this.Hash) + "_" + this.getFileNameWithoutExtension();
    }

    public String getHtmlFolderPath() {
        return MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + this.getParentFolderPath() + this.getHtmlFolderName();
    }

    public String getHtmlIndexPath() {
        // The start page is resolved inside the unpacked HTML folder.
        return this.getHtmlFolderPath() + "/" + this.HtmlStartPage;
    }

    private String getTempHtmlFolderName() {
        // Same name as the HTML folder with a "temp_" prefix, in the same parent folder.
        return "temp_" + PmHelper.encodeHash(this.Hash) + "_" + this.getFileNameWithoutExtension();
    }

    public String getTempHtmlFolderPath() {
        return MyApplication.getAppCntx().getFilesDir().getAbsolutePath() + this.getParentFolderPath() + this.getTempHtmlFolderName();
    }

    public Bitmap getImageBitmap(File file, int reqWidth, int reqHeight) {
        // Width is passed unchanged, but height is scaled by 0.88: reqHeight 1080 gives
        // Math.round(950.4) = 950.
        return BitmapHelper.decodeSampledBitmapFromFile(file.getAbsolutePath(), reqWidth, (int) Math.round(reqHeight * 0.88D));
    }

    public boolean isBeforeFinish(Calendar now) {
        // A missing FinishDate means no end. A null now means the current time. Equality with
        // FinishDate counts as not before.
        if (FinishDate == null) return true;
        if (now == null) now = Calendar.getInstance();
        return now.before(FinishDate);
    }

    public boolean isAfterStart(Calendar now) {
        // A missing StartDate means no start limit. The comparison is strict, so the exact start
        // instant is not yet after.
        if (StartDate == null) return true;
        if (now == null) now = Calendar.getInstance();
        return now.after(StartDate);
    }

    public boolean isWithinRange(Calendar now) {
        // Passes the same now to both checks, so a null now is resolved to the current time
        // separately in each.
        return this.isBeforeFinish(now) && this.isAfterStart(now);
    }

    public boolean isPlayable() {
        // Items with Repeat below 1 never play. Non-video types are playable without a duration.
        // Videos need a positive effective duration.
        if (Repeat < 1) return false;
        if (!this.Type.equals(TYPE.VIDEO.get())) return true;
        Long duration = getDurationOrDefault();
        return duration != null && duration > 0;
    }

    public Long getDurationOrDefault() {
        // Duration wins whenever it is set. Otherwise a video falls back to VideoDuration, and
        // image, HTML and URL items fall back to 10000. Any other case returns Duration as is,
        // possibly null, such as a video with both durations null.
        if (this.Type.equals(TYPE.VIDEO.get()) && this.Duration == null && this.VideoDuration != null) {
            return this.VideoDuration;
        } else if (this.Duration == null && this.Type.equals(TYPE.IMAGE.get())) {
            return 10000L;
        } else if (this.Duration == null && this.Type.equals(TYPE.HTML.get())) {
            return 10000L;
        } else if (this.Duration == null && this.Type.equals(TYPE.URL.get())) {
            return 10000L;
        }
        return this.Duration;
    }

    public boolean videoHasCustomDuration() {
        // Without Duration there is nothing custom. A missing VideoDuration counts as 0, so any
        // Duration above 200 is custom. For example, 15000 against 14850 gives a gap of 150 (not
        // custom), and 15300 gives 300 (custom).
        if (Duration == null) return false;
        long duration = Duration;
        long videoDuration = VideoDuration != null ? VideoDuration : 0;
        return Math.abs(duration - videoDuration) > 200;
    }

    public boolean compare(PlaylistItem playlistItem) {
        // Items match on normalized ID alone.
        return this.getID().equals(playlistItem.getID());
    }

    public boolean compareHashName(PlaylistItem playlistItem) {
        // True for two different items that share the same Hash and Name, and so resolve to the
        // same local file.
        return !this.getID().equals(playlistItem.getID()) && this.Hash.equals(playlistItem.Hash) && this.Name.equals(playlistItem.Name);
    }

    public PlayListItemMetadata getItemMetadata(){
        // A null or empty Metadata gives null rather than an empty object; otherwise Gson parses
        // it on every call.
        if(Metadata==null|| Metadata.isEmpty()) return null;
        return new Gson().fromJson(Metadata,PlayListItemMetadata.class);
    }

    public String getUrlWithoutSas(){
        // Cuts Path right after the first occurrence of Name, dropping whatever follows. For
        // example, ".../clip.mp4?token" becomes ".../clip.mp4". Path is returned unchanged if Name
        // does not appear in it.
        int namePos = Path.indexOf(Name);
        if (namePos!=-1) {
            return Path.substring(0, namePos + Name.length());
        }
        return Path;
    }
}
