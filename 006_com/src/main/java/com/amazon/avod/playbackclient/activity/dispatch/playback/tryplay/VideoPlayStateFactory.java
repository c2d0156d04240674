package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.ErrorState.Error;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * Interface to state factory.
 */
public interface VideoPlayStateFactory {
    /**
     * Sets the executor service to use for state transitions.
     * @param executor to set.
     */
    void setExecutor(final ExecutorService executor);

    /**
     * @return an instance of the purchase state.
     */
    @Nonnull
    VideoPlayState newPurchaseState();

    /**
     * Constructs a new instance of PreparePlayState.
     */
    @Nonnull
    VideoPlayState newPreparePlayState();

    /**
     * Constructs a new instance of a {@link ErrorState} with the given {@link Error}.
     * @param errorType to show, cannot be {@code null}.
     * @param detailedMessage a specific detailed error message, can be {@code null}.
     * @return a new instance of {@link ErrorState}.
     */
    @Nonnull
    VideoPlayState newErrorState(final Error errorType, final String detailedMessage);

    /**
     * Constructs a new instance of a {@link ErrorState} with the given {@link Error}.
     * @param errorType to show, cannot be {@code null}.
     * @return a new instance of {@link ErrorState}.
     */
    @Nonnull
    VideoPlayState newErrorState(final Error errorType);

    /**
     * Constructs a new instance of a {@link ErrorState} with the given {@link Error}.
     * @param errorType to show, cannot be {@code null}.
     * @param detailedMessage a specific detailed error message, can be {@code null}.
     * @param refId a specific reporting id for the error; can be {@code null}.
     * @return a new instance of {@link ErrorState}.
     */
    @Nonnull
    VideoPlayState newErrorState(Error errorType, String detailedMessage, String refId);

    /**
     * Constructs a new instance of PlayingState for local playback.
     *
     * @param playerContext the relevant data required to set up for playback
     * @param videoSpecification for local playback.
     * @param videoOptions for local playback.
     * @param dispatchData for local playback.
     *
     * @return a new instance of PlayingState
     */
    @Nonnull
    VideoPlayState newLocalPlaybackLaunchingState(
            final MediaPlayerContext playerContext,
            VideoSpecification videoSpecification,
            VideoOptions videoOptions,
            VideoDispatchData dispatchData
    );

    /**
     * Constructs a new instance of {@link RemotePlaybackLaunchingState}
     *
     * @param playerContext the relevant data required to set up for playback
     *
     * @return a new instance of {@link RemotePlaybackLaunchingState}
     */
    @Nonnull
    VideoPlayState newRemotePlaybackLaunchingState(final MediaPlayerContext playerContext);

    /**
     * Constructs a new instance of an AsinPlayState.
     *
     * @param asin for current playback context.
     *
     * @return a new instance of an AsinPlayState.
     */
    @Nonnull
    VideoPlayState newAsinPlayState(final String asin);

    /**
     * Constructs a new instance of an ItemPlayState.
     *
     * @return a new instance of an ItemPlayState.
     */
    @Nonnull
    VideoPlayState newItemPlayState();
}
