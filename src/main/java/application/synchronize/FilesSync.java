/*
 * Decides whether a playlist file must be fetched by comparing the file on disk with its expected
 * hash, downloads it through DownloadManager when needed and, for video items, fills in the
 * duration read from the file. The static downloadedFiles map is shared by every caller and
 * remembers path-to-hash pairs already confirmed, so later syncs of the same file skip rehashing;
 * deleteFile keeps that map in step when a file is removed.
 */
package application.synchronize;

import android.media.MediaMetadataRetriever;

import application.fileUtils.FileDeleter;
import application.helpers.DownloadManager;
import application.helpers.PmHelper;
import application.library.models.PlaylistItem;

import java.io.File;
import java.util.HashMap;

public class FilesSync {

    /**
     * Entries are added only after a file was found or downloaded with the expected hash, and
     * deleteFile removes them.
     */
    public static HashMap<String, String> downloadedFiles = new HashMap<>();   //Key = path, Value = hash

    /**
     * Returns true when the file is missing or its computed hash differs from the expected one, so
     * a stale copy with another hash is downloaded again.
     */
    public static boolean mustDownload(String path, String hash){
        File file = new File(path);
        if(file.exists())
        {
            String existingFileHash = PmHelper.getFileHash(file);
            return !existingFileHash.equals(hash);
        }
        else
        {
            return true;
        }
    }

    public static void deleteFile(String path)
    {
        File file = new File(path);
        FileDeleter.deleteFile(file);
        downloadedFiles.remove(path);
    }

    public static boolean synchronize(PlaylistItem playlistItem, SynchronizeCallback logCallback){
        boolean result = false;

        // Cache hit: this path was already confirmed with this same hash, so hashing the file
        // again is skipped; a changed hash falls through to the full check.
        if(downloadedFiles.containsKey(playlistItem.getFilePath()) && downloadedFiles.get(playlistItem.getFilePath()).equals(playlistItem.Hash))
        {
            playlistItem.VideoDuration = getVideoDuration(playlistItem, logCallback);
            result = true;
        }
        else
        {
            if(!mustDownload(playlistItem.getFilePath(), playlistItem.Hash))
            {
                downloadedFiles.put(playlistItem.getFilePath(), playlistItem.Hash);
                playlistItem.VideoDuration = getVideoDuration(playlistItem, logCallback);
                result = true;
            }
            else if(DownloadManager.downloadFile(playlistItem.Path, playlistItem.getFilePath(), false, false,false, playlistItem.Hash, logCallback, true))
            {
                downloadedFiles.put(playlistItem.getFilePath(), playlistItem.Hash);
                playlistItem.VideoDuration = getVideoDuration(playlistItem, logCallback);
                result = true;
            }
        }

        return result;
    }

    /**
     * Reads the duration from the file only for video items whose VideoDuration and Duration are
     * both null; otherwise it returns the existing VideoDuration, and null for non-video items or
     * when reading fails.
     */
    private static Long getVideoDuration(PlaylistItem playlistItem, SynchronizeCallback logCallback)
    {
        String duration = null;

        if (playlistItem.Type.equals(PlaylistItem.TYPE.VIDEO.get())) {
            if (playlistItem.VideoDuration == null && playlistItem.Duration == null) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(playlistItem.getFilePath());
                    duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing or non-numeric metadata value makes parseLong throw, which lands
                    // in the catch below and yields null.
                    return Long.parseLong(duration);
                } catch (Exception e) {
                    logCallback.onSyncFailed("FilesSync.getVideoDuration", playlistItem.getFilePath(), e);
                    return null;
                } finally {
                    try { mediaMetadataRetriever.release(); } catch (Exception ignored) { }
                }
            }
            else {
                return playlistItem.VideoDuration;
            }
        }
        else {
            return null;
        }
    }
}
