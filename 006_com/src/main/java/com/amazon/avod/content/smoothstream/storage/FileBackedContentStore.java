/*
 * Stores and reads smooth-streaming manifests, media fragments and per-stream stats files as files
 * under one root directory per session type, with DiskStorage doing the byte I/O. initialize
 * builds the map of roots on the executor, wipes the streaming area, writes .nomedia markers and
 * then opens a latch. Every lock helper waits on that latch before it reads the map. Each path is
 * built from the root, content id, optional audio track and encode id, then stream index, chunk
 * index and bitrate. Path-keyed read/write locks serialize access: a content-level lock is always
 * taken first, and fragment operations then add a lock on the chunk's directory.
 */
package com.amazon.avod.content.smoothstream.storage;

import android.content.Context;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.fileio.RetriableFile;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.storage.DiskStorage;
import com.amazon.avod.media.framework.storage.FileLockManager;
import com.amazon.avod.media.framework.storage.InMemoryMountedFolder;
import com.amazon.avod.media.framework.storage.StorageFullException;
import com.amazon.avod.media.framework.storage.StorageIOException;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Singleton;

/**
 * A {@link SmoothStreamingContentStore} implementation backed up by the File System.
 * FileBackedContentStore is thread safe.
 */
@Singleton
public class FileBackedContentStore implements SmoothStreamingContentStore, MediaComponent {

    /**
     * Every file this store writes (manifest, stats and fragments) ends in this extension, and the
     * bitrate pattern used by getBestQualityAvailable is built from it as well.
     */
    private static final String FILE_EXTENSION = ".atv";
    private static final String FRAGMENT_FILE_EXTENSION = FILE_EXTENSION;
    /**
     * Fixed manifest name; one manifest per encode, placed directly in the content directory.
     */
    private static final String MANIFEST_FILE_NAME = "manif" + FILE_EXTENSION;
    /**
     * Fixed stats name; one per stream index, placed in the stream directory beside the chunk
     * directories, so chunk listings never include it.
     */
    private static final String STATS_FILE_NAME = "stats" + FILE_EXTENSION;
    /**
     * Empty marker file written into the shared, files and global shared directories when
     * mDisableMediaScanner is true.
     */
    private static final String NOMEDIA_FILE_NAME = ".nomedia";
    
    /**
     * Does the reads, writes, listings and deletes for every path built here; its
     * StorageIOException and StorageFullException are rethrown as ContentException with DISK_ERROR
     * or DISK_FULL.
     */
    private final DiskStorage mDiskStorage;

    
    /**
     * Hands out read and write locks keyed by path string, so two operations exclude each other
     * only when they build exactly the same key string.
     */
    private final FileLockManager mLockManager;

    /**
     * Runs the initialize task, so initialize returns before the directories are ready.
     */
    private final ExecutorService mExecutor;
    
    /**
     * Root directory per ContentSessionType, assigned once by the initialize task before the latch
     * opens; other threads read it only after waitForInitialization, which gives the
     * happens-before edge of CountDownLatch.
     */
    private ImmutableMap<ContentSessionType, String> mPathMap;
    private final boolean mDisableMediaScanner;
    /**
     * Count of one, opened at the end of the initialize task; until then every lock helper and
     * deleteAllContent blocks.
     */
    private final CountDownLatch mInitializationLatch;
    //This is needed to provide root path of the app in a write enabled directory.
    private final FileSystem mFileSystem;
    /**
     * Read only during initialize, to decide whether to mount the in-memory folder and with what
     * size in MB.
     */
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    /**
     * Mounted over the STREAMING root when the in-memory drive is enabled, and unmounted in
     * finalize.
     */
    private final InMemoryMountedFolder mMountedFolder;
    
    /**
     * Create a new {@link FileBackedContentStore}.
     */
    public FileBackedContentStore(final Context context,
                                  final FileSystem fileSystem,
                                  final ExecutorService executorService) {
        // Production wiring: media-scanner markers enabled, a new lock manager and disk storage, a
        // latch of count one and the shared playback config.
        this(fileSystem,
                executorService,
                new FileLockManager(),
                new DiskStorage(),
                true,
                new CountDownLatch(1),
                SmoothStreamingPlaybackConfig.INSTANCE,
                new InMemoryMountedFolder(context));
    }

    /**
     * Lets tests inject collaborators and a latch they control; nothing starts here, so initialize
     * must still be called before any store operation can proceed.
     */
    @VisibleForTesting
    FileBackedContentStore(final FileSystem fileSystem,
                           final ExecutorService executor,
                           final FileLockManager lockManager,
                           final DiskStorage diskStorage,
                           final boolean disableMediaScanner,
                           final CountDownLatch initializationLatch,
                           final SmoothStreamingPlaybackConfig playbackConfig,
                           final InMemoryMountedFolder mountedFolder) {
        mLockManager = lockManager;
        mExecutor = executor;
        mDiskStorage = diskStorage;
        mDisableMediaScanner = disableMediaScanner;
        mInitializationLatch = initializationLatch;
        mFileSystem = fileSystem;
        mPlaybackConfig = playbackConfig;
        mMountedFolder = mountedFolder;
    }

    @Override
    public void initialize() {
        // The whole setup runs asynchronously; callers learn that it finished only through the
        // latch.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ImmutableMap.Builder<ContentSessionType, String> pathMapBuilder = ImmutableMap.builder();
                for (final ContentSessionType contentStoreType : ContentSessionType.values()) {
                    // Each session type gets its own root, e.g. STREAMING resolves to the files
                    // dir followed by STREAMING's data partition.
                    final String contentStorePath = getContentStorePath(contentStoreType, mFileSystem);
                    pathMapBuilder.put(contentStoreType, contentStorePath);
                }
                
                // The mount uses the same STREAMING path put in the map, so streaming files land
                // in the in-memory folder when it is enabled.
                if (mPlaybackConfig.isInMemoryDriveEnabled()) {
                    mMountedFolder.mount(getContentStorePath(ContentSessionType.STREAMING, mFileSystem),
                            mPlaybackConfig.getInMemoryDriveSizeInMb());
                }

                // Published before internalDeleteAllContent because that method reads mPathMap; it
                // is called directly rather than through deleteAllContent, which would wait on a
                // latch that this same task only opens later.
                mPathMap = pathMapBuilder.build();

                // Delete all content from the streaming cache
                internalDeleteAllContent(ContentSessionType.STREAMING);

                // Markers go into the three base directories, not into the per-partition roots
                // below them.
                if (mDisableMediaScanner) {
                    disableAndroidScannerForMedia(mFileSystem.getSharedFileDir().getAbsolutePath());
                    disableAndroidScannerForMedia(mFileSystem.getFilesDir().getAbsolutePath());
                    disableAndroidScannerForMedia(mFileSystem.getGlobalSharedFileDir().getAbsolutePath());
                }
                // Opened last, so no caller can start reading or writing while the streaming area
                // is still being wiped.
                mInitializationLatch.countDown();
            }
        });
    }

    /**
     * Unmounts the in-memory folder when the store is collected; any exception is ignored so
     * super.finalize still runs.
     */
    @Override
    protected void  finalize() throws Throwable{
        try {
            mMountedFolder.unmount();
        } catch (final Exception e) {
            //do nothing
        } finally {
            super.finalize();
        }
    }

    /**
     * Get the root path for the {@link SmoothStreamingContentStore} that will be used by smoothstreaming
     * @return content store root path
     */
    private String getContentStorePath(final ContentSessionType sessionType, final FileSystem fileSystem) {
        // Chooses the base directory by session type and appends the type's data partition, giving
        // <base>/<partition>; DOWNLOAD and PROGRESSIVE_PLAYBACK both use the shared dir.
        String basePath;
        switch (sessionType) {
            case CONTENT_CACHE:
                basePath = fileSystem.getGlobalSharedFileDir().getAbsolutePath();
                break;
            case STREAMING:
                basePath = fileSystem.getFilesDir().getAbsolutePath();
                break;
            case DOWNLOAD:
                basePath = fileSystem.getSharedFileDir().getAbsolutePath();
                break;
            // DOWNLOAD and PROGRESSIVE_PLAYBACK share one base directory and one data partition,
            // so playback of a download reads the fragments the download stored.
            case PROGRESSIVE_PLAYBACK:
                basePath = fileSystem.getSharedFileDir().getAbsolutePath();
                break;
            default:
                // An unknown type is logged and falls back to the private files dir, the same base
                // as STREAMING, instead of failing.
                DLog.errorf("Unexpected ContentSessionType %s, returning generalRootPath", sessionType);
                basePath = fileSystem.getFilesDir().getAbsolutePath();
        }
        
        // internalDeleteAllContent later removes every child of exactly this directory, so the
        // partition segment decides what one delete-all covers.
        return basePath + File.separator + sessionType.getDataPartition();
    }

    /**
     * Adds a .nomedia file to disable the media scanner in the provided directory.
     *
     * @param contentStorePath root dir
     */
    private void disableAndroidScannerForMedia(final String contentStorePath) {
        // Checking existence first means repeated initializations neither fail nor rewrite the
        // marker.
        final File noMediaFile = new RetriableFile(contentStorePath + File.separator + NOMEDIA_FILE_NAME);
        if (!noMediaFile.exists()) {
            try {
                // The parent is created first because createNewFile cannot create a file in a
                // missing directory.
                if (!noMediaFile.getParentFile().exists()) {
                    //note that noMediaFile.getParent() can also not exist in some cases
                    noMediaFile.getParentFile().mkdirs();
                }
                noMediaFile.createNewFile();
            } catch (IOException e) {
                // A failure is only logged; initialization continues and the latch still opens.
                DLog.warnf("Disabling android media scanner failed with exception %s (this is unexpected but non-fatal)", e);
            }
        }
    }

    /*
     * Interior helpers for composing the file paths.
     */

    private void appendContentPath(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final StringBuilder pathBuilder) {
        // Common prefix of every path: root/uniqueId, then the audio track if present, then the
        // encode id if non-null, e.g. R/c1/en/e2. Passing null for encodeId stops at the track
        // level, which is how lock keys and releaseContent cover every encode of a content.
        pathBuilder.append(mPathMap.get(sessionType));
        pathBuilder.append(File.separator);
        pathBuilder.append(content.getUniqueIdentifier());
        final Optional<String> audioTrackId = content.getAudioTrackId();
        if (audioTrackId.isPresent()) {
            pathBuilder.append(File.separator);
            pathBuilder.append(audioTrackId.get());
        }
        if (encodeId != null) {
            pathBuilder.append(File.separator);
            pathBuilder.append(encodeId);
        }
    }

    /**
     * The stream index becomes a directory level, e.g. "/2" for stream 2.
     */
    private void appendStreamPath(final SmoothStreamingStreamIndex streamIndex, final StringBuilder pathBuilder) {
        pathBuilder.append(File.separator);
        pathBuilder.append(streamIndex.getIndex());
    }

    /**
     * The chunk index becomes a directory below the stream, so all bitrates of one chunk share a
     * single directory.
     */
    private void appendChunkPath(final SmoothStreamingURI ssu, final StringBuilder pathBuilder) {
        pathBuilder.append(File.separator);
        pathBuilder.append(ssu.getChunkIndex());
    }

    /**
     * Called with a null encodeId for content-level lock keys and for releaseContent, so the
     * result spans all encodes.
     */
    private String buildContentPath(final ContentSessionType sessionType,  final PlayableContent content, final String encodeId) {
        final StringBuilder contentPathBuilder = new StringBuilder();
        appendContentPath(sessionType, content, encodeId, contentPathBuilder);
        return contentPathBuilder.toString();
    }

    /**
     * <content>/manif.atv, one per encode id.
     */
    private String buildManifestPath(final ContentSessionType sessionType, final PlayableContent content, final String encodeId) {
        final StringBuilder manifestPathBuilder = new StringBuilder();
        appendContentPath(sessionType, content, encodeId, manifestPathBuilder);
        manifestPathBuilder.append(File.separator).append(MANIFEST_FILE_NAME);
        return manifestPathBuilder.toString();
    }

    /**
     * <content>/<stream>/<chunk>: the directory holding one chunk at every stored bitrate; it is
     * also the key of the fragment-level lock and what deleteFragmentAtAllQualities removes.
     */
    private String buildFragmentDirectoryPath(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingURI ssu) {
        final StringBuilder fragmentPathBuilder = new StringBuilder();
        appendContentPath(sessionType, content, encodeId, fragmentPathBuilder);
        appendStreamPath(ssu.getStream(), fragmentPathBuilder);
        appendChunkPath(ssu, fragmentPathBuilder);
        return fragmentPathBuilder.toString();
    }

    /**
     * Example: stream 2, chunk 45, bitrate 1500000 gives <content>/2/45/1500000.atv;
     * getBestQualityAvailable reads the bitrate back out of this file name.
     */
    private String buildFragmentPath(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingURI ssu) {
        final StringBuilder fragmentPathBuilder = new StringBuilder();
        appendContentPath(sessionType, content, encodeId, fragmentPathBuilder);
        appendStreamPath(ssu.getStream(), fragmentPathBuilder);
        appendChunkPath(ssu, fragmentPathBuilder);
        fragmentPathBuilder.append(File.separator);
        fragmentPathBuilder.append(ssu.getQualityLevel().getBitrate());
        fragmentPathBuilder.append(FRAGMENT_FILE_EXTENSION);
        return fragmentPathBuilder.toString();
    }

    /**
     * <content>/<stream>/stats.atv, at stream level rather than inside a chunk directory.
     */
    private String buildStatsFilePath(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingStreamIndex streamIndex) {
        final StringBuilder statsFilePathBuilder = new StringBuilder();
        appendContentPath(sessionType, content, encodeId, statsFilePathBuilder);
        appendStreamPath(streamIndex, statsFilePathBuilder);
        statsFilePathBuilder.append(File.separator).append(STATS_FILE_NAME);
        return statsFilePathBuilder.toString();
    }

    /*
     * Content Storage Implementation
     */

    @Override
    public boolean isManifestAvailable(final ContentSessionType sessionType, final PlayableContent content, final String encodeId) {
        // Only the content-level read lock is needed because the manifest is not inside any chunk
        // directory.
        final Lock fileSystemReadLock = acquireReadLock(sessionType, content);
        try {
            return mDiskStorage.contains(buildManifestPath(sessionType, content, encodeId));
        } finally {
            fileSystemReadLock.unlock();
        }
    }

    @Override
    public byte[] loadManifest(final ContentSessionType sessionType, final PlayableContent content, final String encodeId) throws ContentException {
        final Lock fileSystemReadLock = acquireReadLock(sessionType, content);

        try {
            // A read failure becomes DISK_ERROR; the read lock is still released in finally.
            return mDiskStorage.getByteArray(buildManifestPath(sessionType, content, encodeId));
        } catch (final StorageIOException e) {
            throw new ContentException(ContentError.DISK_ERROR, e.getMessage(), e);
        } finally {
            fileSystemReadLock.unlock();
        }
    }

    @Override
    public void storeManifest(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final byte[] manifest, final int len) throws ContentException {
        // Takes the content-level write lock, so no fragment, stats or manifest access to that
        // content runs while the manifest is written.
        final Lock fileSystemWriteLock = acquireWriteLock(sessionType, content);

        try {
            // len is passed on so only the first len bytes of manifest are meant to be stored; a
            // full disk is reported as DISK_FULL so callers can tell it apart from an I/O error.
            mDiskStorage.put(buildManifestPath(sessionType, content, encodeId), manifest, len);
        } catch (final StorageIOException e) {
            throw new ContentException(ContentException.ContentError.DISK_ERROR, e.getMessage(), e);
        } catch (final StorageFullException e) {
            throw new ContentException(ContentError.DISK_FULL, e.getMessage(), e);
        } finally {
            // Ensure the file system lock is always released
            fileSystemWriteLock.unlock();
        }
    }

    @Override
    public boolean isFragmentAvailable(final ContentSessionContext contentSessionContext, final SmoothStreamingURI ssu) {
        // The context form unpacks session type, content and encode id from the context; the
        // package-private overloads below take them directly.
        return isFragmentAvailable(contentSessionContext.getSessionType(), contentSessionContext.getContent(), contentSessionContext.getContentUrl().getEncodeId(), ssu);
    }
    
    boolean isFragmentAvailable(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingURI ssu) {
        final Lock fileSystemReadLock = acquireReadLock(sessionType, content);
        // Every fragment operation here takes the content lock before the chunk-directory lock and
        // releases them in reverse order.
        final Lock fileSystemSubReadLock = acquireFragmentReadLock(sessionType, content, encodeId, ssu);
        try {
            // True only for the exact bitrate in ssu, since the file name includes that bitrate.
            return mDiskStorage.contains(buildFragmentPath(sessionType, content, encodeId, ssu));
        } finally {
            fileSystemSubReadLock.unlock();
            fileSystemReadLock.unlock();
        }
    }

    @Override
    public boolean isAnyFragmentAvailable(final ContentSessionContext contentSessionContext, final SmoothStreamingURI ssu) {
        return isAnyFragmentAvailable(contentSessionContext.getSessionType(), contentSessionContext.getContent(), contentSessionContext.getContentUrl().getEncodeId(), ssu);
    }

    boolean isAnyFragmentAvailable(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingURI ssu) {
        final Lock fileSystemReadLock = acquireReadLock(sessionType, content);
        final Lock fileSystemSubReadLock = acquireFragmentReadLock(sessionType, content, encodeId, ssu);
        try {
            // True if the chunk directory holds a file at any bitrate.
            return !mDiskStorage.getChildrenOf(buildFragmentDirectoryPath(sessionType, content, encodeId, ssu)).isEmpty();
        } finally {
            fileSystemSubReadLock.unlock();
            fileSystemReadLock.unlock();
        }
    }

    @Override
    public SmoothStreamingURI getBestQualityAvailable(final ContentSessionContext contentSessionContext, final SmoothStreamingURI ssu) throws ContentException {
        return getBestQualityAvailable(contentSessionContext.getSessionType(), contentSessionContext.getContent(), contentSessionContext.getContentUrl().getEncodeId(), ssu);
    }
    
    /**
     * Lists the chunk directory, takes the highest bitrate parsed from the file names, and returns
     * ssuWithLowerQuality redirected to the stream's quality level at or below that bitrate.
     */
    SmoothStreamingURI getBestQualityAvailable(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingURI ssuWithLowerQuality) throws ContentException {
        final Lock fileSystemReadLock = acquireReadLock(sessionType, content);
        final Lock fileSystemSubReadLock = acquireFragmentReadLock(sessionType, content, encodeId, ssuWithLowerQuality);
        try {
            final List<File> fragmentFiles = mDiskStorage.getChildrenOf(buildFragmentDirectoryPath(sessionType, content, encodeId, ssuWithLowerQuality));
            // Zero doubles as "nothing found", so a directory with no parsable fragment name ends
            // in an exception below.
            int maxAvailableBR = 0;
            for (final File fragmentFile : fragmentFiles) {
                final String fragmentPath = fragmentFile.getAbsolutePath();
                // The pattern reads (\d+)\.atv$, the extension with its dot escaped and anchored
                // at the end, so only the digits right before the final .atv are taken, e.g.
                // ".../3/12/2000000.atv" gives "2000000".
                final Matcher matcher = BITRATE_REGEX.matcher(fragmentPath);
                if (matcher.find()) {
                    final String bitRate = matcher.group(1);
                    // Example: files 350000.atv and 2000000.atv leave maxAvailableBR at 2000000.
                    maxAvailableBR = Math.max(Integer.parseInt(bitRate), maxAvailableBR);
                }
                else {
                    //Ideally, we should not reach here. This is just defensive code.
                    DLog.warn("A file was returned that was not a fragment.");
                }
            }

            if (maxAvailableBR == 0) {
                // Reached when the directory is empty or missing from the listing, or when no file
                // name matched.
                throw new ContentException("No available bitrates.");
            }

            // The stream picks its quality level not above maxAvailableBR, and the request is
            // rebuilt at that level for the same stream and chunk.
            final SmoothStreamingQualityLevel existingQualityLevel = ssuWithLowerQuality.getStream().getQualityLevelLessThanEqual(maxAvailableBR);
            return ssuWithLowerQuality.getSmoothStreamingUriForQuality(existingQualityLevel);
        } finally {
            // Ensure the file system lock is always released
            fileSystemSubReadLock.unlock();
            fileSystemReadLock.unlock();
        }
    }


    @Override
    public int getFragmentSize(final ContentSessionContext contentSessionContext, final SmoothStreamingURI fragmentRequest) {
        return getFragmentSize(contentSessionContext.getSessionType(), contentSessionContext.getContent(), contentSessionContext.getContentUrl().getEncodeId(), fragmentRequest);
    }
    
    /**
     * Locks like the other fragment methods and returns the stored fragment's size.
     */
    int getFragmentSize(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingURI fragmentRequest) {
        final Lock fileSystemReadLock = acquireReadLock(sessionType, content);
        final Lock fileSystemSubReadLock = acquireFragmentReadLock(sessionType, content, encodeId, fragmentRequest);
        try {
            return mDiskStorage.getSizeOf(buildFragmentPath(sessionType, content, encodeId, fragmentRequest));
        } catch (final StorageIOException e) {
            // An unreadable or missing fragment reports size 0 instead of throwing; loadFragment
            // relies on this for its capacity reservation.
            return 0;
        } finally {
            // Ensure the file system lock is always released
            fileSystemSubReadLock.unlock();
            fileSystemReadLock.unlock();
        }
    }

    @Override
    public int loadFragment(final ContentSessionContext contentSessionContext, final SmoothStreamingURI fragmentRequest, final GrowableBuffer output) throws ContentException {
        return loadFragment(contentSessionContext.getSessionType(), contentSessionContext.getContent(), contentSessionContext.getContentUrl().getEncodeId(), fragmentRequest, output);
    }
    
    int loadFragment(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingURI fragmentRequest, final GrowableBuffer output) throws ContentException {
        final Lock fileSystemReadLock = acquireReadLock(sessionType, content);
        final Lock fileSystemSubReadLock = acquireFragmentReadLock(sessionType, content, encodeId, fragmentRequest);
        // getFragmentSize takes the same two read locks again while this method holds them, so the
        // lock manager's read locks must allow a holder to take them again.
        try {
            //reserve memory to copy to
            output.ensureCapacity(getFragmentSize(sessionType, content, encodeId, fragmentRequest));
            
            //and load
            return mDiskStorage.loadToBuffer(buildFragmentPath(sessionType, content, encodeId, fragmentRequest), output);
        } catch (final StorageIOException e) {
            // A failure while loading becomes DISK_ERROR.
            throw new ContentException(ContentError.DISK_ERROR, e.getMessage(), e);
        } finally {
            // Ensure the file system lock is always released
            fileSystemSubReadLock.unlock();
            fileSystemReadLock.unlock();
        }
    }

    @Override
    public void storeFragment(final ContentSessionContext contentSessionContext, final SmoothStreamingURI fragmentRequest, final byte[] fragmentBytes, final int offset, final int fragmentLen) throws ContentException {
        storeFragment(contentSessionContext.getSessionType(), contentSessionContext.getContent(), contentSessionContext.getContentUrl().getEncodeId(), fragmentRequest, fragmentBytes, offset, fragmentLen);
    }
    
    void storeFragment(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingURI fragmentRequest, final byte[] fragmentBytes, final int offset, final int fragmentLen) throws ContentException {
        // A copy is made only for a non-zero offset, e.g. offset 16 and length 100 copy bytes 16
        // to 115 into a new array. With offset 0 the caller's array is passed as is and
        // fragmentLen tells put how many bytes to take, so that array may be longer than the
        // fragment.
        final byte[] bytes = offset == 0 ? fragmentBytes : Arrays.copyOfRange(fragmentBytes, offset, offset + fragmentLen);
        // A content read lock plus a chunk write lock lets different chunks of one content be
        // stored in parallel, while readers of this chunk and holders of the content write lock
        // (manifest, stats, release) are excluded.
        final Lock fileSystemReadLock = acquireReadLock(sessionType, content);
        final Lock fileSystemSubWriteLock = acquireFragmentWriteLock(sessionType, content, encodeId, fragmentRequest);

        try {
            mDiskStorage.put(buildFragmentPath(sessionType, content, encodeId, fragmentRequest), bytes, fragmentLen);
        } catch (final StorageIOException e) {
            throw new ContentException(ContentException.ContentError.DISK_ERROR, e.getMessage(), e);
        } catch (final StorageFullException e) {
            throw new ContentException(ContentError.DISK_FULL, e.getMessage(), e);
        } finally {
            // Ensure the file system lock is always released
            fileSystemSubWriteLock.unlock();
            fileSystemReadLock.unlock();
        }
    }

    @Override
    public void deleteErroredFragment(final ContentSessionContext contentSessionContext, final SmoothStreamingURI fragmentRequest) {
        deleteFragmentAtAllQualities(contentSessionContext.getSessionType(), contentSessionContext.getContent(), contentSessionContext.getContentUrl().getEncodeId(), fragmentRequest);
    }
    
    @Override
    public void releaseFragment(final ContentSessionContext contentSessionContext, final SmoothStreamingURI fragmentRequest) {
        deleteFragmentAtAllQualities(contentSessionContext.getSessionType(), contentSessionContext.getContent(), contentSessionContext.getContentUrl().getEncodeId(), fragmentRequest);
    }
    
    /**
     * Removes the whole chunk directory, meaning every stored bitrate of that chunk, not only the
     * requested one; errored and released fragments both go through here.
     */
    void deleteFragmentAtAllQualities(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingURI fragmentRequest) {
        final Lock fileSystemReadLock = acquireReadLock(sessionType, content);
        final Lock fileSystemSubWriteLock = acquireFragmentWriteLock(sessionType, content, encodeId, fragmentRequest);
        try {
            // The chunk's write lock is held, so no reader of this chunk sees a half-deleted
            // directory.
            mDiskStorage.delete(buildFragmentDirectoryPath(sessionType, content, encodeId, fragmentRequest));
        } catch (final StorageIOException e) {
            // Failure is only logged; callers are not told.
            DLog.warnf("Deletion of fragment %s for content %s failed with exception %s (this is unexpected but non-fatal)", fragmentRequest, content, e);
        } finally {
            // Ensure the file system lock is always released
            fileSystemSubWriteLock.unlock();
            fileSystemReadLock.unlock();
        }
    }

    @Override
    public byte[] loadStatFile(final ContentSessionContext contentSessionContext, final SmoothStreamingStreamIndex streamIndex) throws ContentException {
        return loadStatFile(contentSessionContext.getSessionType(), contentSessionContext.getContent(), contentSessionContext.getContentUrl().getEncodeId(), streamIndex);
    }
    
    /**
     * Reads the stream's stats under the content read lock only, so it can run alongside fragment
     * reads and writes.
     */
    byte[] loadStatFile(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingStreamIndex streamIndex) throws ContentException {
        final Lock fileSystemReadLock = acquireReadLock(sessionType, content);
        try {
            return mDiskStorage.getByteArray(buildStatsFilePath(sessionType, content, encodeId, streamIndex));
        } catch (final StorageIOException e) {
            throw new ContentException(ContentException.ContentError.DISK_ERROR, e.getMessage(), e);
        } finally {
            fileSystemReadLock.unlock();
        }
    }

    @Override
    public boolean isStatFileAvailable(final ContentSessionContext contentSessionContext, final SmoothStreamingStreamIndex streamIndex) {
        return isStatFileAvailable(contentSessionContext.getSessionType(), contentSessionContext.getContent(), contentSessionContext.getContentUrl().getEncodeId(), streamIndex);
    }
    
    boolean isStatFileAvailable(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingStreamIndex streamIndex) {
        final Lock fileSystemReadLock = acquireReadLock(sessionType, content);
        try {
            return mDiskStorage.contains(buildStatsFilePath(sessionType, content, encodeId, streamIndex));
        } finally {
            fileSystemReadLock.unlock();
        }
    }

    @Override
    public void storeStatFile(final ContentSessionContext contentSessionContext,
                              final SmoothStreamingStreamIndex streamIndex,
                              final byte[] statsFileBytes) throws ContentException {
        storeStatFile(contentSessionContext.getSessionType(), contentSessionContext.getContent(), contentSessionContext.getContentUrl().getEncodeId(), streamIndex, statsFileBytes);
    }
    
    void storeStatFile(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingStreamIndex streamIndex, final byte[] statsFileBytes) throws ContentException {
        // Unlike fragments, stats are written under the content write lock, blocking all other
        // access to the content meanwhile.
        final Lock fileSystemWriteLock = acquireWriteLock(sessionType, content);

        try {
            // The whole array is stored; its length is the length passed to put.
            mDiskStorage.put(buildStatsFilePath(sessionType, content, encodeId, streamIndex), statsFileBytes, statsFileBytes.length);
        } catch (final StorageIOException e) {
            throw new ContentException(ContentError.DISK_ERROR, e.getMessage(), e);
        } catch (final StorageFullException e) {
            throw new ContentException(ContentError.DISK_FULL, e.getMessage(), e);
        } finally {
            // Ensure the file system lock is always released
            fileSystemWriteLock.unlock();
        }
    }

    @Override
    public void deleteAllContent(final ContentSessionType sessionType) {
        // The public entry waits for initialization; the initialize task calls the internal
        // version directly.
        waitForInitialization();
        internalDeleteAllContent(sessionType);
    }
    
    private void internalDeleteAllContent(final ContentSessionType sessionType) {
        // Each child of the session root is one content directory named after a unique identifier.
        final String path = mPathMap.get(sessionType);
        final List<File> contentDirs = mDiskStorage.getChildrenOf(path);
        for (final File contentDir : contentDirs) {
            final String contentId = contentDir.getName();
            // Entries with a null or empty name are skipped.
            if (!Strings.isNullOrEmpty(contentId)) {
                // The key root/contentId equals the content-level key acquireWriteLock builds for
                // content without an audio track, since that path is also root/uniqueId; holding
                // it keeps readers and writers of that content out during the delete.
                final Lock wLock = mLockManager.getWriteLock(path + File.separator + contentId);
                wLock.lock();
                // Deletes the directory tree through DiskUtils rather than mDiskStorage.
                DiskUtils.deleteFile(contentDir);
                wLock.unlock();
            }
        }
    }

    @Override
    public void releaseContent(final ContentSessionType sessionType, final PlayableContent content) {
        final Lock fileSystemWriteLock = acquireWriteLock(sessionType, content);
        try {
            // With a null encode id the path stops at the content (or audio track) level, so every
            // encode and fragment beneath is deleted.
            mDiskStorage.delete(buildContentPath(sessionType, content, null));
        } catch (final StorageIOException e) {
            DLog.warnf("Deletion of content %s failed with exception %s (this is unexpected but non-fatal)", content, e);
        } finally {
            // Ensure the file system lock is always released
            fileSystemWriteLock.unlock();
        }
    }

    @Override
    public void deleteErroredContent(final ContentSessionType sessionType, final PlayableContent content) {
        // Errored content is treated like released content: its whole directory is removed.
        releaseContent(sessionType, content);
    }
    
    private void waitForInitialization() {
        try {
            // Blocks until the initialize task opens the latch; once open, later calls return at
            // once because the count stays at zero.
            mInitializationLatch.await();
        } catch (final InterruptedException e) {
            // nothing that we can do right now, just restore the current thread's "interrupted" status
            DLog.warn("Interrupted while waiting for FileBackedContentStore initialization (this is unexpected but non-fatal)");
            // Restores the interrupt flag and returns without waiting further, so the caller
            // continues.
            Thread.currentThread().interrupt();
        }
    }

    // FileSystem operation locks
    
    private Lock acquireReadLock(final ContentSessionType sessionType, final PlayableContent content) {
        // Every lock helper waits first because the lock key is built from mPathMap.
        waitForInitialization();
        // The key omits the encode id, so one lock covers all encodes of the same content and
        // audio track.
        final Lock fileSystemReadLock = mLockManager.getReadLock(buildContentPath(sessionType, content, null));
        fileSystemReadLock.lock();
        return fileSystemReadLock;
    }

    private Lock acquireWriteLock(final ContentSessionType sessionType, final PlayableContent content) {
        waitForInitialization();
        final Lock fileSystemWriteLock = mLockManager.getWriteLock(buildContentPath(sessionType, content, null));
        fileSystemWriteLock.lock();
        return fileSystemWriteLock;
    }

    private Lock acquireFragmentReadLock(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingURI ssu) {
        waitForInitialization();
        // Keyed by the chunk directory, so different chunks of the same content lock independently
        // under the shared content read lock.
        final Lock fileSystemSubReadLock = mLockManager.getReadLock(buildFragmentDirectoryPath(sessionType, content, encodeId, ssu));
        fileSystemSubReadLock.lock();
        return fileSystemSubReadLock;
    }

    private Lock acquireFragmentWriteLock(final ContentSessionType sessionType, final PlayableContent content, final String encodeId, final SmoothStreamingURI ssu) {
        waitForInitialization();
        final Lock fileSystemSubWriteLock = mLockManager.getWriteLock(buildFragmentDirectoryPath(sessionType, content, encodeId, ssu));
        fileSystemSubWriteLock.lock();
        return fileSystemSubWriteLock;
    }
    
    // Constants

    /**
     * Regular expression to extract the bitrate out of the fragment path.
     */
    private static final Pattern BITRATE_REGEX = Pattern.compile(String.format("(\\d+)\\%s$", FRAGMENT_FILE_EXTENSION));
}
