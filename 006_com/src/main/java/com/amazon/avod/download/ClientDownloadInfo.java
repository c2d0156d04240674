package com.amazon.avod.download;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.media.download.DownloadInfo;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * The client representation of a downloaded or downloading title.
 */
@Immutable
public class ClientDownloadInfo {
	
	private final DownloadInfo mDownloadInfo;
	
	private final LibraryItem mLibraryItem;
	
	/**
	 * Constructor that takes both a {@link DownloadInfo} and {@link LibraryItem}.
	 * Throws if either input parameter is null or if their ASINs differ.
	 * @param downloadInfo {@link DownloadInfo} for this download.
	 * @param libraryItem {@link LibraryItem} for this download.
	 */
	public ClientDownloadInfo(final DownloadInfo downloadInfo, final LibraryItem libraryItem) {
		// Both arguments must be non-null, or a NullPointerException is thrown before the ASIN
		// check.
		mDownloadInfo = checkNotNull(downloadInfo);
		mLibraryItem = checkNotNull(libraryItem);

        // Check that both objects describe the same ASIN
        final String downloadInfoAsin = mDownloadInfo.getAsin();
        final String libraryItemAsin = mLibraryItem.getAsin();
        // ASINs must also be non-null. This is what lets getAsin be marked @Nonnull.
        checkNotNull(downloadInfoAsin);
        checkNotNull(libraryItemAsin);
        // A mismatch throws IllegalArgumentException, so every instance pairs a download with the
        // library item for the same ASIN.
        checkArgument(Objects.equal(downloadInfoAsin, libraryItemAsin),
                "Cannot create ClientDownloadInfo from mismatched objects");
	}
	
	/**
	 * {@link DownloadInfo} for this download.
	 * @return {@link DownloadInfo} for this download.
	 */
	@Nonnull
	public DownloadInfo getDownloadInfo() {
		return mDownloadInfo;
	}

	/**
	 * {@link LibraryItem} for this download.
	 * @return {@link LibraryItem} for this download.
	 */
	@Nonnull
	public LibraryItem getLibraryItem() {
		return mLibraryItem;
	}
	
	/**
	 * {@link String} ASIN for this download.
	 * @return {@link String} ASIN for this download.
	 */
	@Nonnull
	public String getAsin() {
		// The constructor guarantees both ASINs are equal, so reading either object would give the
		// same result.
		return mDownloadInfo.getAsin();
	}
	
	/**
	 * Compares by {@link DownloadInfo} only assuming library items should be correct if
	 * download info are equal.
	 */
	@Override
	public boolean equals(final Object o) {
		final boolean result;
		// instanceof is false for null, so equals(null) returns false.
		if (!(o instanceof ClientDownloadInfo)) {
			result = false;
		} else if (this == o) {
			result = true;
		} else {
			final ClientDownloadInfo oInfo = (ClientDownloadInfo) o;
			// The library item is ignored. Two instances with equal download info but different
			// library items compare equal.
			result = this.getDownloadInfo().equals(oInfo.getDownloadInfo());
		}
		return result;
	}
	
	/**
	 * Uses {@link DownloadInfo} hashing only assuming library items should be correct
	 * if download info are equal.
	 */
	@Override
	public int hashCode() {
		// Must stay consistent with equals, which also compares only the download info.
		return this.getDownloadInfo().hashCode();
	}
}
