/*
 * Chooses the icon bitmap for a button that opens a playlist. setIconBitmap branches on the
 * playlist type. Media and ask-me playlists look in the app's media storage for a file named by
 * getFileName. App playlists use the button icon path of the PmApp that matches the first item's
 * foreign ID. Fallbacks are a bundled drawable or the supplied ask-me icon, and getFile returns a
 * File only when the path exists.
 */
package application.library.models;

import android.content.Context;
import android.graphics.Bitmap;

import application.classlib.BitmapHelper;
import application.helpers.StorageHelper;
import application.productme.R;

import java.io.File;
import java.util.ArrayList;

public class ShowMeButton {
    /**
     * Transient, so serialization leaves the bitmap out and setIconBitmap must rebuild it.
     */
    public transient Bitmap IconBitmap;
    public boolean IsFirstPage;
    public int TriggerType;
    public Playlist MyPlaylist;

    public ShowMeButton() {

    }

    /**
     * Every icon is decoded at buttonHeight by buttonHeight. Any exception, including a null
     * MyPlaylist or Type, is swallowed and leaves IconBitmap as it was. An app playlist with no
     * matching app or no icon file also leaves it unchanged.
     */
    public void setIconBitmap(Context context, int buttonHeight, ArrayList<PmApp> pmApps, ButtonIcon askMeIcon) {
        try{
            if (MyPlaylist.Type.equals(Playlist.TYPE.MEDIA.get())) {
                String filename = getFileName();
                File fileForeignItem = getFile(context.getFilesDir() + StorageHelper.root + StorageHelper.Media + filename);
                if (fileForeignItem != null) {
                    IconBitmap = BitmapHelper.decodeSampledBitmapFromFile(fileForeignItem.getAbsolutePath(), buttonHeight, buttonHeight);
                }
                else{
                    // A missing media icon falls back by trigger type: 0 gets the home icon and
                    // any other value gets the playlist icon.
                    if(TriggerType == 0){
                        IconBitmap = BitmapHelper.decodeSampledBitmapFromResource(context.getResources(), R.drawable.homeicon, buttonHeight, buttonHeight);
                    }
                    else{
                        IconBitmap = BitmapHelper.decodeSampledBitmapFromResource(context.getResources(), R.drawable.playlisticon, buttonHeight, buttonHeight);
                    }
                }
            }
            else if (MyPlaylist.Type.equals(Playlist.TYPE.APP.get())) {
                // Only the first playlist item decides which app is used. An empty item list
                // throws here, and the catch below absorbs it.
                PlaylistItem item = MyPlaylist.PlaylistItems.get(0);
                if (item != null) {
                    PmApp app = findPmAppByID(item.getForeignItemID(), pmApps);
                    if (app != null) {
                        File userChoice = getFile(app.getButtonIconPath());
                        if (userChoice != null) {
                            IconBitmap = BitmapHelper.decodeSampledBitmapFromFile(userChoice.getAbsolutePath(), buttonHeight, buttonHeight);
                        }
                    }
                }
            }
            else if (MyPlaylist.Type.equals(Playlist.TYPE.ASKME.get())) {
                String filename = getFileName();
                File fileForeignItem = getFile(context.getFilesDir() + StorageHelper.root + StorageHelper.Media + filename);
                if (fileForeignItem != null) {
                    IconBitmap = BitmapHelper.decodeSampledBitmapFromFile(fileForeignItem.getAbsolutePath(), buttonHeight, buttonHeight);
                }
                else{
                    if(askMeIcon != null) {
                        IconBitmap = askMeIcon.bitmap;

                    }
                }
            }
        }catch (Exception ex){}
    }
    /**
     * Returns the first app whose packet ID equals packetID. It returns null for a null or empty
     * list, when nothing matches, or when the search throws.
     */
    private PmApp findPmAppByID(String packetID, ArrayList<PmApp> pmApps) {
        PmApp res = null;
        try {
            if (pmApps != null && pmApps.size() > 0) {
                res = pmApps.stream().filter(x -> x.getPacketID().equals(packetID)).findFirst().orElse(null);
            }
        } catch (Exception exc) {
            res = null;
        }
        return res;
    }
    public File getFile(String fullPath) {
        File fileForeignItem = null;
        try {
            File folder = new File(fullPath);
            if (folder.exists()) {
                fileForeignItem = new File(fullPath);
            }
        } catch (Exception exc) {
            fileForeignItem = null;
        }
        return fileForeignItem;
    }
    public String getFileName() {
        // The name is the icon hash repeated on both sides of an underscore: a hash "ab" gives
        // "ab_ab".
        return MyPlaylist.IconHash + "_" + MyPlaylist.IconHash;
    }

}
