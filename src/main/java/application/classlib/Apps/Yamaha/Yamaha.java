/*
 * Holds a configuration of IDs, devices and music categories, plus file helpers for its media.
 * getSongNames walks every song of every category, finds its file under the app packet folder,
 * fills in title, artist and duration from the file's metadata, and returns the songs whose files
 * exist. copyDirectory recursively copies a tree but writes only files whose metadata MIME type
 * starts with "audio", and asks the media scanner to index each copy. deleteDirectory recursively
 * removes a tree, children first, and broadcasts a scan for each deleted file; both helpers
 * swallow every exception.
 */
package application.classlib.Apps.Yamaha;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import application.classlib.Apps.PmApp;
import application.fileUtils.FileDeleter;
import application.helpers.AppsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class Yamaha {

    public static String EXTERNAL_STORAGE_FOLDER_NAME = "PmYamaha";

    public String ID;
    public String CompanyID;
    public String BranchID;
    public String CountryID;
    public String Environment;
    public boolean AutoDetectDevices;

    //----------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------Objects

    public ArrayList<YamahaDevice> Devices;
    public ArrayList<YamahaMusicCateg> MusicCategs;

    //----------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------Helpers

    public ArrayList<YamahaMedia> getSongNames(PmApp app) {

        ArrayList<YamahaMedia> musicCategMediaObjects = new ArrayList<>();

        // from each music categ create a list of media songs
        for (YamahaMusicCateg categ : MusicCategs) {
            for (YamahaMedia mediaObject : categ.Songs) {

                // The path depends only on the category, so a song "a.mp3" in category "7"
                // resolves to <packet path>/appPacketFiles/7/a.mp3.
                String mediaFolder = AppsHelper.getAppPacketPath(app) + "/appPacketFiles/" + categ.ID;
                File mediaFile = new File(mediaFolder + "/" + mediaObject.Name);

                // skip media objects whose file doesn't exist
                if (!mediaFile.exists()) {
                    // Songs without a file are left out of the result and their metadata fields
                    // stay unchanged.
                    continue;
                }

                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    metaRetriever.setDataSource(mediaFile.getPath());

                    mediaObject.Title = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    // With no title tag, the trimmed file name minus its last four characters is
                    // used, so "song.mp3" becomes "song".
                    mediaObject.Title = mediaObject.Title != null ? mediaObject.Title.trim() : mediaObject.Name.trim().substring(0, mediaObject.Name.trim().length() - 4);

                    mediaObject.Artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    mediaObject.Artist = mediaObject.Artist != null ? mediaObject.Artist.trim() : null;

                    mediaObject.Duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    mediaObject.Duration = mediaObject.Duration != null ? mediaObject.Duration.trim() : null;
                } finally {
                    try {
                        // The retriever is released even when reading fails; an error from release
                        // itself is ignored so it cannot hide the result.
                        metaRetriever.release();
                    } catch (Exception ignore) { }
                }

                // The same objects held in categ.Songs are updated and added, so the returned list
                // shares them with the categories.
                musicCategMediaObjects.add(mediaObject);
            }
        }

        return musicCategMediaObjects;
    }

    //----------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------Static Handlers

    public static void copyDirectory(File source, File target, Context context) {

        try {

            if (source.isDirectory()) {

                // If the target directory is missing and cannot be created, that whole subtree is
                // skipped and only an empty log line is written.
                if (!target.exists() && ! target.mkdirs()) {
                    Log.d("", "");
                } else {
                    String files[] = source.list();

                    for (int i = 0; i < files.length; i++) {
                        File src = new File(source, files[i]);
                        File dest = new File(target, files[i]);

                        // Each recursive call has its own catch, so a failure on one entry does
                        // not stop copying its siblings.
                        copyDirectory(src, dest, context);
                    }
                }

            } else {
                // The parent folder is created first because a file target may sit deeper than any
                // folder made so far.
                File parent = target.getParentFile();

                if (parent != null) {
                    if (!parent.exists() && !parent.mkdirs()) {
                        throw new IOException("Cannot create dir " + parent.getAbsolutePath());
                    }
                }

                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    // Files the retriever cannot open throw here, land in the outer catch and are
                    // not copied.
                    metaRetriever.setDataSource(source.getPath());

                    // Only audio files are copied; other file types are silently left out of the
                    // target tree.
                    if (metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE).startsWith("audio")) {
                        FileInputStream fis = new FileInputStream(source);
                        try {
                            FileOutputStream fos = new FileOutputStream(target);
                            try {
                                FileChannel inChannel = fis.getChannel();
                                FileChannel outChannel = fos.getChannel();

                                // The whole source, from offset 0 to its current size, is copied
                                // in one channel transfer.
                                inChannel.transferTo(0, inChannel.size(), outChannel);
                            } finally {
                                fos.close();
                            }
                        } finally {
                            fis.close();
                        }

                        // make media scanner detect the file
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(target);
                        mediaScanIntent.setData(contentUri);
                        context.sendBroadcast(mediaScanIntent);
                    }
                } finally {
                    metaRetriever.release();
                }
            }

        } catch (Exception e) { }
    }

    /**
     * Empties a directory bottom up, then removes it, since a directory is only deleted once it is
     * empty.
     */
    public static void deleteDirectory(File path, Context context) {

        try {
            File[] files = path.listFiles();

            // listFiles gives null when the path is a plain file or cannot be read; then only the
            // path itself is deleted.
            if (files != null) {
                for(File f : files) {
                    if(f.isFile()) {
                        FileDeleter.deleteFile(f);

                        // make media scanner eliminate the file
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        context.sendBroadcast(mediaScanIntent);

                    } else {
                        // Subdirectories recurse so their files are deleted and scanned before the
                        // subdirectory itself is removed.
                        deleteDirectory(f, context);
                    }
                }
            }

            FileDeleter.deleteFile(path);

        } catch (Exception ignore) { }
    }
}
