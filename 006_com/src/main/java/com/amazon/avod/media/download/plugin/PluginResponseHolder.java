package com.amazon.avod.media.download.plugin;

import com.amazon.avod.media.download.plugin.PluginLoadStatus.Availability;
import com.amazon.avod.media.download.plugin.PluginLoadStatus.CancellationReason;
import com.amazon.avod.media.download.plugin.PluginLoadStatus.Source;
import com.amazon.avod.media.download.plugin.PluginLoadStatus.Status;
import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * In charge of tracking the current status of a plugin.
 * 
 * The load status follows UNKNOWN --> LOADING --> (LOADED, ERRORED or CANCELLED).
 * Errors are represented in both plugin load status and error type, cancellations
 * in both plugin load status and cancellation reason.
 */
public class PluginResponseHolder {
	/**
	 * Set of valid statuses that may be entered through this class.
	 */
	@VisibleForTesting
	public static final Set<Status> ACCEPTED_LOAD_STATUSES = ImmutableSet.of(Status.UNKNOWN, Status.LOADING,
			Status.LOADED, Status.ERRORED, Status.CANCELLED);
	
	/**
	 * Set of expected finish statuses.
	 */
	@VisibleForTesting
	public static final Set<Status> ACCEPTED_EXIT_STATUSES = ImmutableSet.of(Status.LOADED, Status.ERRORED, Status.CANCELLED);
	
	
	/**
	 * Availability reported by our plugin.
	 */
	private Availability mAvailability; 
	
	/**
	 * Current load status of the plugin.
	 */
	private Status mLoadStatus;
	
	/**
	 * Source that the plugin is loaded from.
	 */
	private Source mLoadSource;
	
	/**
	 * Error type of the plugin, if any.
	 */
	private PluginErrorType mErrorType;
	
	/**
	 * Cancellation reason of the plugin, if any.
	 */
	private CancellationReason mCancellationReason;
	
	/**
	 * Starts out with all values at their defaults.
	 */
	public PluginResponseHolder() {
		// A new holder starts at UNKNOWN with no error type or cancellation reason.
		reset();
	}
	
	/**
	 * Resets all plugin load statuses to their default values.
	 */
	public void reset() {
		// Error type and reason are cleared too, so a reused holder restarts at UNKNOWN and can
		// move through LOADING again.
		mLoadStatus = Status.UNKNOWN;
		mLoadSource = Source.UNKNOWN;
		mAvailability = Availability.UNKNOWN;
		mErrorType = null;
		mCancellationReason = null;
	}
	
	/**
	 * Sets the plugin's availability.
	 * 
	 * Can not be null.
	 */
	public void setPluginAvailability(final Availability availability) {
		Preconditions.checkNotNull(availability); 
		mAvailability = availability;
	}
	
	/**
	 * Sets the plugin's load source.
	 * 
	 * Can not be null.
	 */
	public void setPluginSource(final Source loadSource) {
		Preconditions.checkNotNull(loadSource);
		mLoadSource = loadSource;
	}
	
	/**
	 * Moves plugin's load state to a new state other than Errored or Cancelled.
	 * 
	 * Use transitionToError or transitionToCancelled to move into those states.
	 */
	public void transitionToStatus(final Status loadStatus) {
		// ERRORED and CANCELLED are rejected here so that they are only entered together with
		// their error type or reason.
		Preconditions.checkArgument(Status.ERRORED != loadStatus, "Cannot transition to Errored state with this method. Use transitionToError instead");
		Preconditions.checkArgument(Status.CANCELLED != loadStatus, "Cannot transition to Cancelled state with this method. Use transitionToCancelled instead");
		transitionToStatusInner(loadStatus);
	}
	
	
	/**
	 * Sets the plugin's load state to cancelled.
	 * 
	 * Can not be null.
	 */
	public void transitionToCancelled(final CancellationReason cancellationReason) {
		Preconditions.checkNotNull(cancellationReason);
		// The reason is stored before the transition is validated; if validation throws, the
		// reason stays set but the status is unchanged.
		mCancellationReason = cancellationReason;
		transitionToStatusInner(Status.CANCELLED);
	}
	
	/**
	 * Sets the plugin's load state to errored.
	 * 
	 * Can not be null.
	 */
	public void transitionToError(final PluginErrorType errorType) {
		Preconditions.checkNotNull(errorType);
		// The error type is stored before the transition is validated; if validation throws, it
		// stays set but the status is unchanged.
		mErrorType = errorType;
		transitionToStatusInner(Status.ERRORED);
	}
	
	/**
	 * Transitions to a new load status and validates that the transition is legal.
	 */
	private void transitionToStatusInner(final Status loadStatus) {
		// A null or unlisted status fails here with an IllegalArgumentException, before the state
		// machine check.
		Preconditions.checkArgument(ACCEPTED_LOAD_STATUSES.contains(loadStatus),
				"Unexpected load status encountered %s", loadStatus);
		validateTransition(loadStatus);
		mLoadStatus = loadStatus;
	}
	
	/**
	 * The plugin's state machine is:
	 * (Unknown) --> (Loading) --> (Loaded -or- Errored -or- Cancelled)
	 * 
	 * Loaded, Errored and Cancelled are final states.
	 */
	private void validateTransition(final Status loadStatus) {
		// Illegal transitions throw an IllegalStateException. For example, UNKNOWN to LOADED
		// fails, and so does repeating the current state, such as LOADING to LOADING.
		switch(mLoadStatus) {
			case UNKNOWN:
				Preconditions.checkState(Status.LOADING == loadStatus, 
						"Unknown state must transition to loading state, can't transition to %s", loadStatus);
				break;
			case LOADING:
				Preconditions.checkState(ACCEPTED_EXIT_STATUSES.contains(loadStatus),
						"Loading must transition to an exit state, can't transition to %s", loadStatus);
				break;
			case LOADED:
			case ERRORED:
			case CANCELLED:
				// This always throws: a terminal state accepts no further transition until reset
				// is called.
				Preconditions.checkState(false, "Can't transition away from %s", mLoadStatus);
				break;
		}
	}
	
	public Availability getAvailability() {
		return mAvailability;
	}
	
	public Status getLoadStatus() {
		return mLoadStatus;
	}
	
	public Source getLoadSource() {
		return mLoadSource;
	}
	
	public PluginErrorType getErrorType() {
		return mErrorType;
	}
	
	public CancellationReason getCancellationReason() {
		return mCancellationReason;
	}
	
	/**
	 * Returns the current result for a plugin that may still be in progress.
	 */
	protected final PluginLoadStatus deriveInProgressResult() {
		return deriveResult(false);
	}
	
	/**
	 * Returns the current result for a plugin that is expected to be finished.
	 * If it has not reached a completion status, the result is a RUNTIME error.
	 */
	protected final PluginLoadStatus deriveFinishedResult() {
		return deriveResult(true);
	}
	
	/**
	 * Shared implementation for in-progress and finished results.
	 * @param isFinished True if the plugin is expected to be at a completion status.
	 */
	private PluginLoadStatus deriveResult(final boolean isFinished) {
		return deriveLoadStatus(getLoadStatus(), getLoadSource(), getAvailability(), getErrorType(), getCancellationReason(), isFinished);
	}
	
	/**
	 * @param isFinished True if the plugin is expected to be at a completion status.
	 */
	private PluginLoadStatus deriveLoadStatus(final Status status, final Source source, final Availability availability, 
			final PluginErrorType errorType, final CancellationReason cancellationReason, final boolean isFinished) {
		/*
		 * A finished plugin that is not at a completion status was interrupted.
		 */
		final boolean exitedSuccessfully = Status.isCompletionStatus(status);
		// When isFinished is false, the stored status passes through unchanged, so an in-progress
		// result may still be UNKNOWN or LOADING.
		final boolean isInterrupted = isFinished && !exitedSuccessfully;
		
		/*
		 * Interrupted plugins are reported as RUNTIME errors.
		 */
		final Status derivedStatus = isInterrupted ? Status.ERRORED : status;
		// Both status and error type are overridden, so buildErrorStatus gets a non-null error
		// type even though none was stored.
		final PluginErrorType derivedErrorType = isInterrupted ? PluginErrorType.RUNTIME : errorType;

		final PluginLoadStatus loadStatus;
		// For ERRORED or CANCELLED, the stored error type or reason is non-null because the
		// transition methods set it before changing the status.
		switch (derivedStatus) {
			case ERRORED:
				loadStatus = PluginLoadStatusImpl.Factory.buildErrorStatus(availability, source, derivedErrorType);
				break;
			case CANCELLED:
				loadStatus = PluginLoadStatusImpl.Factory.buildCancelledStatus(availability, source, cancellationReason);
				break;
			default:
				// Only statuses other than ERRORED and CANCELLED reach here, so the checks in
				// buildGenericStatus pass.
				loadStatus = PluginLoadStatusImpl.Factory.buildGenericStatus(availability, derivedStatus, source);
				break;
		}
		return loadStatus;
	}
}
