/*
 * Loads trickplay image locations for a title through a chain of plugin actions that all share one
 * TrickplayResponseHolder. getFirstAction resets the holder and returns CheckPreconditions, which
 * cancels for trailers or when the config disables trickplay, and otherwise queues
 * ExtractManifestFromFile. That action loads a manifest saved in the title's storage folder, or
 * else queues DownloadBifFileFromUrl, which reuses a BIF already on disk or fetches a URL and
 * downloads one, then queues ExtractImagesFromBifFile. The last action parses the BIF with
 * BifFileExtractor, writes each image as a jpg named by its timecode, stores the manifest in the
 * holder and persists it. isComplete and getResult read the shared holder.
 */
package com.amazon.avod.playbackclient.trickplay.download;

import android.content.Context;

import com.amazon.avod.acos.FilePermissions;
import com.amazon.avod.acos.FileSharer;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.avod.media.download.plugin.PluginResponseHolder;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginAction;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginActionBase;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionGetFileFromURL;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.net.GetTrickplayFramesUrlResponseParser;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.trickplay.TrickplayConfig;
import com.amazon.avod.playbackclient.trickplay.TrickplayIndex;
import com.amazon.avod.service.GetFrameImagesUrlServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.DiskUtils;
import com.amazon.avod.util.io.ByteArrayRecycler;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Inject;
import javax.inject.Provider;

import org.apache.http.HttpException;

/**
 * <p>
 * Implementation of a trickplay plugin.  This plugin when started will try to
 * retrieve trickplay image locations.  This includes downloading a BIF file and
 * then parsing it as well as any cache lookups and saving to disk.
 * This plugin will try to save data as it is retrieved if possible.
 * </p>
 */
@NotThreadSafe
public class TrickplayPlugin implements ContentFetcherPlugin {

    /**
     * Estimated size of a Bif file, used as the initial buffer size for the download.
     */
    private static final int ESTIMATED_BIF_SIZE = (int)DataUnit.MEGABYTES.toBytes(3.0F);

    /**
     * Timeout for the trickplay bif file download.
     */
    private static final TimeSpan TRICKPLAY_DOWNLOAD_TIMEOUT = TimeSpan.fromMinutes(5);

    /**
     * Folder name passed to getPluginStoragePath together with the title id; the BIF, the
     * extracted images and the persisted manifest all live under the resulting per-title path,
     * which clear deletes.
     */
    @VisibleForTesting
    protected static final String TRICKPLAY_PLUGIN_FOLDER = "trickplay";

    /**
     * Static, so every plugin instance returns the same object from getLock, and callers that
     * synchronize on it are serialized across instances.
     */
    private static final Object mPluginCacheLock = new Object();

    private final DiskUtils mDiskUtils;

    // Shared between the plugin and all of its actions.
    private final TrickplayResponseHolder mResultHolder;
    /**
     * Builds a fresh CheckPreconditions for each getFirstAction call, so each run starts a new
     * action chain.
     */
    private final Provider<CheckPreconditions> mCheckPreconditionsActionProvider;

    /**
     * Set by init; getFirstAction and clear both read it, so init must come before either.
     */
    private ContentFetcherPluginContext mPluginContext;

    /**
     * Provider class for the TrickPlay plugin.
     */
    public static class PluginProvider implements Provider< TrickplayPlugin > {
        private final Context mContext;
        private final DownloadService mDownloadService;

        /**
         * Both arguments are checked here, so a null fails at construction rather than on the
         * first get.
         */
        public PluginProvider(@Nonnull Context context, @Nonnull DownloadService downloadService) {
            mContext = Preconditions.checkNotNull(context, "context cannot be null");
            mDownloadService = Preconditions.checkNotNull(downloadService, "downloadService cannot be null");
        }

        @Override
        public TrickplayPlugin get() {
            // Each get returns a new plugin with its own response holder and action chain.
            return new TrickplayPlugin(mContext, mDownloadService);
        }
    }

    @Inject
    public TrickplayPlugin(Context context, DownloadService downloadService)
    {
        // Wires the production collaborators: config and connection manager come from their
        // singletons, while disk utils and the serializer are created per plugin.
        this(
                new DiskUtils(context),
                TrickplayConfig.getInstance(),
                NetworkConnectionManager.getInstance(),
                new TrickplayManifestSerializer(),
                downloadService
        );
    }

    @VisibleForTesting
    TrickplayPlugin(
            final DiskUtils diskUtils,
            final TrickplayConfig trickplayConfig,
            final DataConnection dataConnection,
            final TrickplayManifestSerializer trickplayManifestSerializer,
            final DownloadService downloadService)
    {
        // The provider closes over these collaborators, so each CheckPreconditions, and through
        // its own providers every later action, is built from the same config, disk utils,
        // serializer, connection and download service.
        this(
                diskUtils,
                new TrickplayResponseHolder(),
                new Provider<CheckPreconditions>() {
                    @Override
                    public CheckPreconditions get() {
                        return new CheckPreconditions(
                                trickplayConfig,
                                diskUtils,
                                trickplayManifestSerializer,
                                dataConnection,
                                downloadService);
                    }
                }
        );
    }

    @VisibleForTesting
    TrickplayPlugin(
            final DiskUtils diskUtils,
            final TrickplayResponseHolder responseHolder,
            final Provider<CheckPreconditions> checkActionProvider)
    {
        mDiskUtils = diskUtils;
        mResultHolder = responseHolder;
        mCheckPreconditionsActionProvider = checkActionProvider;
    }

    @Override
    public void init(final ContentFetcherPluginContext pluginContext) {
        this.mPluginContext = pluginContext;
    }

    public TrickplayLoadingResponse getResult() {
        // Builds a new immutable snapshot from the holder on each call; called before the chain
        // ends, it reports the status reached so far.
        return mResultHolder.getFinishedResult();
    }

    /**
     * The first action of trickplay checks the preconditions for loading trickplay data.
     */
    @Override
    public ContentFetcherPluginAction getFirstAction() {
        // Clears the status and cached index of any earlier run before the holder is handed to the
        // new chain; the log builder and BIF size are fields reset does not touch.
        mResultHolder.reset();
        CheckPreconditions checkPreconditionsAction = mCheckPreconditionsActionProvider.get();
        // The action needs the context for the title id and the shared holder before the queue
        // calls it; it passes both on to each action it queues.
        checkPreconditionsAction.init(mPluginContext);
        checkPreconditionsAction.setResultHolder(mResultHolder);
        return checkPreconditionsAction;
    }

    @Override
    public boolean isComplete() {
        // True only once an action has stored a valid manifest, whether read from disk or parsed
        // from a BIF.
        return mResultHolder.hasData();
    }

    @Override
    public Object getLock() {
        return mPluginCacheLock;
    }

    @Override
    public void clear() {
        // Deletes the whole per-title folder, removing the BIF, images and manifest together;
        // requires init to have set the context.
        final String trickPlayFolder = mDiskUtils.getPluginStoragePath(TRICKPLAY_PLUGIN_FOLDER, mPluginContext.getTitleId());
        DiskUtils.deleteFile(trickPlayFolder);
    }

    /**
     * Trickplay loading response is the result value that is set at the end of the plugin action flow.  The implementation represents
     * an immutable response containing the result data of the trickplay plugin.
     */
    public interface TrickplayLoadingResponse {

        /**
         * Trickplay index containing framerate and image locations retrieved by the plugin, if any. This is an index of the location of
         * all trickplay images.
         */
        @Nonnull
        Optional<TrickplayIndex> getTrickplayIndex();

        /**
         * Size of the BIF file that was used to generate the trickplay images.
         *
         * @return BIF file size in bytes, or {@link TrickplayResponseHolder#NO_FILE_SIZE_SET} if it was never set.
         */
        long getBifFileSize();

        /**
         * Describes the result status of the load operation.
         */
        @Nonnull
        PluginLoadStatus getLoadingStatus();

    }

    /**
     * Immutable response object for providing an external representation of the response provided by this plugin.
     */
    @Immutable
    private static class TrickplayLoadingResponseImpl implements TrickplayLoadingResponse {
        private final PluginLoadStatus mLoadingStatus;
        private final Optional<TrickplayIndex> mTrickplayIndex;
        private final TrickplayPluginLog mTrickplayPluginLog;
        private final long mBifFileSize;

        /**
         * @param loadStatus Status of the plugin loading result.
         * @param trickplayIndex Trickplay Index containing framerate and image locations..
         * @param trickplayPluginLog Log of the trickplay result with any potential metrics information.
         * @param bifFileSize the size of the BIF file with trickplay images.
         */
        public TrickplayLoadingResponseImpl(
                @Nonnull final PluginLoadStatus loadStatus,
                @Nullable final TrickplayIndex trickplayIndex,
                @Nonnull final TrickplayPluginLog trickplayPluginLog,
                final long bifFileSize) {
            // Status and log are required, while a null index is allowed and becomes an absent
            // Optional, as happens for cancelled or failed runs.
            mLoadingStatus = Preconditions.checkNotNull(loadStatus, "Load status cannot be null");
            mTrickplayIndex = Optional.fromNullable(trickplayIndex);
            mTrickplayPluginLog = Preconditions.checkNotNull(trickplayPluginLog, "Logbuilder cannot be null");
            mBifFileSize = bifFileSize;
        }

        @Override
        public PluginLoadStatus getLoadingStatus() {
            return mLoadingStatus;
        }

        @Override
        public Optional<TrickplayIndex> getTrickplayIndex() {
            return mTrickplayIndex;
        }

        @Override
        public long getBifFileSize() {
            return mBifFileSize;
        }
    }

    /**
     *
     * <p>
     * <em>Not Thread Safe</em> : Current implementation specifies that the other actions
     * on the queue will not touch a response holder while the current action is
     * in the call and mutable.
     * </p>
     */
    @VisibleForTesting
    public static class TrickplayResponseHolder extends PluginResponseHolder {

        // Internal represntation of all the trickplay image locations
        private TrickplayIndex mCachedTrickplayIndex;

        /**
         * Sentinel for no recorded size; real sizes come from File.length, which is never
         * negative.
         */
        public static final long NO_FILE_SIZE_SET = -1L;
        private long mBifFileSize = NO_FILE_SIZE_SET;

        /**
         * Created once per holder and handed to every action through getTrickplayLogBuilder, so
         * all timings and errors of a run accumulate in one builder.
         */
        private TrickplayPluginLog.Builder mLogBuilder;

        public TrickplayResponseHolder()
        {
            mLogBuilder = TrickplayPluginLog.newBuilder();
        }

        /**
         * Resets the base state and the cached trickplay index of this holder.
         */
        @Override
        public void reset() {
            // Calls the base reset first so the load status returns to its initial state, then
            // drops the index so hasData is false until a new manifest is set.
            super.reset();
            mCachedTrickplayIndex = null;
        }

        /**
         * @param fileSize of BIF file in bytes.
         */
        public void setBifFileSize(final long fileSize){
            mBifFileSize = fileSize;
        }

        /**
         * Sets the trickplay manifest to the response. Provides the trickplay framerate and location of images.
         * @throws NullPointerException if trickplayManifest is NULL
         * @throws IllegalArgumentException if trickplayManifest is not valid.
         * @param trickplayManifest Manifest representation to put on the response.
         */
        public void setTrickplayManifest(@Nonnull final TrickplayManifest trickplayManifest) {
            // Rejecting null or invalid manifests keeps the hasData rule: a non-null index only
            // ever comes from a manifest that passed isValid.
            Preconditions.checkNotNull(trickplayManifest, "Only invoke if we have a manifest.");
            Preconditions.checkArgument(trickplayManifest.isValid(), "Only set trickplay manifest if it is a valid manifest.");

            this.mCachedTrickplayIndex = new TrickplayIndex(trickplayManifest);
        }

        /**
         * If this is set, we guarantee that the trickplay index has images to display.
         * @return True if this has trickplay image locations.
         */
        public boolean hasData() {
            return null != mCachedTrickplayIndex;
        }

        public TrickplayLoadingResponse getFinishedResult() {
            // Status is derived from the base class state at call time, and the log is built anew
            // from the shared builder.
            final PluginLoadStatus loadStatus = deriveFinishedResult();
            return new TrickplayLoadingResponseImpl(loadStatus, mCachedTrickplayIndex, mLogBuilder.build(), mBifFileSize);
        }

        @Nonnull
        public TrickplayPluginLog.Builder getTrickplayLogBuilder() {
            // Returns the live builder, not a copy, so actions chain their updates directly onto
            // the run's log.
            return mLogBuilder;
        }
    }

    /**
     * Parses a BIF file, writing each contained image into the given folder and building
     * a manifest of the image locations by timecode.
     */
    @VisibleForTesting
    static class BifFileExtractor {

        /**
         * Images are named from their timecode, e.g. a frame at 10000 ms becomes 10000.jpg inside
         * the folder.
         */
        private static final String TRICKPLAY_IMAGE_FILE_EXTENSION = ".jpg";

        private final BifHeaderStreamReader mBifHeaderStreamReader = new BifHeaderStreamReader();
        private final BifSegmentStreamReader mBifSegmentStreamReader = new BifSegmentStreamReader();
        private final BifImageStreamReader mBifImageStreamReader = new BifImageStreamReader();
        /**
         * Used to give each image file read-write permissions before its bytes are written.
         */
        private final FileSharer mFileSharer = FileSharer.getInstance();

        /**
         * Reads header, then segment table, then image bytes from one buffered stream; each reader
         * consumes bytes in sequence, so the call order must match the file layout.
         */
        public TrickplayManifest parseResult(final File bifFile, final String folderLocation,
                final TrickplayPluginLog.Builder logBuilder) throws IOException, BufferUnderflowException {
            // The Closer closes the file stream on every exit; rethrow lets IOException and
            // runtime exceptions such as BufferUnderflowException propagate as they are.
            final Closer closer = Closer.create();
            try {
                final InputStream inputStream = new BufferedInputStream(new FileInputStream(bifFile));
                closer.register(inputStream);
                final ByteArrayRecycler byteArrayRecycler = new ByteArrayRecycler();

                final long bifFileLength = bifFile.length();
                final HeaderData headerData = mBifHeaderStreamReader.read(inputStream, byteArrayRecycler);
                // Rejects a header whose segment table could not fit in the file: imageCount + 1
                // entries of 8 bytes, e.g. 100 images need 808 bytes. The long cast prevents int
                // overflow for huge counts, and the check also bounds the array requested in
                // readSegments.
                if (headerData.getImageCount() < 0
                        || ((long) headerData.getImageCount() + 1) * BifSegmentStreamReader.SEGMENT_SIZE > bifFileLength) {
                    throw new IOException("BifFile header declares an image count that does not fit the file");
                }
                final TrickplayManifest.Builder manifestBuilder = new TrickplayManifest.Builder();
                final ImmutableList<SegmentData> segments =
                        mBifSegmentStreamReader.readSegments(inputStream, headerData, byteArrayRecycler);

                // Reused for every filename instead of allocating a builder per image.
                final StringBuilder stringBuilder = new StringBuilder();
                final Stopwatch stopwatch = Stopwatch.createStarted();
                // Runs imageCount times and pairs each segment with the next; the extra final
                // segment only supplies the end offset of the last image.
                for (int i = 0; i < headerData.getImageCount(); i++) {
                    // Each image spans from its own offset to the offset of the following segment.
                    final SegmentData startSegment = segments.get(i);
                    final SegmentData nextSegment = segments.get(i + 1);
                    // Example: offsets 1000 and 4500 give a 3500-byte image. Computed in long so
                    // subtracting extreme int offsets cannot wrap.
                    final long imageSizeBytes =
                            (long) nextSegment.getImageStartOffset() - startSegment.getImageStartOffset();
                    // A negative size, from offsets going backwards, or one larger than the whole
                    // file is refused before any allocation or read.
                    if (imageSizeBytes < 0 || imageSizeBytes > bifFileLength) {
                        throw new IOException("BifFile segment offsets describe an image outside the file");
                    }
                    final int imageSize = (int) imageSizeBytes;
                    // Reads from the current stream position, so images are taken back to back
                    // after the segment table; offsets only determine sizes and are not used to
                    // seek.
                    final InputStream imageStream = mBifImageStreamReader.readImage(inputStream, imageSize, byteArrayRecycler);
                    addImageToManifest(manifestBuilder, startSegment.getTimecodeMillis(), folderLocation, imageStream,
                            stringBuilder);
                    // Counts each image written, for the run's log.
                    logBuilder.withNewParsedImage();
                }
                // This timing covers image extraction only, not header or segment parsing.
                logBuilder.withParseImagesTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));

                return manifestBuilder.build();
            } catch (final Throwable t) {
                throw closer.rethrow(t);
            } finally {
                closer.close();
            }
        }

        private void addImageToManifest(final TrickplayManifest.Builder manifestBuilder, final long timecodeMillis,
                final String folderLocation, final InputStream imageStream, final StringBuilder stringBuilder)
                throws IOException {
            // Clears the shared builder before composing this image's name.
            stringBuilder.setLength(0);
            final String filename = stringBuilder.append(timecodeMillis).append(TRICKPLAY_IMAGE_FILE_EXTENSION).toString();
            final File imageFile = new File(folderLocation, filename);
            // Creates the folder if needed, so the first image of a fresh title can be written.
            Files.createParentDirs(imageFile);
            // Permissions are applied to the path before the bytes are written.
            mFileSharer.shareFile(imageFile.getAbsolutePath(), FilePermissions.READ_WRITE);
            Files.asByteSink(imageFile).writeFrom(imageStream);
            // Two segments with the same timecode map to the same file name, so the later image
            // overwrites the earlier file.
            manifestBuilder.putFileAtTimecode(timecodeMillis, imageFile.getPath());
        }

        /**
         * One index entry: the timecode already scaled to milliseconds and the byte offset where
         * that image starts.
         */
        private static class SegmentData {
            private final long mTimecodeMillis;
            private final int mImageStartOffset;

            public SegmentData(final long timecodeMillis, final int offset) {
                mTimecodeMillis = timecodeMillis;
                mImageStartOffset = offset;
            }

            public long getTimecodeMillis() {
                return mTimecodeMillis;
            }

            public int getImageStartOffset() {
                return mImageStartOffset;
            }
        }

        /**
         * Image count and the multiplier that converts the BIF's per-entry timestamps to
         * milliseconds.
         */
        private static class HeaderData {
            private final int mImageCount;
            private final int mTimecodeMultiplier;

            public HeaderData(final int imageCount, final int timecodeMultiplier) {
                mImageCount = imageCount;
                mTimecodeMultiplier = timecodeMultiplier;
            }

            public int getImageCount() {
                return mImageCount;
            }

            public int getTimecodeMultiplier() {
                return mTimecodeMultiplier;
            }
        }

        private static class BifImageStreamReader {
            public InputStream readImage(final InputStream stream, final int imageSize,
                    final ByteArrayRecycler byteArrayRecycler) throws IOException {
                // Only the first imageSize bytes are wrapped into the returned stream, whatever
                // the length of the array handed back.
                final byte[] imageBytes = byteArrayRecycler.requestByteArray(imageSize);
                // A single read call; fewer bytes than requested is treated as a truncated file.
                final int numberOfReadBytes = stream.read(imageBytes, 0, imageSize);
                if (numberOfReadBytes < imageSize) {
                    throw new IOException("BifFile data stream ended prematurely reading the images");
                }
                return new ByteArrayInputStream(imageBytes, 0, imageSize);
            }
        }

        /**
         * Reads the index of the BIF file: one more segment than there are images, each holding
         * a little-endian timestamp and image offset.
         */
        private static class BifSegmentStreamReader {
            /**
             * Two 4-byte ints per entry: timestamp, then image offset.
             */
            private static final int SEGMENT_SIZE = 8;

            public ImmutableList<SegmentData> readSegments(final InputStream stream, final HeaderData headerData,
                    final ByteArrayRecycler byteArrayRecycler) throws IOException {
                // Example: 3 images need 4 entries, 32 bytes; the extra entry marks where the last
                // image ends.
                final int totalSegmentBytes = (headerData.getImageCount() + 1) * SEGMENT_SIZE;
                final byte[] bytes = byteArrayRecycler.requestByteArray(totalSegmentBytes);
                final int numberOfReadBytes = stream.read(bytes, 0, totalSegmentBytes);
                if (numberOfReadBytes < totalSegmentBytes) {
                    throw new IOException("BifFile data stream ended prematurely reading the segment bytes");
                }

                final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
                // BIF integers are little-endian; ByteBuffer defaults to big-endian and would
                // misread them.
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                final ImmutableList.Builder<SegmentData> segmentListBuilder = new ImmutableList.Builder<>();
                for (int i = 0; i < headerData.getImageCount() + 1; i++) {
                    final int timestamp = byteBuffer.getInt();
                    // Multiplied in long: timestamp 5 with multiplier 1000 gives 5000 ms, and
                    // large products cannot wrap as they could in int arithmetic.
                    final long imageTimecodeMillis = (long) headerData.getTimecodeMultiplier() * timestamp;
                    final int imageStartOffset = byteBuffer.getInt();
                    segmentListBuilder.add(new SegmentData(imageTimecodeMillis, imageStartOffset));
                }
                return segmentListBuilder.build();
            }
        }

        /**
         * Reads the BIF header: leading bytes that are skipped, the little-endian image count and
         * timecode multiplier, then bytes reserved for future expansion.
         */
        private static class BifHeaderStreamReader {
            /**
             * Layout: 12 skipped bytes, 8 header bytes holding count and multiplier, 44 skipped
             * bytes, so the segment table starts at byte 64.
             */
            private static final int FUTURE_EXPANSION = 44;
            private static final int HEADER_GARBAGE = 12;
            private static final int HEADER_SIZE = 8;

            public HeaderData read(final InputStream stream, final ByteArrayRecycler byteArrayRecycler)
                    throws IOException {
                // A short skip is treated the same as a truncated file.
                final long numberOfSkippedBytes = stream.skip(HEADER_GARBAGE);
                if (numberOfSkippedBytes < HEADER_GARBAGE) {
                    throw new IOException("BifFile data stream ended prematurely skipping header garbage");
                }

                final byte[] bytes = byteArrayRecycler.requestByteArray(HEADER_SIZE);
                final int numberOfReadBytes = stream.read(bytes, 0, HEADER_SIZE);
                if (numberOfReadBytes < HEADER_SIZE) {
                    throw new IOException("BifFile data stream ended prematurely reading the header");
                }

                // The expansion bytes must be consumed here so the segment reader starts exactly
                // at the table.
                if (stream.skip(FUTURE_EXPANSION) < FUTURE_EXPANSION) {
                    throw new IOException("BifFile data stream ended prematurely skipping the expansion bytes");
                }

                // Decoded only after all 64 header bytes are consumed; first int is the image
                // count, second the timecode multiplier.
                final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                final int bifImageCount = byteBuffer.getInt();
                final int bifTimecodeMultiplier = byteBuffer.getInt();
                return new HeaderData(bifImageCount, bifTimecodeMultiplier);
            }
        }
    }

    /**
     * Simply initialize this class with the location we want files, the original bif file for parsing, and the trickplay response holder that
     * will contain the data it represents.
     *
     * - creates a TrickplayManifest from the bif file and fails if it is invalid
     * - saves the manifest to disk
     *
     */
    @VisibleForTesting
    static class ExtractImagesFromBifFile extends ContentFetcherPluginActionBase {

        /**
         * These three are set by setData and must be set before call, which dereferences the
         * holder first.
         */
        private TrickplayResponseHolder mResultHolder;
        private String mFolderLocation;
        private File mBifFile;

        private final BifFileExtractor mBifFileExtractor;
        private final TrickplayManifestSerializer mTrickplayManifestSerializer;

        public ExtractImagesFromBifFile(final TrickplayManifestSerializer trickplayManifestSerializer) {
            this(trickplayManifestSerializer, new BifFileExtractor());
        }

        @VisibleForTesting
        ExtractImagesFromBifFile(final TrickplayManifestSerializer trickplayManifestSerializer, final BifFileExtractor bifFileExtractor) {
            mTrickplayManifestSerializer = trickplayManifestSerializer;
            mBifFileExtractor = bifFileExtractor;
        }

        public void setData(final TrickplayResponseHolder resultHolder, final String folderLocation, final File bifFile) {
            mResultHolder = resultHolder;
            mFolderLocation = folderLocation;
            mBifFile = bifFile;
        }

        @Override
        public ContentPluginActionResult call() {
            // Times the whole parse and persist; each exit path stops it once when recording
            // manifest time.
            final Stopwatch stopwatch = Stopwatch.createStarted();
            TrickplayManifest manifest;
            final TrickplayPluginLog.Builder trickplayLogBuilder = mResultHolder.getTrickplayLogBuilder();

            // Requires a non-empty folder and an existing BIF file; otherwise the run ends in the
            // NULL_FILE error branch below.
            if(!Strings.isNullOrEmpty(mFolderLocation) && mBifFile != null && mBifFile.exists()) {
                try {
                    manifest = mBifFileExtractor.parseResult(mBifFile, mFolderLocation, trickplayLogBuilder);
                } catch (final BufferUnderflowException bue) {
                    // If we hit this case, something is wrong with the trickplay data.
                    DLog.exception(bue, "Buffer from the BIF file did not have the expected # of bytes; BIF file likely corrupted.");
                    // Underflow is classified as a PARSE error, while IO failures below count as
                    // RUNTIME errors.
                    mResultHolder.transitionToError(PluginErrorType.PARSE);
                    trickplayLogBuilder.withCreateManifestTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))
                            .withCreateManifestException(bue);
                    return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure, "Unable to parse bif file");
                } catch (final IOException ioe) {
                    DLog.exception(ioe);
                    mResultHolder.transitionToError(PluginErrorType.RUNTIME);
                    trickplayLogBuilder.withCreateManifestTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))
                            .withCreateManifestException(ioe);
                    return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure, "Unable to parse bif file");
                }

                // An empty result, e.g. a header declaring zero images, is rejected here, before
                // setTrickplayManifest, whose precondition would throw on it.
                if (!manifest.isValid()) {
                    DLog.error("Runtime error: The BIF file we parsed did not yield any usable data.");
                    mResultHolder.transitionToError(PluginErrorType.RUNTIME);
                    trickplayLogBuilder.withCreateManifestTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))
                            .withCreateManifestError(PluginLogConstants.DownloadError.INVALID_FILE);
                    return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure,
                            "We received manifest data that did not meet our requirements: at least one valid image.");
                }

                // Availability and LOADED are set before persisting, so if persisting fails the
                // index stays usable in the holder even though the action reports Failure.
                mResultHolder.setPluginAvailability(PluginLoadStatus.Availability.AVAILABLE);
                mResultHolder.transitionToStatus(PluginLoadStatus.Status.LOADED);

                // Update the result holder with the latest manifest before serializing to disk.
                mResultHolder.setTrickplayManifest(manifest);
            } else {
                mResultHolder.transitionToError(PluginErrorType.RUNTIME);
                trickplayLogBuilder.withCreateManifestTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))
                        .withCreateManifestError(PluginLogConstants.DownloadError.NULL_FILE);
                return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure,
                        "Can't process bif file. No valid bif file or folder location was provided.");
            }

            // Reached only with a valid manifest; it is written into the same folder as the
            // images, the path ExtractManifestFromFile reads on a later run.
            final boolean isSuccess = mTrickplayManifestSerializer.persistManifest(manifest, mFolderLocation);

            final ContentPluginActionResult result;
            if (isSuccess) {
                trickplayLogBuilder
                    .withCreateManifestTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))
                    .withManifestPersisted();
                result = new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success,
                        "Parsed and persisted trickplay manifest");
            } else {
                trickplayLogBuilder.withCreateManifestTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))
                        .withManifestNotPersisted();
                // The title id comes from the context set by init before the queue calls this
                // action.
                DLog.warnf("Unable to persist manifest for %s", this.getPluginContext().getTitleId());
                result = new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure,
                        "Parsed but could not persist trickplay manifest");
            }

            return result;
        }
    }

    /**
     * Fetches the trickplay URL through the {@link GetFrameImagesUrlServiceClient}.
     */
    @VisibleForTesting
    static class TrickplayUrlFetcher {

        /**
         * Supplies the desired resolution sent with each request.
         */
        private TrickplayConfig mConfig;

        public TrickplayUrlFetcher(@Nonnull final TrickplayConfig config) {
            mConfig = Preconditions.checkNotNull(config);
        }

        /**
         * Call this method to make our GetTrickplayFrames call.
         *
         * @param asin to get trickplay frames url for.
         * @return the url to use to fetch the trickplay frames.
         * @throws AVODRemoteException if there is a server error retrieving the response.
         * @throws HttpException If there is an Http error retrieving the response.
         */
        protected String fetchTrickplayUrl(final String asin) throws AVODRemoteException, HttpException {
            // A new service client is created for every fetch.
            final GetFrameImagesUrlServiceClient getFrameImagesUrlClient = new GetFrameImagesUrlServiceClient();
            final GetFrameImagesUrlServiceClient.GetFrameImagesUrlParamsBuilder paramBuilder =
                    GetFrameImagesUrlServiceClient.GetFrameImagesUrlParamsBuilder.buildForAsin(asin)
                    .setResolution(mConfig.getDesiredTrickplayResolution());
            final GetTrickplayFramesUrlResponseParser.TrickPlayServerResponse trickPlayResponse =
                    getFrameImagesUrlClient.getFrameImagesUrl(paramBuilder);

            // A null url is handled by the caller as content without trickplay.
            return trickPlayResponse.getUrl();
        }
    }

    /**
     * Gets a BIF for the title, from disk or by download, and queues ExtractImagesFromBifFile on
     * success.
     */
    @VisibleForTesting
    static class DownloadBifFileFromUrl extends ContentPluginActionGetFileFromURL {

        // Extension of the bif file stored on disk.
        private static final String TRICKPLAY_FILE_EXTENSION = ".bif";

        /**
         * Yields a new extraction action each time one is queued.
         */
        private final Provider<ExtractImagesFromBifFile> mExtractImagesFromBifProvider;
        private final TrickplayUrlFetcher mGetTrickplayUrlFetcher;
        private final DataConnection mDataConnection;
        private final DiskUtils mDiskUtils;
        /**
         * Set through setResultHolder before call, which dereferences it first.
         */
        private TrickplayResponseHolder mResultHolder;

        public DownloadBifFileFromUrl(
                @Nonnull final DiskUtils diskUtils,
                @Nonnull final DataConnection dataConnection,
                @Nonnull final TrickplayConfig config,
                @Nonnull final TrickplayManifestSerializer trickplayManifestSerializer,
                @Nonnull final DownloadService downloadService) {
            this(diskUtils, dataConnection, new TrickplayUrlFetcher(config),
                    new Provider<ExtractImagesFromBifFile>() {
                        @Override
                        public ExtractImagesFromBifFile get() {
                            return new ExtractImagesFromBifFile(trickplayManifestSerializer);
                        }
                    },
                    downloadService
            );
        }

        @VisibleForTesting
        DownloadBifFileFromUrl(final DiskUtils diskUtils, final DataConnection dataConnection,
                final TrickplayUrlFetcher getTrickplayUrlFetcher,
                final Provider<ExtractImagesFromBifFile> extractImagesFromBifProvider,
                final DownloadService downloadService) {
            // The base class uses the download service in downloadFromURL.
            super(downloadService);
            mDiskUtils = diskUtils;
            mDataConnection = dataConnection;
            mGetTrickplayUrlFetcher = getTrickplayUrlFetcher;
            mExtractImagesFromBifProvider = extractImagesFromBifProvider;
        }

        public void setResultHolder(final TrickplayResponseHolder resultHolder) {
            mResultHolder = resultHolder;
        }

        @Override
        public ContentPluginActionResult call() {
            final Stopwatch stopwatch = Stopwatch.createStarted();
            final TrickplayPluginLog.Builder trickplayLogBuilder = mResultHolder.getTrickplayLogBuilder();

            final ContentFetcherPluginContext pluginContext = this.getPluginContext();
            final String asin = pluginContext.getTitleId();
            // The BIF lives at the per-title storage folder plus the title id and .bif, e.g. title
            // X gives X.bif inside the title's trickplay folder.
            final String absolutePath = getTrickplayBifFilepath(asin);
            final File existingBifFile = mDiskUtils.getFile(absolutePath);

            // A BIF left from an earlier run skips the network entirely, even when there is no
            // data connection.
            if (existingBifFile.exists()) {
                mResultHolder.setPluginSource(PluginLoadStatus.Source.DISK);
                mResultHolder.setPluginAvailability(PluginLoadStatus.Availability.AVAILABLE);
                mResultHolder.setBifFileSize(existingBifFile.length());

                this.setNextActionToExtractImages(asin, existingBifFile);

                trickplayLogBuilder.withBifFileSource(PluginLoadStatus.Source.DISK)
                        .withBifFromUrl(absolutePath)
                        .withBifFileLoadTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))
                        .withBifFileSize(existingBifFile.length());

                return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success, "Got bif file successfully");
            } else {
                // Source is recorded as NETWORK before the connection check, so a cancellation
                // below still reports that the network was needed.
                mResultHolder.setPluginSource(PluginLoadStatus.Source.NETWORK);
                trickplayLogBuilder.withBifFileSource(PluginLoadStatus.Source.NETWORK);
            }

            // No connection cancels the run rather than failing it, and returns Success, so the
            // chain ends without an error status.
            if (!mDataConnection.hasDataConnection()) {
                mResultHolder.transitionToCancelled(PluginLoadStatus.CancellationReason.NO_DATA_CONNECTION);
                trickplayLogBuilder.withBifFileLoadTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))
                        .withBifDownloadError(PluginLogConstants.DownloadError.NO_DATA_CONNECTION);
                return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success, "No data connection available");
            } else {
                final String trickplayUrl;
                try {
                    trickplayUrl = mGetTrickplayUrlFetcher.fetchTrickplayUrl(asin);
                } catch (AVODRemoteException ace) {
                    DLog.error("Server Error making call to get frame images for ", asin);
                    // Server errors and HTTP errors both map to a DOWNLOAD error and end the chain
                    // with Failure.
                    mResultHolder.transitionToError(PluginErrorType.DOWNLOAD);
                    trickplayLogBuilder.withBifFileLoadTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))
                            .withBifDownloadException(ace);
                    return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure,
                            "Was unable to get frame images url.");
                } catch (HttpException he) {
                    DLog.error("Http Error making call to get frame images for ", asin);
                    mResultHolder.transitionToError(PluginErrorType.DOWNLOAD);
                    trickplayLogBuilder.withBifFileLoadTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))
                            .withBifDownloadException(he);
                    return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure,
                            "Was unable to get frame images url.");
                }

                // A null url means the title has no trickplay: availability UNAVAILABLE,
                // cancelled, and Success.
                if (null == trickplayUrl) {
                    mResultHolder.setPluginAvailability(PluginLoadStatus.Availability.UNAVAILABLE);
                    mResultHolder.transitionToCancelled(PluginLoadStatus.CancellationReason.CONTENT_UNAVAILABLE);
                    trickplayLogBuilder.withBifFileLoadTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))
                            .withBifDownloadError(PluginLogConstants.DownloadError.NULL_URL);
                    return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success, "No trickplay url available");
                }

                mResultHolder.setPluginAvailability(PluginLoadStatus.Availability.AVAILABLE);

                // Downloads to the path checked above, so a later run finds it on disk; allows
                // five minutes and starts with a 3 MB buffer.
                final File downloadedBifFile = downloadFromURL(absolutePath, trickplayUrl, TRICKPLAY_DOWNLOAD_TIMEOUT, ESTIMATED_BIF_SIZE);

                // A null file marks a failed download.
                if (null != downloadedBifFile) {
                    mResultHolder.setBifFileSize(existingBifFile.length());
                    this.setNextActionToExtractImages(asin, downloadedBifFile);
                    trickplayLogBuilder.withBifFileLoadTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))
                            .withBifFileSize(downloadedBifFile.length());
                    return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success, "Downloaded bif file successfully");
                } else {
                    mResultHolder.transitionToError(PluginErrorType.DOWNLOAD);
                    trickplayLogBuilder.withBifFileLoadTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))
                            .withBifDownloadError(PluginLogConstants.DownloadError.NULL_FILE);
                    return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure, "Failed to download bif file");
                }
            }
        }

        private void setNextActionToExtractImages(final String asin, final File bifFile)
        {
            final ExtractImagesFromBifFile nextAction = mExtractImagesFromBifProvider.get();
            nextAction.init(getPluginContext());
            // Images go into the same per-title folder that holds the BIF, and the action gets the
            // shared holder.
            final String folderLocation = mDiskUtils.getPluginStoragePath(TRICKPLAY_PLUGIN_FOLDER, asin);
            nextAction.setData(mResultHolder, folderLocation, bifFile);
            this.setNextAction(nextAction);
        }

        private String getTrickplayBifFilepath(final String asin) {
            // Used for both the existence check and the download target.
            final String bifFileName = asin + TRICKPLAY_FILE_EXTENSION;
            final String downloadLocation = mDiskUtils.getPluginStoragePath(TRICKPLAY_PLUGIN_FOLDER, asin);
            return new File(downloadLocation, bifFileName).getPath();
        }
    }

    /**
     * The second action in the trickplay plugin.  This action attempts to load all of the
     * trickplay image locations from a manifest previously saved to disk.
     * <p/>
     * If this fails it will queue up the DownloadBifFileFromUrl action.
     */
    @VisibleForTesting
    static class ExtractManifestFromFile extends ContentFetcherPluginActionBase {

        private final DiskUtils mDiskUtils;
        private final Provider<DownloadBifFileFromUrl> mDownloadBifFileProvider;
        private final TrickplayManifestSerializer mTrickplayManifestSerializer;

        private TrickplayResponseHolder mResultHolder;

        public ExtractManifestFromFile(final DiskUtils diskUtils,
                                       final TrickplayManifestSerializer trickplayManifestSerializer,
                                       final DataConnection dataConnection,
                                       final TrickplayConfig config,
                                       final DownloadService downloadService) {
            this(diskUtils, new Provider<DownloadBifFileFromUrl>() {
                @Override
                public DownloadBifFileFromUrl get() {
                    return new DownloadBifFileFromUrl(diskUtils, dataConnection, config,
                            trickplayManifestSerializer, downloadService);
                }
            }, trickplayManifestSerializer);
        }

        @VisibleForTesting
        ExtractManifestFromFile(final DiskUtils diskUtils, final Provider<DownloadBifFileFromUrl> downloadBifFileProvider,
                                final TrickplayManifestSerializer trickplayManifestSerializer) {
            this.mDiskUtils = diskUtils;
            this.mDownloadBifFileProvider = downloadBifFileProvider;
            this.mTrickplayManifestSerializer = trickplayManifestSerializer;
        }

        public void setResultHolder(final TrickplayResponseHolder resultHolder) {
            this.mResultHolder = resultHolder;
        }

        @Override
        public ContentPluginActionResult call() {
            final Stopwatch stopwatch = Stopwatch.createStarted();
            final String asin = this.getPluginContext().getTitleId();
            // Same per-title folder that ExtractImagesFromBifFile persists the manifest into.
            final String path = mDiskUtils.getPluginStoragePath(TRICKPLAY_PLUGIN_FOLDER, asin);
            final TrickplayPluginLog.Builder trickplayLogBuilder = mResultHolder.getTrickplayLogBuilder();

            // The result is checked with isValid; an invalid manifest means nothing usable was
            // stored.
            final TrickplayManifest trickplayManifest = mTrickplayManifestSerializer.fetchResultFromDisk(path);

            if (trickplayManifest.isValid()) {
                // Storing the manifest makes isComplete true; no BIF is needed for this run.
                mResultHolder.setTrickplayManifest(trickplayManifest);
                mResultHolder.setPluginAvailability(PluginLoadStatus.Availability.AVAILABLE);
                mResultHolder.setPluginSource(PluginLoadStatus.Source.DISK);
                mResultHolder.transitionToStatus(PluginLoadStatus.Status.LOADED);
                trickplayLogBuilder.withManifestSource(PluginLoadStatus.Source.DISK)
                        .withManifestDiskUrl(path)
                        .withManifestValidationTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
                return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success, "Fetched data from disk in isComplete");
            } else {
                // Logged as NETWORK because the data must now come from the BIF path.
                trickplayLogBuilder.withManifestSource(PluginLoadStatus.Source.NETWORK)
                        .withManifestValidationTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));

                final DownloadBifFileFromUrl nextAction = mDownloadBifFileProvider.get();
                nextAction.init(getPluginContext());
                nextAction.setResultHolder(mResultHolder);

                this.setNextAction(nextAction);
                // Returns Success even with nothing found, because the queued download action
                // carries the work on.
                return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success, "No data on disk, continue with next action");
            }
        }
    }

    /**
     * First action in the trickplay plugin.  This method attempts to check various pre-conditions.
     * The conditions include:
     *  - If this is a Trailer the plugin is cancelled.
     *  - If trickplay is disabled by the config the plugin is cancelled.
     */
    @VisibleForTesting
    static class CheckPreconditions extends ContentFetcherPluginActionBase {

        private final TrickplayConfig mTrickplayConfig;
        /**
         * Yields a new manifest action each time one is queued.
         */
        private final Provider<ExtractManifestFromFile> mExtractExistingManifestActionProvider;

        private TrickplayResponseHolder mResultHolder;

        public CheckPreconditions(final TrickplayConfig trickplayConfig,
                                  final DiskUtils diskUtils,
                                  final TrickplayManifestSerializer trickplayManifestSerializer,
                                  final DataConnection dataConnection,
                                  final DownloadService downloadService) {
            this(trickplayConfig, new Provider<ExtractManifestFromFile>() {
                @Override
                public ExtractManifestFromFile get() {
                    return new ExtractManifestFromFile(
                            diskUtils, trickplayManifestSerializer, dataConnection, trickplayConfig, downloadService);
                }
            });
        }

        @VisibleForTesting
        CheckPreconditions(final TrickplayConfig trickplayConfig, final Provider<ExtractManifestFromFile> extractManifestAction) {
            mTrickplayConfig = trickplayConfig;
            mExtractExistingManifestActionProvider = extractManifestAction;
        }

        public void setResultHolder(final TrickplayResponseHolder resultHolder) {
            mResultHolder = resultHolder;
        }

        @Override
        public ContentPluginActionResult call() {
            // Marks LOADING before any check, so the cancel paths below transition from LOADING.
            mResultHolder.transitionToStatus(PluginLoadStatus.Status.LOADING);
            final String asin = this.getPluginContext().getTitleId();
            final TrickplayPluginLog.Builder trickplayLogBuilder = mResultHolder.getTrickplayLogBuilder();
            final ContentFetcherPluginContext pluginContext = this.getPluginContext();
            // The title id and trailer flag are logged before branching, so cancelled runs still
            // record them.
            trickplayLogBuilder.withAsin(asin).isTrailer(pluginContext.isTrailer());
            if (pluginContext.isTrailer()) {
                // Trickplay can early abort here for trailers, since trickplay doesnt work on trailers.
                mResultHolder.transitionToCancelled(PluginLoadStatus.CancellationReason.NOT_APPLICABLE);
                return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success, "Trailer content, trickplay does not apply.");
            } else if (!mTrickplayConfig.isTrickplayEnabled()) {
                DLog.log("Trickplay is Disabled in TrickplayPlugin");
                mResultHolder.transitionToCancelled(PluginLoadStatus.CancellationReason.DISABLED_FROM_SERVER);
                trickplayLogBuilder.withTrickplayServerDisabled();
                return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success, "Trickplay is disabled");
            } else {
                trickplayLogBuilder.withTrickplayServerEnabled();
                // The next action gets the same context and shared holder before it is queued.
                final ExtractManifestFromFile action = mExtractExistingManifestActionProvider.get();
                action.init(this.getPluginContext());
                action.setResultHolder(mResultHolder);

                this.setNextAction(action);
                return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success,
                        "Trickplay applies to this content. Proceeding with data retrieval.");
            }
        }
    }
}
