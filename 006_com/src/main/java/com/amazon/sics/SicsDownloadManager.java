/*
 * Makes remote images available as local files under the download cache directory and manages that
 * directory. fetchImage returns local identifiers unchanged, reuses a cached file when one exists,
 * and otherwise downloads into a temporary file, validates it and renames it into place. HTTP
 * clients come from a pool that starts empty, grows one client at a time, and is closed by
 * shutdown. deleteImage and removeAllExcept prune the cache by comparing identifiers' cache paths
 * with the directory's contents.
 */
package com.amazon.sics;

import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.amazon.sau.IObjectPool;
import com.amazon.sau.UnboundedObjectPool;
import com.amazon.sau.Utils;
import com.amazon.sau.logging.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * The SicsDownloadManager downloads images from remote URIs into a local download cache directory.
 * <p/>
 * A file that is still present in the download cache is not downloaded again.
 */
class SicsDownloadManager {
    /**
     * Suffix for a download in progress; the final name appears only after a successful rename.
     */
    private static final String DOWNLOADING_POSTFIX = ".sics_downloading";
    private static final String INTERNAL_TAG = Utils.getTag(SicsDownloadManager.class);
    private static final String SICS_NAME = "com.amazon.sics";
    private static final String SICS_VERSION = LibVersion.getInstance().toString();
    /**
     * User agent made of library name and version, device model, SDK level and brand, formatted
     * with Locale.US so that the number formatting does not follow the device locale.
     */
    private static final String UA_STRING = String.format(Locale.US, "%s/%s (%s; Android %d; %s)",
            SICS_NAME,
            SICS_VERSION,
            Build.MODEL,
            Build.VERSION.SDK_INT,
            Build.BRAND);
    private final Logger log;
    private final SicsInternalConfig config;
    private final Lock httpClientPoolLock;
    private final IObjectPool<AndroidHttpClient> httpClientPool;

    SicsDownloadManager(SicsInternalConfig config) {
        log = new Logger(INTERNAL_TAG, config.getName(), config.getLogLevel());
        this.config = config;
        httpClientPoolLock = new ReentrantLock(false);
        IObjectPool.IFactory<AndroidHttpClient> factory = new IObjectPool.IFactory<AndroidHttpClient>() {

            @Override
            public AndroidHttpClient create() {
                log.d("Creating new HTTP client: %s.", UA_STRING);
                return AndroidHttpClient.newInstance(UA_STRING);
            }

            @Override
            public AndroidHttpClient[] createArray(int size) {
                return new AndroidHttpClient[size];
            }

            @Override
            public void destroy(AndroidHttpClient httpClient) {
                log.d("Closing HTTP client: %s.", UA_STRING);
                httpClient.close();
            }
        };
        // Starts with no clients and grows one at a time, so a client is created only when a
        // download needs one.
        httpClientPool = new UnboundedObjectPool<AndroidHttpClient>(httpClientPoolLock,
                factory, 0, UnboundedObjectPool.GrowthMethod.PER_ITEM_GROWTH);
    }

    /**
     * Downloads the fileIdentifier specified
     *
     * @param fileId Identifier of the file to download
     * @return A new, updated IFileIdentifier
     * @throws IOException If anything goes wrong, appropriate IOException is thrown.
     */
    IFileIdentifier fetchImage(IFileIdentifier fileId) throws IOException {
        // Local identifiers need no download and are returned unchanged.
        if (!fileId.isLocal()) {
            IFileIdentifier ret = fileId;
            final File outFile = config.getDlCacheFile(fileId);
            // An existing cache file is reused without any network request; the result points at
            // its absolute path and keeps the original version.
            if (outFile.exists()) {
                ret = new FileIdentifier(outFile.getAbsolutePath(), fileId.getVersion());
            } else {
                if (!config.getDlCacheDir().isDirectory()) {
                    config.getDlCacheDir().mkdirs();
                }
                // Writing to a temporary name and renaming afterwards means a partly downloaded
                // file never appears under the cache name that later fetches check.
                final File outTempFile = new File(outFile.getAbsolutePath() + DOWNLOADING_POSTFIX);
                final HttpGet httpGet = new HttpGet(fileId.getFilename());
                // The client goes back to the pool in finally, whether the download succeeds or
                // throws.
                final AndroidHttpClient httpClient = httpClientPool.obtain();
                try {
                    final HttpResponse httpResponse = httpClient.execute(httpGet);
                    if (null == httpResponse) {
                        throw new IOException("AndroidHttpClient.execute returned null");
                    }
                    writeHttpResponseToFile(httpResponse, outTempFile, fileId.getFilename());
                    // The temporary file is renamed to the final cache name only after the
                    // response has been written and validated.
                    if (!outTempFile.renameTo(outFile)) {
                        throw new IOException("Couldn't rename temporary file to actual file");
                    }
                    ret = new FileIdentifier(outFile.getAbsolutePath(), fileId.getVersion());
                } catch (IOException e) {
                    // On any IOException both the temporary and the final file are removed, so a
                    // failed download leaves nothing that a later fetch would reuse.
                    if (outTempFile.exists()) {
                        outTempFile.delete();
                    }
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    throw e;
                } finally {
                    httpClientPool.release(httpClient);
                }
            }
            return ret;
        } else {
            return fileId;
        }
    }

    void writeHttpResponseToFile(HttpResponse httpResponse, File saveTo, String sourceUri) throws IOException {
        // Any status other than 200 fails before a file is created; for example a 404 is reported
        // with its code.
        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new IOException("HttpResponse returned status code: "
                    + httpResponse.getStatusLine().getStatusCode()
                    + ", instead of the expected: " + HttpStatus.SC_OK);
        }

        final HttpEntity httpEntity = httpResponse.getEntity();
        if (null == httpEntity) {
            throw new IOException("HttpResponse.getEntity() returned NULL");
        }

        OutputStream out = null;
        try {
            // The stream is closed and the entity consumed in finally, so the connection's content
            // is released even when writing fails.
            out = new BufferedOutputStream(new FileOutputStream(saveTo));
            httpEntity.writeTo(out);
        } finally {
            if (null != out) {
                out.close();
            }
            httpEntity.consumeContent();
        }

        // The downloaded bytes are checked only when the content type is missing or does not start
        // with "image". For example "image/png" skips the check, while "text/html" or no header
        // runs it.
        final boolean verifyAsImage = null == httpEntity.getContentType()
                || null == httpEntity.getContentType().getValue()
                || !httpEntity.getContentType().getValue().startsWith("image");

        // A file that fails the check stays at saveTo; fetchImage's catch then deletes it.
        if (verifyAsImage && !SicsUtils.isValidImageFile(saveTo)) {
            throw new IOException(String.format("File downloaded from %s is not an " +
                    "image or is an unsupported image type", sourceUri));
        }
    }

    /**
     * Disposes of any objects held by this SicsDownloadManager
     */
    void shutdown() {
        // Closes every pooled HTTP client through the factory's destroy.
        httpClientPool.destroy();
    }

    /**
     * Deletes the image specified
     *
     * @param fileId Identifies the file to be deleted
     */
    void deleteImage(IFileIdentifier fileId) throws IOException {
        // Only remote identifiers have a cache file, so local files are never deleted here.
        if (!fileId.isLocal()) {
            final File cachedFile = config.getDlCacheFile(fileId);
            if (cachedFile.exists()) {
                cachedFile.delete();
            }
        }
    }

    /**
     * Deletes all the files in the download cache directory except the ones specified
     *
     * @param fileIds List of files to keep
     */
    void removeAllExcept(Collection<IFileIdentifier> fileIds) throws IOException {
        // listFiles returns null when the directory is missing, and then nothing is removed.
        final File[] dlFiles = config.getDlCacheDir().listFiles();
        if (null != dlFiles) {
            final Set<File> filesToRemove = new HashSet<File>(dlFiles.length);
            for (File file : dlFiles) {
                filesToRemove.add(file);
            }
            for (IFileIdentifier fileId : fileIds) {
                File toKeep = config.getDlCacheFile(fileId);
                // Matching relies on File equality of path strings, so getDlCacheFile must build
                // the same path form as listFiles does; leftover temporary download files never
                // match and are deleted too.
                filesToRemove.remove(toKeep);
            }
            for (File file : filesToRemove) {
                file.delete();
            }
        }
    }
}
