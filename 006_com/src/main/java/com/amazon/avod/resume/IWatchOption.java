package com.amazon.avod.resume;

import android.app.Activity;

import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base interface for WatchOptions. Capabilities include answering questions
 * specific to the WatchOption and implementing WatchOption-specific logic
 * for the UX.
 */
public interface IWatchOption {
	/**
	 * Value to use for {@link #isEnabled(boolean)} parameter.
	 * Method will take timecode into account before assessing
	 * whether option should be enabled.
	 */
	boolean STRICT_TIMECODE_CHECK = true;

	/**
	 * Timecode associated to this option.
	 *
	 * @return Timecode in milliseconds, non-negative.
	 */
	long getTimecode();

	/**
	 * Content runtime associated to this option.
	 * 
	 * @return Runtime in milliseconds, non-negative.
	 */
	long getRuntime();
	
	/**
	 * Type of option which is not mutually exclusive with other
	 * options.
	 * 
	 * @return WatchOptionType, not null.
	 */
	@Nonnull
	WatchOptionType getType();
	
	/**
	 * Provide remote device details related to this option. Most options
	 * won't have them and should return null here.
	 * 
	 * @return RemoteDeviceDetails, or null if not available.
	 */
	@Nullable
	RemoteDeviceDetails getRemoteDeviceDetails();
	
	/**
	 * Service the selection of this option, taking actions as appropriate,
	 * such as modifying the UX or issuing a playback.
	 * 
	 * @param activity Activity that will be impacted by the option, if any.
	 * Not null.
	 * @param refMarkerPrefix Prefix to use for the refMarker used in metric events.
	 * Not null.
	 */
	void handleSelect(@Nonnull final Activity activity, @Nonnull final String refMarkerPrefix);
	
	/**
	 * Determine whether this option is to be enabled or disabled. When disabled,
	 * the option may be presented to the user in such a manner as to indicate that
	 * it cannot be selected, e.g. by "greying out" its text.
	 * 
	 * @param strictTimecodeCheck Whether to evaluate eligibility based on timecode.
	 * True to evaluate using timecode or false to ignore timecode when evaluating.
	 * Using "true" is useful when timecode disqualifies most options (e.g. no match
	 * because timecode is higher than the watch option timecode) but you still want
	 * to show them to the user. Using "false" is useful when you want to show loaded
	 * options only (e.g. matching timecode, even if it means that no matches are found).
	 * @return "True" when the option is available for user selection or "false" when
	 * it should appear to be unavailable, e.g by "greying out" its text.
	 */
	boolean isEnabled(final boolean strictTimecodeCheck);
}
