/*
 * File and image utilities for synchronized content: deleting directory trees depth-first through
 * FileDeleter, creating folders, building local-server and encoded overlay URLs, matching overlays
 * by content name, and rewriting image files with an opacity given as 0–100. fitImageAndOpacity
 * also works out display dimensions that keep the source aspect ratio inside a requested box and
 * returns them as a width and a height. The only outside state read is
 * ProductMeService.bestServerAddress, used for the local-server paths.
 */
package application.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import application.fileUtils.FileDeleter;
import application.overlay.CntOverlay;
import application.services.ProductMeService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class SynchronizeHelper {

    /**
     * Deletes children before their directory and stops at the first child that fails, returning
     * false and leaving the remaining entries in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        return FileDeleter.deleteFile(dir);
    }


    /**
     * Same depth-first order as deleteDir, but it ignores results and removes each entry through
     * deleteFileWithParts.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }

        FileDeleter.deleteFileWithParts(fileOrDirectory);

    }


    /**
     * Check if directory to folder exists. Create if not
     *
     * @param folderName Folder Name
     * @param parent     Parent it is inside
     */
    public static void _dirChecker(String folderName, String parent) {
        File f = new File(parent + "/" + folderName);
        if (!f.isDirectory()) {
            // mkdirs also creates any missing parent directories.
            f.mkdirs();
        }

    }

    /**
     * Keeps the text from the first occurrence of start up to "?timeout=" and prefixes the server
     * ip and "/". Example: ".../media/a.png?timeout=5" with start "media" gives ip +
     * "/media/a.png". Both markers must be present, in that order, or substring throws.
     */
    public static String getLocalServerPath(String path, String encoded, String start) {
        String tempPath = ProductMeService.bestServerAddress.ip + "/";
        tempPath += path.substring(path.indexOf(start), path.indexOf("?timeout="));
        return tempPath;
    }

    /**
     * Derives the path in the same way as the overload above.
     */
    public static String getLocalServerPath(String path, String start) {
        String tempPath = ProductMeService.bestServerAddress.ip + "/";
        tempPath += path.substring(path.indexOf(start), path.indexOf("?timeout="));
        return tempPath;
    }

    public static String GetEncodedOverlayHtmlPathForLocalServer(String urlRequest) {
        try {

            URL url = new URL(urlRequest);
            String protocol = url.getProtocol();
            String hostname = url.getHost();
            // A URL without an explicit port gets its protocol's default port, such as 80 for
            // http, so the rebuilt URL always names a port.
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            String pathname = url.getPath();

            // getPath excludes the query and fragment, so both are dropped; this also strips one
            // leading and one trailing slash.
            pathname = pathname.replaceAll("(^/|/$)", "");

            // URLEncoder uses form encoding, so "+" is turned back into %20 and %2F back into "/"
            // to keep the path segments. An already-encoded %5C, which encoding turns into %255C,
            // is restored. Example: "my docs/a.html" becomes "my%20docs/a.html".
            return protocol + "://" + hostname + ":" + port + "/" + URLEncoder.encode(pathname, "UTF-8")
                    .replace("+", "%20")
                    .replace("%2F", "/")
                    .replace(" ", "%20")
                    .replace("%255C", "%5C");

        } catch (Exception ignored) {
        }

        // A URL that cannot be parsed is returned unchanged.
        return urlRequest;
    }

    /**
     * Check if cntOverlay is contained in list
     *
     * @return Return true if cntOverlay is contained in list, false if it is not
     */
    public static boolean itemContainedInList(CntOverlay cntOverlay, ArrayList<CntOverlay> list) {
        for (CntOverlay cntOverlayToCheck : list) {
            // Matches on ContentName equality alone; other fields are not compared.
            if (cntOverlayToCheck.ContentName.equals(cntOverlay.ContentName)) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<Integer> fitImageAndOpacity(String filePath, CntOverlay overlay, application.library.models.CntOverlay newOverlay) {
        Bitmap srcBitmap = null, bmOverlay = null;
        FileOutputStream out = null;

        try {

            int _imgWidth;
            int _imgHeight;
            String _opacity;

            // Each value comes from overlay when it is non-null, otherwise from newOverlay.
            if (overlay != null) {
                _imgWidth = overlay.imgWidth;
            } else {
                _imgWidth = newOverlay.imgWidth;
            }

            if (overlay != null) {
                _imgHeight = overlay.imgHeight;
            } else {
                _imgHeight = newOverlay.imgHeight;
            }

            if (overlay != null) {
                _opacity = overlay.Transparency;
            } else {
                _opacity = newOverlay.Transparency;
            }

            ArrayList<Integer> arrayList = new ArrayList<>();

            srcBitmap = BitmapFactory.decodeFile(filePath);
            double srcBitmapWidth = srcBitmap.getWidth();
            double srcBitmapHeight = srcBitmap.getHeight();

            // Fit the source aspect ratio into the requested box
            double tempHeight = (_imgWidth - srcBitmapWidth) / (srcBitmapWidth / srcBitmapHeight) + srcBitmapHeight;
            // tempHeight simplifies to boxWidth*srcH/srcW, the height when the image fills the box
            // width, and tempWidth is the mirror case. Example: a 200x100 source in a 400x300 box
            // gives tempHeight 200, which fits, so 400x200 is returned.
            double tempWidth = (_imgHeight - srcBitmapHeight) / (srcBitmapHeight / srcBitmapWidth) + srcBitmapWidth;
            if (tempHeight <= _imgHeight) {
                _imgHeight = (int) tempHeight;
            } else if (tempWidth <= _imgWidth) {
                _imgWidth = (int) tempWidth;
            } else {
                _imgWidth = 0;
                _imgHeight = 0;
            }

            // The output bitmap keeps the source size; the fitted dimensions are only returned,
            // and the pixels are not rescaled.
            bmOverlay = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmOverlay);
            Paint paint = new Paint();

            // Maps a 0–100 percentage to alpha 0–255 with truncation: "50" gives 127.5, which
            // becomes 127.
            double alplaTemp = (Double.parseDouble(_opacity) / 100) * 255;

            int alpha = (int) alplaTemp;
            paint.setAlpha(alpha);
            canvas.drawBitmap(srcBitmap, 0, 0, paint);

            // Overwrites the source file as PNG whatever its original format; PNG is lossless, so
            // the quality value 100 has no effect.
            out = new FileOutputStream(filePath);

            bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            srcBitmap.recycle();
            bmOverlay.recycle();

            arrayList.add(_imgWidth);
            arrayList.add(_imgHeight);

            // The list holds the width first and the height second; any failure returns null
            // instead.
            return arrayList;

        } catch (Exception ignored) {
        } finally {
            // Also runs on the failure path, closing the stream and releasing both bitmaps if an
            // exception cut the normal sequence short.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }

            if (srcBitmap != null) {
                srcBitmap.recycle();
            }

            if (bmOverlay != null) {
                bmOverlay.recycle();
            }
        }

        return null;
    }

    /*
     * Change image opacity
     * @param    path   The full path to the image file
     * @param    opacityStr     The opacity level to be set (range from 0 to 100)
     */
    public static void changeImageOpacity(String path, String opacityStr) {
        Bitmap sourceBitmap = null, bmOverlay = null;
        FileOutputStream out = null;

        try {

            // Applies the same alpha conversion and PNG overwrite as fitImageAndOpacity, without
            // any sizing.
            sourceBitmap = BitmapFactory.decodeFile(path);

            bmOverlay = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);
            Paint paint = new Paint();

            double alplaTemp = (Double.parseDouble(opacityStr) / 100) * 255;
            int alpha = (int) alplaTemp;
            paint.setAlpha(alpha);
            canvas.drawBitmap(sourceBitmap, 0, 0, paint);

            out = new FileOutputStream(path);
            bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.close();

            sourceBitmap.recycle();
            bmOverlay.recycle();

        } catch (Exception ignored) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }

            if (sourceBitmap != null) {
                sourceBitmap.recycle();
            }

            if (bmOverlay != null) {
                bmOverlay.recycle();
            }
        }
    }


    /**
     * Create list of html temp directories found directly inside the given directory
     *
     * @param list               directory to get temp directories from
     * @param directoryToContain List to store all html temp directories
     * @param onlyTempHtmlFiles  Check if directories are temp
     * @return List with the temp html directories
     */
    public static ArrayList<File> listAllHtmlTempFiles(File list, ArrayList<File> directoryToContain, boolean onlyTempHtmlFiles) {
        // When listFiles returns null, a new empty list is returned instead of the caller's.
        // Otherwise only direct subdirectories are appended to the caller's list, so repeated
        // calls accumulate entries in it.
        File[] files = list.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null && file.isDirectory()) {
                    // With the filter on, a directory is kept only if its name starts with
                    // "temp_".
                    if ((!onlyTempHtmlFiles || file.getName().startsWith("temp_"))) {
                        directoryToContain.add(file);
                    }
                }
            }
        } else {
            return new ArrayList<>();
        }

        return directoryToContain;
    }
}
