package com.amazon.avod.media.download.plugin;

import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.google.common.base.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * Current load and availability status of a plugin.
 * Errored and cancelled statuses must be built through their dedicated factory methods.
 */
@Immutable
public class PluginLoadStatusImpl implements PluginLoadStatus {
	/**
	 * Whether or not the plugin is available.
	 */
	private final Availability mAvailability;
	
	/**
	 * Status of the plugin in loading the plugin libraries.
	 */
	private final Status mStatus;
	
	/**
	 * Where the plugin was loaded from.
	 */
	private final Source mSource;
	
	/**
	 * If the plugin was errored, what type of error.
	 */
	private final PluginErrorType mErrorType;
	
	/**
	 * If the plugin was cancelled, what type of cancellation.
	 */
	private final CancellationReason mCancellationReason;
	
	/*
	 * Private constructor, for use by the Factory.
	 * Both error type and cancellation reason may be null, but at minimum we need
	 * availability, status, and source.
	 */
	private PluginLoadStatusImpl(final Availability availability, final Status status, final Source source,
			final PluginErrorType errorType, final CancellationReason cancellationReason) {
		// Availability, status and source are required, and a null fails here. Error type and
		// cancellation reason stay null unless the matching factory method sets them.
		mAvailability = Preconditions.checkNotNull(availability);
		mStatus = Preconditions.checkNotNull(status);
		mSource = Preconditions.checkNotNull(source);
		
		mErrorType = errorType;
		mCancellationReason = cancellationReason;
	}
	
	@Override
	public Availability getAvailability() {
		return mAvailability;
	}
	
	@Override
	public Status getStatus() {
		return mStatus;
	}
	
	@Override
	public Source getSource() {
		return mSource;
	}
	
	@Override
	public PluginErrorType getErrorType() {
		return mErrorType;
	}
	
	@Override
	public CancellationReason getCancellationReason() {
		return mCancellationReason;
	}
	
	@Override
	public String toString() {
		// The cancellation reason is not included in this text.
		return String.format("PluginLoadStatus(Availability=%s,Status=%s,Source=%s,Error=%s)",
				mAvailability, mStatus, mSource, mErrorType);
	}
	
	/**
	 * Builder to construct plugin load status objects.
	 */
	public static class Factory {
		/**
		 * Creates a new instance of a 'non-errored' and 'non-cancelled' status.
		 * @param availability The plugin's current availability
		 * @param status The plugin's status
		 * @param source The plugin's source
		 * @return The associated plugin status
		 */
		public static PluginLoadStatus buildGenericStatus(final Availability availability,
				final Status status,
				final Source source) {
			// These checks keep ERRORED paired with a non-null error type and CANCELLED with a
			// non-null reason, so a generic status never carries either.
			Preconditions.checkArgument(Status.CANCELLED != status, "Cancellation needs to be built using buildCancelledStatus");
			Preconditions.checkArgument(Status.ERRORED != status, "Error needs to be built using buildErroredStatus");
			return new PluginLoadStatusImpl(availability, status, source, null, null);
		}
		
		/**
		 * Creates a new instance of an errored status.
		 * @param availability The plugin's current availability
		 * @param source The plugin's source
		 * @param errorType The type of error encountered
		 * @return The associated plugin status
		 */
		public static PluginLoadStatus buildErrorStatus(final Availability availability,
				final Source source,
				final PluginErrorType errorType) {
			// An errored status always carries its error type; a null fails here.
			Preconditions.checkNotNull(errorType);
			return new PluginLoadStatusImpl(availability, Status.ERRORED, source, errorType, null);
		}
		
		/**
		 * Creates a new instance of a cancelled status.
		 * @param availability The plugin's current availability
		 * @param source The plugin's source
		 * @param cancellationReason The reason the plugin was cancelled
		 * @return The associated plugin status
		 */
		public static PluginLoadStatus buildCancelledStatus(final Availability availability,
				final Source source,
				final CancellationReason cancellationReason) {
			// A cancelled status always carries its reason; a null fails here.
			Preconditions.checkNotNull(cancellationReason);
			return new PluginLoadStatusImpl(availability, Status.CANCELLED, source, null, cancellationReason);
		}
	}
}
