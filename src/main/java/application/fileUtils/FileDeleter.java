/*
 * Deletes a file together with the merge file that DownloadManager derives from it and any chunk
 * files beside it. A file that no longer exists counts as successfully deleted.
 */
package application.fileUtils;

import application.helpers.DownloadManager;

import java.io.File;

public class FileDeleter {

    public static boolean deleteFile(File file) {
        if (file.exists()) {
            return file.delete();
        } else {
            return true;
        }
    }

    /**
     * Only the main file's result is returned. Failures to delete the merge file or the chunks are
     * ignored.
     */
    public static boolean deleteFileWithParts(File file) {
        boolean mainFileDeleted = deleteFile(file);
        File mergedFile = DownloadManager.getMergeFile(file);
        deleteFile(mergedFile);

        deleteChunksOfVideo(file);

        return mainFileDeleted;
    }

    public static void deleteChunksOfVideo(File file) {
        String baseName = file.getName();

        File rootFile = file.getParentFile();
        // Chunks are sibling files whose names start with the base name, contain ".part" and end
        // in ".tmp"; for example, "clip.mp4.part3.tmp" belongs to "clip.mp4". listFiles returns
        // null if the folder cannot be listed, which the check below handles.
        File[] chunks = rootFile.listFiles((dir, name) -> {
            return name.startsWith(baseName) && name.contains(".part") && name.endsWith(".tmp");
        });


        if (chunks != null && chunks.length >= 1) {

            for (File f : chunks) {
                deleteFile(f);
            }
        }
    }
}
