/*
 * Downloads an HTTP resource to a local file, either over one connection or as 2 or 4 byte-range
 * part files fetched in parallel and then merged, resuming from partial data left on disk where
 * the server honours Range requests. downloadFile opens a first connection to learn the total
 * size, skips the work if a complete matching file exists, and then picks a path. The
 * single-threaded path appends to the output file at the offset the server confirms. The
 * multi-threaded path writes "<name>.partN.tmp" files, merges them through "<name>.merge", and
 * drops back to the single-threaded path when a server ignores ranges. Failures inside the helpers
 * surface as RuntimeExceptions, which downloadFile logs, reports to the callback and turns into a
 * false return.
 */
package application.helpers;

import android.os.StrictMode;
import android.util.Log;

import application.fileUtils.FileDeleter;
import application.synchronize.SynchronizeCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class DownloadManager {

    private static final String TAG = "DownloadManager1";

    /**
     * With the suffix below, part index 1 of "v.mp4" is named "v.mp4.part1.tmp".
     */
    public final static String CHUNK_PART_PREFIX = ".part";
    public final static String CHUNK_PART_SUFFIX = ".tmp";
    public final static String MERGE_SUFFIX = ".merge";
    /**
     * Attempts for the whole single-threaded transfer and for each chunk, with a one second pause
     * between attempts.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * Returns true when the file was already complete or the transfer finished. Any exception,
     * including those wrapped by the helpers, is logged and passed to callback, so callback must
     * be non-null, and false is returned.
     */
    public static boolean downloadFile(String fileURL, String savedFilePath, boolean deletePreviousFileIfExits, boolean isWhatsapp, boolean dontCheckHash, String fileHash, SynchronizeCallback callback, boolean enableMultithreadDownload) {
        HttpURLConnection httpConn = null;

        try {

            File outputFile = resolveMainFile(savedFilePath, isWhatsapp);
            // Removing the old file means openConnection sends no Range header below, so the
            // download starts from byte zero. With dontCheckHash the completeness check below can
            // never succeed either.
            if ((deletePreviousFileIfExits || dontCheckHash) && outputFile.exists()) {
                FileDeleter.deleteFileWithParts(outputFile);
            }

            // Allows network I/O on the calling thread, which on the Android main thread would
            // otherwise raise NetworkOnMainThreadException.
            final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Only the lowercase escape "%5c" is turned into a slash.
            URL url = new URL(fileURL.replace("%5c", "/"));

            // If a partial output file exists, this request asks for the bytes after its current
            // length, so the size comes from the Content-Range total rather than Content-Length.
            httpConn = openConnection(url, outputFile, null, null);
            long totalFileSize = getTotalFileSize(httpConn);

            // Also catches -1, which is reported when the server sends no length.
            if (totalFileSize <= 0)
                throw new IOException("Invalid file size  for file: " + outputFile);

            if (isFileDownloaded(outputFile, totalFileSize, dontCheckHash, fileHash))
                return true;

            // Files of 3 MB and more may be downloaded in parallel chunks
            if (totalFileSize >= 3 * 1024 * 1024 && enableMultithreadDownload) {
                // This path does not use httpConn; every chunk opens its own connection, and
                // httpConn is closed in the finally block.
                downloadMultiThreaded(outputFile, fileURL, totalFileSize);
            } else {
                // The single-threaded path reuses the open connection and closes any connection it
                // replaces.
                downloadSingleThreaded(httpConn, outputFile, url, totalFileSize);
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "File download failed for " + savedFilePath, e);
            callback.onSyncFailed("DownloadManager.downloadFile", fileURL, e);
            return false;
        } finally {
            closeConnection(httpConn);
        }
    }

    /**
     * With isWhatsapp only the name is kept, so "/a/b/c.mp4" becomes the relative file "c.mp4",
     * resolved against the process working directory.
     */
    private static File resolveMainFile(String savedFilePath, boolean isWhatsapp) {
        File file = new File(savedFilePath);
        return isWhatsapp ? new File(file.getName()) : file;
    }

    /**
     * For "bytes 100-999/1000" the total is 1000. A total of "*" makes parseLong throw, which
     * downloadFile catches. Without the header Content-Length is used, which is -1 when unknown.
     */
    private static long getTotalFileSize(HttpURLConnection connection) {
        String contentRange = connection.getHeaderField("content-range");
        return contentRange != null && contentRange.contains("/")
                ? Long.parseLong(contentRange.substring(contentRange.indexOf('/') + 1))
                : connection.getContentLengthLong();
    }

    /**
     * Counts as complete only when the length matches and either the hash matches or no hash is
     * expected. The file's hash is computed before the null test, and leftover part files are
     * deleted on success.
     */
    private static boolean isFileDownloaded(File outputFile, long totalSize, boolean dontCheckHash, String expectedHash) {
        if (outputFile.exists() && outputFile.length() == totalSize && !dontCheckHash
                && (PmHelper.getFileHash(outputFile).equals(expectedHash) || expectedHash == null)) {
            FileDeleter.deleteChunksOfVideo(outputFile);
            return true;
        }
        return false;
    }

    private static void downloadSingleThreaded(HttpURLConnection httpConn, File outputFile, URL url, long totalFileSize) {

        long downloadedFileSize = 0L;
        // For example, a 5 MB file gets a 64 KB buffer of 65,536 bytes.
        byte[] buffer = new byte[1024 * calculateBufferKB(totalFileSize)];
        int bytesRead;

        try {
            // Returns the byte offset the server resumed from, together with the connection, which
            // may have been replaced.
            ResumeResult requestResumeResult = handleResumeHeader(url,httpConn);
            downloadedFileSize = requestResumeResult.downloadedSize;
            httpConn = requestResumeResult.connection;

            downloadedFileSize = downloadedFileSize < 0 ? 0 : downloadedFileSize;
            String rangeHeader = httpConn.getHeaderField("content-range");
            // An existing file with a non-partial response would receive the full body written
            // over its old bytes, so the file is removed and a plain request is made.
            if (outputFile.exists() && rangeHeader == null) {
                // Server did not resume; start the file again from the beginning
                FileDeleter.deleteFileWithParts(outputFile);
                closeConnection(httpConn);
                httpConn = openConnection(url, null, null, null);
                downloadedFileSize = 0L;
            }

            for (int attempt = 1; attempt <= MAX_RETRIES; attempt++) {
                try (BufferedInputStream inputStream = new BufferedInputStream(httpConn.getInputStream());
                     RandomAccessFile raf = new RandomAccessFile(outputFile, "rw")) {

                    // Mode "rw" never truncates, so writing from offset zero is only correct
                    // because a stale file has been deleted beforehand.
                    raf.seek(downloadedFileSize);
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        raf.write(buffer, 0, bytesRead);
                        downloadedFileSize += bytesRead;
                    }

                    // Ends at end of stream; the result is not compared with totalFileSize here.
                    return;

                } catch (Exception e) {
                    closeConnection(httpConn);
                    if (attempt == MAX_RETRIES) throw e;
                    // The new request asks for bytes from the file's current length, which the
                    // loop continues at via downloadedFileSize.
                    httpConn = openConnection(url, outputFile, null, null);
                    if (httpConn.getHeaderField("content-range") == null) {
                        // Server did not resume; start the file again from the beginning
                        closeConnection(httpConn);
                        FileDeleter.deleteFileWithParts(outputFile);
                        httpConn = openConnection(url, null, null, null);
                        downloadedFileSize = 0L;
                    }
                    try {
                        // An interrupt during this pause is swallowed and the next attempt
                        // proceeds.
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "SingleThreaded download failed", e);
            // Wrapped so downloadFile's catch reports it and returns false.
            throw new RuntimeException(e);
        }finally {
            closeConnection(httpConn);
        }
    }

    /**
     * Carries both the resume offset and the connection, because handleResumeHeader may replace
     * the connection it was given.
     */
    private static class ResumeResult {
        final long downloadedSize;
        HttpURLConnection connection;

        ResumeResult(long downloadedSize, HttpURLConnection connection) {
            this.downloadedSize = downloadedSize;
            this.connection = connection;
        }
    }

    /**
     * For "bytes 500-999/1000", substring(6) drops "bytes " and the first "-" piece gives 500. A
     * start of "0" or a non-numeric start reopens without Range at offset 0. Without the header,
     * the connection is returned unchanged with offset 0. If reopening after an error fails, the
     * closed connection is returned.
     */
    private static ResumeResult handleResumeHeader(URL url, HttpURLConnection connection) {
        long downloadedSize = 0;
        try {
            String rangeHeader = connection.getHeaderField("content-range");
            if (rangeHeader != null) {
                String start = rangeHeader.substring(6).split("-")[0];
                if (PmHelper.isNumeric(start) && !start.equals("0")) {
                    downloadedSize = Long.parseLong(start);
                } else {
                    // Resume not supported, reconnect without range
                    closeConnection(connection);
                    connection = openConnection(url, null, null, null);
                }
            }
        }catch (Exception e){
            Log.e(TAG, "handleResumeHeader: make new connection error: "+e.getMessage());
            closeConnection(connection);
            try {
                connection = openConnection(url, null, null, null);
            } catch (Exception ignored) {
            }
        }
        return new ResumeResult(downloadedSize, connection);
    }

    private static void downloadMultiThreaded(File outputFile, String fileURL, long totalFileSize) {
        try {
            // A buffer of 64 KB or less means a size under 10 MB, so such files use 2 chunks and
            // larger ones use 4.
            int numChunks = (calculateBufferKB(totalFileSize) <= 64) ? 2 : 4;
            // Part files sit next to the output file. A bare name has no parent, and File then
            // resolves the parts relative to the working directory.
            File tempDir = outputFile.getParentFile();
            String tempFilename = outputFile.getName();
            URL url = new URL(fileURL.replace("%5c", "/"));

            List<DownloadChunk> chunks = createChunks(tempDir, tempFilename, totalFileSize, numChunks);
            // Every part survived complete from an earlier run, so only the merge is needed.
            if (allChunksAlreadyDone(chunks)) {
                mergeParts(outputFile, chunks);
                return;
            }

            List<Future<Boolean>> results = runChunkDownloads(url, chunks, calculateBufferKB(totalFileSize));
            // On fallback the file has already been fetched single-threaded, so false skips the
            // merge.
            boolean shouldMerge = checkOutcomeBeforeMerge(analyzeChunkResults(results), outputFile, url, totalFileSize);
            if (!shouldMerge) return;

            mergeParts(outputFile, chunks);

            if (outputFile.length() != totalFileSize)
                throw new IOException("Merged file size mismatch for file: " + outputFile + " . where totalSize: " + totalFileSize + " and outputFile.length: " + outputFile.length());

        } catch (Exception e) {
            Log.e(TAG, "MultiThreaded download failed", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * A start of -1 is the marker createChunks sets for a part already at its full size.
     */
    private static boolean allChunksAlreadyDone(List<DownloadChunk> chunks) {
        for (DownloadChunk chunk : chunks) {
            if (chunk.start != -1)
                return false;
        }
        return true;
    }

    /**
     * With 10,000,001 bytes and 4 chunks, chunkSize is 2,500,000. The ranges are 0-2,499,999
     * through 7,500,000-10,000,000, and the last range absorbs the remainder, giving 2,500,001
     * bytes.
     */
    private static List<DownloadChunk> createChunks(File tempDir, String tempFilename, long totalSize, int numChunks) {
        long chunkSize = totalSize / numChunks;
        List<DownloadChunk> chunks = new ArrayList<>();

        for (int i = 0; i < numChunks; i++) {
            long chunkStart = i * chunkSize;
            long chunkEnd = (i == numChunks - 1) ? totalSize - 1 : (i + 1) * chunkSize - 1;

            File partFile = getChunkFile(tempDir, tempFilename, i);
            long expectedChunkSize = chunkEnd - chunkStart + 1;
            long existingChunkSize = partFile.exists() ? partFile.length() : 0;

            if (existingChunkSize == expectedChunkSize) {
                // The -1 bounds tell downloadChunk to skip this part and tell mergeParts to skip
                // its size check.
                chunks.add(new DownloadChunk(-1, -1, partFile));
            } else if (existingChunkSize > expectedChunkSize) {
                // An oversized part cannot be trusted, so it is fetched again in full.
                partFile.delete();
                chunks.add(new DownloadChunk(chunkStart, chunkEnd, partFile));
            } else {
                if (existingChunkSize < 0) {
                    partFile.delete();
                    existingChunkSize = 0;
                }
                // A 1,000,000 byte part is cut to 995,904 bytes.
                if (existingChunkSize > 4096)// drop the last 4 KB of a partial chunk so its tail is downloaded again
                    try (RandomAccessFile raf = new RandomAccessFile(partFile, "rw")) {
                        raf.setLength(existingChunkSize - 4096);
                    } catch (FileNotFoundException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                // The chunk keeps its full range; downloadChunk derives the resume offset from the
                // part file length.
                chunks.add(new DownloadChunk(chunkStart, chunkEnd, partFile));
            }
        }
        return chunks;
    }

    private static List<Future<Boolean>> runChunkDownloads(URL url, List<DownloadChunk> chunks, int bufferKB) throws InterruptedException, IOException {
        // One thread per chunk; completed chunks return at once.
        ExecutorService executor = Executors.newFixedThreadPool(chunks.size());
        List<Future<Boolean>> results = new ArrayList<>();

        for (DownloadChunk chunk : chunks) {
            results.add(executor.submit(() -> downloadChunk(url, chunk, bufferKB)));
        }

        executor.shutdown();
        // After a wait of up to 60 minutes, shutdownNow interrupts the running chunks and the
        // timeout becomes an IOException. Otherwise all futures are finished, so get() later does
        // not block.
        if (!executor.awaitTermination(60, TimeUnit.MINUTES)) {
            executor.shutdownNow();
            throw new IOException("Chunk download timeout for url: " + url);
        }

        return results;
    }

    /**
     * Returns false after MAX_RETRIES failed attempts. The fallback exception is rethrown on the
     * first attempt without retrying, because its catch comes before the general one.
     */
    private static boolean downloadChunk(URL url, DownloadChunk chunk, int bufferKB) throws FallbackToSingleThreadException {
        if (chunk.start == -1)
            return true;

        long expectedChunkSize = (chunk.end - chunk.start) + 1;

        for (int attempt = 1; attempt <= MAX_RETRIES; attempt++) {
            HttpURLConnection connection = null;
            try {
                long downloadedChunkSize = chunk.partFile.exists() ? chunk.partFile.length() : 0;
                if (downloadedChunkSize > expectedChunkSize) {
                    Log.w(TAG, "Chunk too large. Resetting: " + chunk.partFile);
                    chunk.partFile.delete();
                    downloadedChunkSize = 0;
                }
                // A part holding 995,904 bytes of range 2,500,000-4,999,999 requests
                // "bytes=3495904-4999999".
                connection = openConnection(url, null, chunk.start + downloadedChunkSize, chunk.end);
                ensureServerSupportsRange(connection);
                try (BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                     RandomAccessFile raf = new RandomAccessFile(chunk.partFile, "rw")) {

                    raf.seek(downloadedChunkSize);
                    byte[] buffer = new byte[1024 * bufferKB];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        raf.write(buffer, 0, bytesRead);
                        downloadedChunkSize += bytesRead;
                    }

                    // A short stream counts as a failure, and the next attempt resumes from the
                    // new part length.
                    if (downloadedChunkSize != expectedChunkSize)
                        throw new IOException("Incomplete chunk for url: " + url + " , file: " + chunk.partFile);

                    // Flushes the part to storage before the merge reads it.
                    raf.getFD().sync();
                    return true;
                }
            } catch (FallbackToSingleThreadException e) {
                throw e;
            } catch (Exception e) {
                Log.e(TAG, "Attempt " + attempt + " failed: " + e);
                if (attempt == MAX_RETRIES) return false;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag that sleep cleared.
                    Thread.currentThread().interrupt();
                    return false;
                }
            } finally {
                closeConnection(connection);
            }
        }
        return false;
    }

    /**
     * Both a 206 status and a Content-Range header are required, because a 200 reply would write
     * the whole body into this single part.
     */
    private static void ensureServerSupportsRange(HttpURLConnection connection) throws FallbackToSingleThreadException, IOException {
        String contentRange = connection.getHeaderField("content-range");
        int responseCode = connection.getResponseCode();

        if (contentRange == null || responseCode != HttpURLConnection.HTTP_PARTIAL) {
            Log.w(TAG, "Server ignored Range. Triggering fallback.");
            throw new FallbackToSingleThreadException();
        }
    }

    /**
     * A checked exception, so it reaches analyzeChunkResults as the cause of an
     * ExecutionException.
     */
    private static class FallbackToSingleThreadException extends Exception {
        public FallbackToSingleThreadException() {
            super("Fallback to singleThreaded download requested");
        }
    }

    /**
     * Stops at the first fallback, since a full single-threaded download replaces every chunk. Any
     * other exception or a false result marks a normal failure.
     */
    private static DownloadOutcome analyzeChunkResults(List<Future<Boolean>> results) {
        DownloadOutcome outcome = new DownloadOutcome();
        for (Future<Boolean> result : results) {
            try {
                boolean success = result.get();
                if (!success) {
                    outcome.normalFailure = true;
                }
            } catch (ExecutionException e) {
                if (e.getCause() instanceof FallbackToSingleThreadException) {
                    outcome.fallback = true;
                    break;
                } else {
                    outcome.normalFailure = true;
                }
            } catch (Exception e) {
                outcome.normalFailure = true;
            }
        }
        return outcome;
    }

    private static boolean checkOutcomeBeforeMerge(DownloadOutcome outcome, File outputFile, URL url, long totalFileSize) throws Exception {
        if (outcome.fallback) {
            // After the delete no output file exists, so the new connection sends no Range and the
            // file is fetched from the start. downloadSingleThreaded closes that connection.
            FileDeleter.deleteFileWithParts(outputFile);
            downloadSingleThreaded(openConnection(url, outputFile, null, null), outputFile, url, totalFileSize);
            return false;
        }
        if (outcome.normalFailure) {
            throw new IOException("Chunk download failed for file: " + outputFile);
        }
        return true;
    }

    private static class DownloadOutcome {
        boolean fallback;
        boolean normalFailure;
    }

    /**
     * Checks every part, concatenates the parts in order into the merge file, then replaces the
     * output file with it. On any failure only the merge file is removed; the part files stay for
     * a later resume.
     */
    private static void mergeParts(File outputFile, List<DownloadChunk> chunks) {
        byte[] buffer = new byte[1024 * 64];
        File mergeFile = getMergeFile(outputFile);

        try {
            for (DownloadChunk chunk : chunks) {
                File partFile = chunk.partFile;
                long expectedChunkSize = chunk.end - chunk.start + 1;
                if (!partFile.exists()) {
                    throw new IOException("Missing chunk part: " + partFile.getName());
                }
                // Completed chunks carry -1 bounds, so their expected size is meaningless and only
                // their existence is checked.
                if (chunk.end != -1 && chunk.start != -1 && partFile.length() != expectedChunkSize) {
                    throw new IOException("Corrupted chunk part: " + partFile.getName() + " , expected: " + expectedChunkSize + " , actual: " + partFile.length());
                }
            }

            // Clears a merge file left by an earlier failed run, since the stream below overwrites
            // rather than appends.
            FileDeleter.deleteFile(mergeFile);

            try (FileOutputStream mergedOutput = new FileOutputStream(mergeFile, false)) {
                for (DownloadChunk chunk : chunks) {
                    try (FileInputStream input = new FileInputStream(chunk.partFile)) {
                        int bytesRead;
                        while ((bytesRead = input.read(buffer)) != -1) {
                            mergedOutput.write(buffer, 0, bytesRead);
                        }
                        mergedOutput.getFD().sync();
                    }
                }
            }

            // Removes the old output so the rename has no existing target.
            FileDeleter.deleteFile(outputFile);
            if (!mergeFile.renameTo(outputFile))
                throw new IOException("Failed to rename merge file for file: " + outputFile);

            // The part files are removed only after the merged file is in place.
            FileDeleter.deleteChunksOfVideo(outputFile);

        } catch (Exception e) {
            Log.e(TAG, "Merge error", e);
            FileDeleter.deleteFile(mergeFile); // cleanup failed merge
            throw new RuntimeException(e);
        }
    }

    /**
     * Inclusive byte range of the resource, or -1/-1 when the part file is already complete.
     */
    private static class DownloadChunk {
        final long start, end;
        final File partFile;

        DownloadChunk(long start, long end, File partFile) {
            this.start = start;
            this.end = end;
            this.partFile = partFile;
        }
    }

    public static File getChunkFile(File outputDir, String baseFileName, int index) {
        return new File(outputDir, baseFileName + CHUNK_PART_PREFIX + index + CHUNK_PART_SUFFIX);
    }

    /**
     * "/d/v.mp4" gives "/d/v.mp4.merge".
     */
    public static File getMergeFile(File outputFile) {
        return new File(outputFile.getAbsolutePath() + MERGE_SUFFIX);
    }

    /**
     * An explicit range takes priority. Otherwise an existing outputFile produces an open-ended
     * range from its length, and with neither the whole resource is requested. connect() sends the
     * request so headers can be read.
     */
    private static HttpURLConnection openConnection(URL url, File outputFile, Long rangeStart, Long rangeEnd) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        if (rangeStart != null && rangeEnd != null) {
            connection.setRequestProperty("Range", "bytes=" + rangeStart + "-" + rangeEnd);
        } else if (outputFile != null && outputFile.exists()) {
            connection.setAllowUserInteraction(true);
            connection.setRequestProperty("Range", "bytes=" + outputFile.length() + "-");
        }
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);

        connection.connect();
        return connection;
    }

    private static void closeConnection(HttpURLConnection connection) {
        // Null-safe, and disconnect errors are ignored so cleanup never throws.
        if (connection == null)
            return;
        try {
            connection.disconnect();
        } catch (Exception ignored) {
        }
    }

    /**
     * Under 512 KB gives 16, under 3 MB gives 32, under 10 MB gives 64, under 150 MB gives 128,
     * and anything larger gives 256 KB.
     */
    private static int calculateBufferKB(long totalSize) {
        return totalSize < 512 * 1024 ? 16 :
                totalSize < 3 * 1024 * 1024 ? 32 :
                        totalSize < 10 * 1024 * 1024 ? 64 :
                                totalSize < 150 * 1024 * 1024 ? 128 : 256;
    }
}
