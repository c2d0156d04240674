package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.sampling.mp4.FragmentParser;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Creates the {@link SampleStream}s that read a session's selected audio and video streams.
 */
class SmoothStreamingStreamFactory {
    private final FragmentParser mFragmentParser;
    private final ContentManagementEventBus mEventBus;
    private final DataConnection mDataConnection;

    SmoothStreamingStreamFactory(@Nonnull final FragmentParser fragmentParser,
            @Nonnull final ContentManagementEventBus eventBus, @Nonnull final DataConnection dataConnection) {
        mFragmentParser = Preconditions.checkNotNull(fragmentParser, "fragmentParser");
        mEventBus = Preconditions.checkNotNull(eventBus, "eventBus");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "dataConnection");
    }

    @Nonnull
    public SampleStream newVideoStream(@Nonnull final ContentSessionContext context, @Nonnull final ContentAccessor accessor) {
        return new SampleStream(context, context.getStreamSelections().getVideoStream(), mFragmentParser, accessor,
                mEventBus, mDataConnection);
    }

    @Nonnull
    public SampleStream newAudioStream(@Nonnull final ContentSessionContext context, @Nonnull final ContentAccessor accessor) {
        return new SampleStream(context, context.getStreamSelections().getAudioStream(), mFragmentParser, accessor,
                mEventBus, mDataConnection);
    }
}
