/*
 * Implements the streaming accessor on top of the base accessor. Each buffer size change is
 * published on the event bus as a fullness event for that stream before the base handling runs.
 * Quality restrictions are passed straight to the current download task when one exists.
 */
package com.amazon.avod.content.downloading.streaming;

import com.amazon.avod.content.downloading.ContentAccessorBase;
import com.amazon.avod.content.event.ContentEventBufferFullnessChanged;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.downloading.DownloadTaskFactory;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadService;

import javax.annotation.Nonnull;

/**
 * An extension of {@link ContentAccessorBase} that's specific to streaming downloads. Posts buffer
 * fullness changes and forwards quality restrictions to its task.
 */
public class StreamingContentAccessor extends ContentAccessorBase {

    public StreamingContentAccessor(
            @Nonnull final ContentManagementEventBus dispatcher,
            @Nonnull final DownloadTaskFactory taskProvider,
            @Nonnull final DownloadService downloadService,
            @Nonnull final ContentUrlSelector contentUrlSelectStrategy) {
        super(dispatcher, taskProvider, downloadService, contentUrlSelectStrategy);
    }

    @Override
    public void onBufferSizeChange(
            @Nonnull final TimeSpan newSize,
            @Nonnull final SmoothStreamingStreamIndex stream) {
        // The event carries the new buffer length and the stream it belongs to, tagged with the
        // session's content and type.
        final ContentEventBufferFullnessChanged event = new ContentEventBufferFullnessChanged(mSessionContext.getContent(),
                                                                                              mSessionContext.getSessionType(),
                                                                                              newSize,
                                                                                              stream);
        // Posting comes before the base handling, so listeners see the new size even if the base
        // call throws.
        postEvent(event);
        super.onBufferSizeChange(newSize, stream);
    }

    /**
     * Restrict the stream to be a certain quality.
     * @param streamQuality - quality to restrict the stream to
     * @param position - position from which the restriction applies
     */
    @Override
    public void restrictToQuality(@Nonnull final SmoothStreamingQualityLevel streamQuality, @Nonnull final TimeSpan position) {
        // With no task, the restriction is dropped; nothing here records it for later.
        if (this.mDownloadTask != null) {
            this.mDownloadTask.restrictToQuality(streamQuality, position);
        }
    }
}
