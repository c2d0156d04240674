package com.amazon.avod.content;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.sampling.SampleType;

import javax.annotation.Nonnull;

/**
 * Receives download progress, completion and fatal errors from a ContentSession, attached through
 * ContentSession.setListener.
 */
public interface ContentSessionEventListener
{
    /**
     * Called when a content fragment has been successfully downloaded.  The details identify the fragment
     * that was just downloaded.
     *
     * @param sampleType Track type of the downloaded fragment.
     * @param begin Time in the timeline when the fragment starts.
     * @param duration duration of the fragment.
     */
    void onContentFragmentDownloaded(@Nonnull final SampleType sampleType, @Nonnull final TimeSpan begin, @Nonnull final TimeSpan duration);

    /**
     * Called when the content download is complete.
     */
    void onDownloadComplete();

    /**
     * Notify listener about the fact that a download error has occurred.
     *
     * @param details The error details.
     */
    void onFatalError(@Nonnull final ContentException details);
}
