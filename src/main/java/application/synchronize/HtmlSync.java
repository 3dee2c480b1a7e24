/*
 * Puts an HTML playlist item on disk as an unpacked folder: the zip is downloaded unless a copy
 * with the expected hash already exists, extracted into a temporary folder, renamed to the final
 * folder, and then deleted. An existing final folder counts as success without any hash check.
 * Failures return false, and exceptions are reported through the callback.
 */
package application.synchronize;

import application.helpers.DownloadManager;
import application.library.models.PlaylistItem;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class HtmlSync {

    public static boolean synchronize(PlaylistItem item, SynchronizeCallback callback) {
        try {
            if (htmlFolderExists(item.getHtmlFolderPath())) {
                return true;
            }

            boolean success = false;

            if (!FilesSync.mustDownload(item.getFilePath(), item.Hash)) {
                success = true;
            } else {
                success = DownloadManager.downloadFile(item.Path, item.getFilePath(), false, false, false, item.Hash, callback, true);
            }

            if (success) {
                success = extractFolder(item.getFilePath(), item.getTempHtmlFolderPath(), callback);
            }

            if (success) {
                File source = new File(item.getTempHtmlFolderPath());
                File destination = new File(item.getHtmlFolderPath());
                // Renaming makes the finished folder appear in one step; if it fails, the
                // IOException is caught below and the zip is left in place.
                if (!source.renameTo(destination)) {
                    throw new java.io.IOException("Could not move HTML folder to " + destination.getPath());
                }

                FilesSync.deleteFile(item.getFilePath());
                return true;
            }

        } catch (Exception e) {
            callback.onSyncFailed("HtmlSync.synchronize", null, e);
        }

        return false;
    }

    private static boolean htmlFolderExists(String path) {
        File folder = new File(path);

        return folder.exists() && folder.isDirectory();
    }

    private static boolean extractFolder(String folderPath, String localPath, SynchronizeCallback callback) {
        try {
            ZipFile zipFile = new ZipFile(folderPath);
            File base = new File(localPath).getCanonicalFile();
            // Every entry is checked before anything is extracted, so one entry that resolves
            // outside the target folder stops the whole extraction.
            for (Object header : zipFile.getFileHeaders()) {
                String entryName = ((FileHeader) header).getFileName();
                if (!isInsideFolder(base, entryName)) {
                    throw new java.io.IOException("Zip entry outside target folder: " + entryName);
                }
            }
            zipFile.extractAll(localPath);
            return true;
        } catch (Exception e) {
            callback.onSyncFailed("HtmlSync.folderExists", folderPath, e);
            return false;
        }
    }

    private static boolean isInsideFolder(File base, String entryName) throws java.io.IOException {
        String basePath = base.getPath();
        String targetPath = new File(base, entryName).getCanonicalPath();
        // The base path gets a trailing separator before the prefix test, so a sibling such as
        // /data/html2 is not taken as inside /data/html.
        return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }
}
