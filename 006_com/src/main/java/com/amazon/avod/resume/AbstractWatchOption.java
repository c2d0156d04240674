package com.amazon.avod.resume;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Base class for immutable watch option implementations, which can be used safely
 * from multiple threads without synchronization.
 */
@Immutable
public abstract class AbstractWatchOption implements IWatchOption {
	/** Type of option, not null. */
	private final WatchOptionType mType;
	/** Timecode associated to the option, non-negative. */
	private final long mTimecode;
	/** Content runtime associated to the option, non-negative. */
	private final long mRuntime;

	/**
	 * Construct concrete watch option.
	 * 
	 * @param type Type of option, not null.
	 * @param timecode Timecode associated to the option, non-negative.
	 * @param runtime Content runtime associated to the option, non-negative.
	 */
	public AbstractWatchOption(@Nonnull final WatchOptionType type, final long timecode, final long runtime) {
		// All checks run before any field is set. A negative timecode or runtime fails with
		// IllegalArgumentException, and a null type fails with NullPointerException. Zero is
		// allowed for both values.
		checkArgument(timecode >= 0, "timecode must have a non-negative value.");
		checkArgument(runtime >= 0, "runtime must have a non-negative value.");
		mType = checkNotNull(type, "type must not be null.");
		mTimecode = timecode;
		mRuntime = runtime;
	}

	@Override
	public WatchOptionType getType() {
		return mType;
	}
	
	@Override
	public long getTimecode() {
		return mTimecode;
	}

	@Override
	public long getRuntime() {
		return mRuntime;
	}
	
	/**
	 * Provide remote device details related to this option. Defaults to null.
	 * Override if available for particular option.
	 */
	@Nullable
	@Override
	public RemoteDeviceDetails getRemoteDeviceDetails() {
		// Subclasses that carry remote device details override this. Callers must handle null.
		return null;
	}
}
