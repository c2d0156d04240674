package com.amazon.avod.media.playback;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The common part of the factories that present videos of given MIME types.
 */
public abstract class VideoPresentationFactoryBase implements VideoPresentationFactory {
    private final ImmutableList<String> mSupportedMimeTypes;

    /**
     * @param supportedMimeTypes the MIME types this factory presents
     */
    protected VideoPresentationFactoryBase(@Nonnull final List<String> supportedMimeTypes) {
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        for (final String mimeType : Preconditions.checkNotNull(supportedMimeTypes, "supportedMimeTypes")) {
            builder.add(mimeType.toLowerCase(Locale.US));
        }
        mSupportedMimeTypes = builder.build();
    }

    /**
     * @return whether this factory presents videos of the MIME type (compared ignoring case)
     */
    protected boolean supportsMimeType(@Nullable final String mimeType) {
        return mimeType != null && mSupportedMimeTypes.contains(mimeType.toLowerCase(Locale.US));
    }

    /**
     * @return a new handler that passes a player's life-cycle events on as presentation events
     */
    @Nonnull
    protected VideoPlayerLifecyleEventHandler newLifecycleEventHandler() {
        return new VideoPlayerLifecyleEventHandler();
    }
}
