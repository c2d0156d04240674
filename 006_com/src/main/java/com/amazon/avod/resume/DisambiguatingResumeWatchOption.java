package com.amazon.avod.resume;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;

import com.amazon.avod.R;
import com.amazon.avod.util.DateTimeUtils;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Aggregation of the more specific WatchOption implementations into one, which
 * disambiguates between Resume-In-Cloud and Resume-On-Device options.
 */
@Immutable
public final class DisambiguatingResumeWatchOption extends WatchOptionWrapper {
	/** Represents the Resume-in-Cloud option, not null. */
	private final IWatchOption mCloudOption;
	/** Represents the Resume-on-Device option, not null. */
	private final IWatchOption mDeviceOption;
	/** Dialog creator, not null. */
	private final TimecodeChoiceDialogCreator mTimecodeChoiceDialogCreator;

	/**
	 * Construct a double-sided (disambiguating) resume option.
	 * 
	 * @param cloudOption An option representing a resume on cloud, not null.
	 * @param deviceOption An option representing a resume on device, not null.
	 */
	public DisambiguatingResumeWatchOption(@Nonnull final IWatchOption cloudOption,
			@Nonnull final IWatchOption deviceOption) {
		// The default creator builds a real AlertDialog. The package-private constructor lets
		// tests supply their own creator.
		this(	cloudOption,
				deviceOption,
				new DefaultTimecodeChoiceDialogCreator());
	}

	/**
	 * Construct a double-sided (disambiguating) resume option.
	 * 
	 * @param cloudOption An option representing a resume on cloud, not null.
	 * @param deviceOption An option representing a resume on device, not null.
	 * @param timecodeChoiceDialogCreator Factory for dialog that will present timecode options, not null.
	 */
	@VisibleForTesting
	DisambiguatingResumeWatchOption(@Nonnull final IWatchOption cloudOption,
			@Nonnull final IWatchOption deviceOption,
			@Nonnull final TimecodeChoiceDialogCreator timecodeChoiceDialogCreator) {
		// Only the device option is handed to WatchOptionWrapper. The cloud option is private to
		// this class and is used only to build the dialog.
		super(deviceOption);
		mCloudOption = checkNotNull(cloudOption);
		mDeviceOption = checkNotNull(deviceOption);
		mTimecodeChoiceDialogCreator = checkNotNull(timecodeChoiceDialogCreator);
		// Both options must describe the same title runtime, and only their timecodes may differ.
		// If the runtimes differ, construction fails with IllegalArgumentException.
		checkArgument(cloudOption.getRuntime() == deviceOption.getRuntime(),
				"Provided watch options cannot have different runtimes.");
	}

	@Override
	public WatchOptionType getType() {
		// This is always RESUME, whatever types the two wrapped options report.
		return WatchOptionType.RESUME;
	}

	@Override
	public void handleSelect(@Nonnull final Activity activity, @Nonnull final String refMarker) {
		checkNotNull(activity);
		
		// Each button forwards to its own option's handleSelect with the same refMarker. Nothing
		// else happens on a click.
		final OnClickListener cloudClickListener = new OptionOnClickListener(activity, mCloudOption, refMarker);
		final OnClickListener deviceClickListener = new OptionOnClickListener(activity, mDeviceOption, refMarker);
		
		final AlertDialog timecodeChoiceDialog = mTimecodeChoiceDialogCreator.createTimecodeChoiceDialog(
				activity,
				getCloudOptionText(activity, mCloudOption),
				getDeviceOptionText(activity, mDeviceOption),
				cloudClickListener,
				deviceClickListener);

		// Selection is deferred. This method returns once the dialog is shown, and the chosen
		// option acts later in the click callback.
		timecodeChoiceDialog.show();
	}
	
	@Override
	public boolean isEnabled(final boolean strictTimecodeCheck) {
		// The cloud option is never consulted here, because it is not visible to
		// WatchOptionWrapper.
		return super.isEnabled(strictTimecodeCheck);
	}
	
	private static String getCloudOptionText(
			final Context context,
			final IWatchOption cloudOption) {
		return getResumeText(context, R.string.download_options_watch_resume_cloud, cloudOption);
	}

	private static String getDeviceOptionText(
			final Context context,
			final IWatchOption deviceOption) {
		return getResumeText(context, R.string.download_options_watch_resume_device, deviceOption);
	}

	private static String getResumeText(final Context context,
			final int watchOptionStringResId,
			final IWatchOption watchOption) {
		// A new DateTimeUtils is created on every call. The test overload below accepts one
		// instead.
		final DateTimeUtils dateTimeUtils = new DateTimeUtils(context);
		return getResumeText(context, watchOptionStringResId, watchOption, dateTimeUtils);
	}
	
	@VisibleForTesting
	static String getResumeText(final Context context,
			final int watchOptionStringResId,
			final IWatchOption watchOption,
			final DateTimeUtils dateTimeUtils) {
		// The timecode is in milliseconds, and the division below truncates it to whole seconds,
		// e.g. 125500 ms becomes 125 s.
		String message = context.getString(watchOptionStringResId);
		
		// Add the timecode, if available.
		final String timecodeString = dateTimeUtils.getResumeTime(watchOption.getTimecode() / TimeUnit.SECONDS.toMillis(1));
		// An empty resume time leaves the bare option label. Otherwise the label and time are
		// combined through the format string.
		if (!TextUtils.isEmpty(timecodeString)) {
			message = context.getString(R.string.download_options_watch_timecode_format,
					message,
					timecodeString);
		}
		
		return message;
	}

	/**
	 * Factory for the AlertDialog presenting the timecode choices (type of resume),
	 * to facilitate unit-testing.
	 */
	@VisibleForTesting
	static interface TimecodeChoiceDialogCreator {

		/**
		 * Create the dialog, or mock.
		 * 
		 * @param context The context in which this is triggered.
		 * @param cloudText Text specific to cloud-related option, not null.
		 * @param deviceText Text specific to device-related option, not null.
		 * @param cloudClickListener Listener to apply to cloud-related option, not null.
		 * @param deviceClickListener Listener to apply to device-related option, not null.
		 * @return Dialog to host timecode choices, as created or mocked.
		 */
		@Nonnull
		public AlertDialog createTimecodeChoiceDialog(
				@Nonnull final Context context,
				@Nonnull final String cloudText,
				@Nonnull final String deviceText,
				@Nonnull final OnClickListener cloudClickListener,
				@Nonnull final OnClickListener deviceClickListener);

	}

	/**
	 * Default dialog creator.
	 */
	private static class DefaultTimecodeChoiceDialogCreator implements TimecodeChoiceDialogCreator {
		
		@Override
		public AlertDialog createTimecodeChoiceDialog(
				final Context context,
				final String cloudText,
				final String deviceText,
				final OnClickListener cloudClickListener,
				final OnClickListener deviceClickListener) {
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			// Each side's text and listener must stay on the same button. Device uses the positive
			// button and cloud the negative one.
			return dialogBuilder
					.setTitle(R.string.download_options_watch_resume_dialog_title)
					.setMessage(R.string.download_options_watch_resume_dialog_message)
					.setPositiveButton(deviceText, deviceClickListener)
					.setNegativeButton(cloudText, cloudClickListener)
					.create();
		}
	}

	/**
	 * Listen to resume option selection within a given options group, and
	 * forward to the relevant WatchOption.
	 */
	private static class OptionOnClickListener implements OnClickListener {
		final Activity mActivity;
		final IWatchOption mWatchOption;
		final String mRefMarker;

		/**
		 * Construct the OnClickListener.
		 * @param activity Context in which to process user selections, not null.
		 * @param watchOption Watch option to forward user-selected option to, not null.
		 * @param refMarker Ref marker prefix used for Metrics recording, not null.
		 */
		OptionOnClickListener(@Nonnull final Activity activity,
				@Nonnull final IWatchOption watchOption,
				@Nonnull final String refMarker) {
			mActivity = checkNotNull(activity);
			mWatchOption = checkNotNull(watchOption);
			mRefMarker= checkNotNull(refMarker);
		}
		
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			// The `which` argument is ignored. Each listener is bound to exactly one option, so
			// the listener that fires already identifies the choice.
			mWatchOption.handleSelect(mActivity, mRefMarker);
		}

	}

}
