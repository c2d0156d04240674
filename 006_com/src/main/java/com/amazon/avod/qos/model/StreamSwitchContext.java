/*
 * Immutable value holding the language and the old and new audio track ids for one audio track
 * switch.
 */
package com.amazon.avod.qos.model;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This class holds the metrics information of the StreamSwitchMetrics
 */

public class StreamSwitchContext {
	@Nonnull
	private final String mLanguage;
	@Nonnull
	private final String mOldAudioTrackId;
	@Nonnull
	private final String mNewAudioTrackId;

	/**
	 * Each argument is checked eagerly, so a null throws NullPointerException naming the offending
	 * parameter, and the getters never return null.
	 */
	public StreamSwitchContext(@Nonnull final String language, @Nonnull final String oldAudioTrackId, @Nonnull final String newAudioTrackId) {
        mLanguage = Preconditions.checkNotNull(language, "language");
        mOldAudioTrackId = Preconditions.checkNotNull(oldAudioTrackId, "oldAudioTrackId");
        mNewAudioTrackId = Preconditions.checkNotNull(newAudioTrackId, "newAudioTrackId");
	}

    @Nonnull
	public String getLanguage() {
		return mLanguage;
	}

	@Nonnull
	public String getOldAudioTrackId() {
		return mOldAudioTrackId;
	}

	@Nonnull
	public String getNewAudioTrackId() {
		return  mNewAudioTrackId;
	}

	/**
	 * The three fields fill the format slots in the order language, old track id, new track id.
	 */
	@Override
    public String toString() {
        return String.format("ChangeAudioTrack from: %s, Currently playing audio track id: %s, switching to track id: %s",
                mLanguage, mOldAudioTrackId, mNewAudioTrackId);
    }

}
