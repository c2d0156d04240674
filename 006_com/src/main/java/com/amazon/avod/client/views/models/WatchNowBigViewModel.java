/*
 * Turns one watch option for a movie or episode into the display values of a watch button. These
 * are the label, supplemental text and its position, reference marker, progress bar sizes, the
 * kind of playback action, and an optional device picker button model. The constructor checks its
 * arguments, then calls private compose, calculate, determine and create helpers in turn, each
 * reading the Context, Item and watch option and storing one final field. Nothing changes after
 * construction, so the getters only return these stored values. The progress helper depends on the
 * max computed just before it.
 */
package com.amazon.avod.client.views.models;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.OwnershipModelFactory;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.titlemodel.OwnershipModel;
import com.amazon.avod.resume.IWatchOption;
import com.amazon.avod.resume.WatchOptionType;
import com.amazon.avod.secondscreen.devicepicker.ConstantTimeDataSource;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerButtonModel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * ViewModel supplying data used to populate the elements of a watch now view.
 */
public class WatchNowBigViewModel {

    /**
     * Progress bar max value used when the progress bar shouldn't be shown.
     */
    public static final int NO_PROGRESS_BAR = 0;

    private final Item mItem;
    private final IWatchOption mWatchOption;

    /**
     * Each of these is derived once in the constructor from the item and watch option, and the
     * getters below return them unchanged.
     */
    private final String mRefMarker;
    private final String mText;
    @Nullable private final String mSupplementalText;
    private final SupplementalTextPosition mSupplementalTextPosition;
    private final int mProgressBarMax;
    private final int mProgressBarProgress;
    private final WatchActionType mWatchActionType;
    @Nullable private final DevicePickerButtonModel mDevicePickerButtonModel;

    /**
     * Constructs a new WatchNowBigViewModel. This is the public constructor. See
     * {@link #WatchNowBigViewModel(Context, Item, IWatchOption, boolean, boolean, boolean, int, OwnershipModelFactory)}.
     */
    public WatchNowBigViewModel(@Nonnull final Context context,
            @Nonnull final Item item,
            @Nonnull final IWatchOption watchOption,
            final boolean isPrimaryWatchOption,
            final boolean isLastResumeOption,
            final boolean isOneTapFlingOptionPresent,
            final int numAvailablePrimaryScreens) {
        // Supplies a new OwnershipModelFactory; the other constructor, marked visible for testing,
        // takes the factory as a parameter instead.
        this(context, item, watchOption, isPrimaryWatchOption, isLastResumeOption, isOneTapFlingOptionPresent, numAvailablePrimaryScreens, new OwnershipModelFactory());
    }

    /**
     * Constructs a new WatchNowBigViewModel using the given OwnershipModelFactory.
     */
    @VisibleForTesting
    WatchNowBigViewModel(@Nonnull final Context context,
                         @Nonnull final Item item,
                         @Nonnull final IWatchOption watchOption,
                         final boolean isPrimaryWatchOption,
                         final boolean isLastResumeOption,
                         final boolean isOneTapFlingOptionPresent,
                         final int numAvailablePrimaryScreens,
                         @Nonnull final OwnershipModelFactory ownershipModelFactory) {

        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(ownershipModelFactory, "ownershipModelFactory");
        mItem = Preconditions.checkNotNull(item, "item");
        mWatchOption = Preconditions.checkNotNull(watchOption, "watchOption");

        // Only movies and episodes are accepted, and composeText relies on this because each of
        // its content-type branches handles just these two.
        Preconditions.checkArgument(ContentType.isMovie(item.getContentType())
                || ContentType.isEpisode(item.getContentType()), "Item content type must be MOVIE or EPISODE.");

        // The progress bar is only computed when isLastResumeOption is true, so this ties that
        // case to RESUME options.
        if (isLastResumeOption) {
            Preconditions.checkArgument(watchOption.getType() == WatchOptionType.RESUME,
                    "Watch option must be of type RESUME if isLastResumeOption is true.");
        }

        mRefMarker = composeRefMarker(context, mWatchOption);
        mText = composeText(context, mWatchOption, mItem);
        mSupplementalText = composeSupplementalText(context, mItem, mWatchOption, ownershipModelFactory);
        mSupplementalTextPosition = determineSupplementalTextPosition(mWatchOption);
        // Must run before calculateProgressBarProgress, which takes this value as its scale and
        // treats zero as the signal to skip the calculation.
        mProgressBarMax = calculateProgressBarMax(context, mWatchOption, isLastResumeOption);
        mProgressBarProgress = calculateProgressBarProgress(mWatchOption, mProgressBarMax);
        mWatchActionType = determineWatchActionType(mWatchOption);
        // Built last and may be null; shouldShowDevicePickerButton holds the rules for when it
        // exists.
        mDevicePickerButtonModel = createDevicePickerButtonModel(context, mItem, mWatchOption, isPrimaryWatchOption, isOneTapFlingOptionPresent, numAvailablePrimaryScreens);
    }

    @Nonnull
    private String composeRefMarker(@Nonnull final Context context,
                                    @Nonnull final IWatchOption watchOption) {
        // Options aimed at a remote device use the on-device reference format; either format is
        // filled with the string named by the option type's fragment id.
        final String refFmt = watchOption.getRemoteDeviceDetails() == null
                ? context.getString(R.string.ref_fmt_watch_from_detail)
                : context.getString(R.string.ref_fmt_watch_on_device_from_detail);
        final String refStr = context.getString(watchOption.getType().getRefMarkerFragmentId());
        return String.format(refFmt, refStr);
    }

    @Nonnull
    private String composeText(@Nonnull final Context context,
            @Nonnull final IWatchOption watchOption,
            @Nonnull final Item item) {
        final String text;
        // START_OVER and ENTER_COMPANION_MODE get fixed labels, while RESUME and every other type
        // pick either a movie label or an episode label that includes the episode number.
        switch (watchOption.getType()) {
            case START_OVER:
                text = context.getString(R.string.download_options_watch_from_beginning);
                break;
            case ENTER_COMPANION_MODE:
                text = context.getString(R.string.watch_button_enter_companion_mode);
                break;
            case RESUME:
                if (ContentType.isMovie(item.getContentType())) {
                    text = context.getString(R.string.download_options_watch_resume);
                } else if (ContentType.isEpisode(item.getContentType())) {
                    text = context.getString(R.string.watch_button_content_type_episode_resume, item.getEpisodeNumber());
                } else {
                    // Not reached through the constructor, which rejects other content types
                    // first.
                    throw new IllegalArgumentException("Item content type must be MOVIE or EPISODE.");
                }
                break;
            default:
                if (ContentType.isMovie(item.getContentType())) {
                    text = context.getString(R.string.download_options_watch_default);
                } else if (ContentType.isEpisode(item.getContentType())){
                    text = context.getString(R.string.watch_button_content_type_episode_watch, item.getEpisodeNumber());
                } else {
                    throw new IllegalArgumentException("Item content type must be MOVIE or EPISODE.");
                }
        }

        return text;
    }

    @Nullable
    private String composeSupplementalText(@Nonnull final Context context,
            @Nonnull final Item item,
            @Nonnull final IWatchOption watchOption,
            @Nonnull final OwnershipModelFactory ownershipModelFactory) {
        final String supplementalText;

        // Precedence is companion mode, then remote device, then ownership, so a companion option
        // that also names a remote device still shows the now-playing text.
        if (watchOption.getType() == WatchOptionType.ENTER_COMPANION_MODE) {
            supplementalText = ContentType.isEpisode(item.getContentType())
                    ? context.getString(R.string.watch_button_now_playing_episode, item.getEpisodeNumber())
                    : context.getString(R.string.watch_button_now_playing);
        } else if (watchOption.getRemoteDeviceDetails() != null) {
            // Shows the remote device's name, read from the option's remote details.
            supplementalText = context.getString(R.string.watch_button_on_device, watchOption.getRemoteDeviceDetails().getDeviceName());
        } else {
            // Only local options consult the ownership model: AVOD or FVOD entitlement yields the
            // free-with-ads string, and anything else yields null, which getSupplementalText then
            // returns.
            final OwnershipModel ownershipModel = ownershipModelFactory.newTitleOwnershipModel(item);
            supplementalText = ownershipModel.isEntitledViaAVOD() || ownershipModel.isEntitledViaFVOD()
                               ? context.getString(R.string.free_with_ads)
                               : null;
        }

        return supplementalText;
    }

    @Nonnull
    private SupplementalTextPosition determineSupplementalTextPosition(@Nonnull final IWatchOption watchOption) {
         // Only companion mode places its now-playing text ahead of the main label.
         return watchOption.getType() == WatchOptionType.ENTER_COMPANION_MODE
                ? SupplementalTextPosition.BEFORE_MAIN_TEXT
                : SupplementalTextPosition.AFTER_MAIN_TEXT;
    }

    /**
     *  Return the progress bar max, or NO_PROGRESS_BAR if no progress bar should be shown.
     */
    private int calculateProgressBarMax(@Nonnull final Context context,
                                @Nonnull final IWatchOption watchOption,
                                final boolean isLastResumeOption) {
        if (isLastResumeOption) {
            // The max is a pixel width from resources, so the progress value comes out in the same
            // pixel units.
            return context.getResources().getDimensionPixelSize(R.dimen.avod_detail_page_watch_progress_width);
        } else {
            return NO_PROGRESS_BAR;
        }
    }

    /**
     * Return the progress bar progress, or NO_PROGRESS_BAR if progressBarMax
     * is NO_PROGRESS_BAR.
     */
    private int calculateProgressBarProgress(@Nonnull final IWatchOption watchOption, final int progressBarMax) {
        // If we know we're not showing a progress bar, then there's no need to calculate the progress.
        // (This also avoids dividing by the runtime in that case.)
        if (progressBarMax == NO_PROGRESS_BAR) {
            return NO_PROGRESS_BAR;
        }
        // Casting to double before dividing keeps the ratio fractional; for example, a max of 200
        // with timecode 1000 and runtime 3000 gives 0.333, and 200 times that truncates to 66.
        final double ratio = (double) watchOption.getTimecode() / watchOption.getRuntime();
        return (int) (progressBarMax * ratio);
    }

    /**
     * The three playback actions that determineWatchActionType chooses between, one per watch
     * button.
     */
    public enum WatchActionType {
        START_LOCAL_PLAYBACK_SESSION,
        START_REMOTE_PLAYBACK_SESSION,
        JOIN_REMOTE_SESSION,
    }

    @Nonnull
    private WatchActionType determineWatchActionType(@Nonnull final IWatchOption watchOption) {
        // Companion mode is tested first, so it yields JOIN_REMOTE_SESSION even when remote device
        // details are present; otherwise remote details select remote playback and their absence
        // selects local playback.
        return watchOption.getType() == WatchOptionType.ENTER_COMPANION_MODE
                ? WatchActionType.JOIN_REMOTE_SESSION
                : watchOption.getRemoteDeviceDetails() != null
                ? WatchActionType.START_REMOTE_PLAYBACK_SESSION
                : WatchActionType.START_LOCAL_PLAYBACK_SESSION;
    }

    @Nullable
    private DevicePickerButtonModel createDevicePickerButtonModel(@Nonnull final Context context,
                                                   @Nonnull final Item item,
                                                   @Nonnull final IWatchOption watchOption,
                                                   final boolean isPrimaryWatchOption,
                                                   final boolean isOneTapFlingOptionPresent,
                                                   final int numAvailablePrimaryScreens) {

        final boolean showDevicePickerButton =
                shouldShowDevicePickerButton(watchOption, isPrimaryWatchOption, isOneTapFlingOptionPresent, numAvailablePrimaryScreens);

        // A null result means no device picker button. Otherwise the model starts from the
        // option's timecode narrowed to int and carries a fling reference marker built from the
        // same fragment id that composeRefMarker uses.
        return !showDevicePickerButton
                ? null
                : new DevicePickerButtonModel(item, new ConstantTimeDataSource((int) watchOption.getTimecode()),
                context.getString(R.string.ref_fmt_fling_from_detail, context.getString(watchOption.getType().getRefMarkerFragmentId())));
    }

    /**
     * Worked cases: a primary option with a one-tap fling option present gets no button, and a
     * remote-device option with exactly one primary screen gets none, while the same remote option
     * with two screens gets one.
     */
    private boolean shouldShowDevicePickerButton(@Nonnull final IWatchOption watchOption,
                                                 final boolean isPrimaryWatchOption,
                                                 final boolean isOneTapFlingOptionPresent,
                                                 final int numAvailablePrimaryScreens) {
        // Never show a device picker button on companion mode options
        return watchOption.getType() != WatchOptionType.ENTER_COMPANION_MODE
                // Don't show a device picker button on the primary option when a one tap fling option is present
                && (!isPrimaryWatchOption || !isOneTapFlingOptionPresent)
                // Don't show a device picker button if this WO is for a remote device and there is only one primary screen
                && !(watchOption.getRemoteDeviceDetails() != null && numAvailablePrimaryScreens == 1);
    }

    @Nonnull
    public String getRefMarker() {
        return mRefMarker;
    }

    @Nonnull
    public String getText() {
        return mText;
    }

    @Nullable
    public String getSupplementalText() {
        return mSupplementalText;
    }

    @Nonnull
    public SupplementalTextPosition getSupplementalTextPosition() {
        return mSupplementalTextPosition;
    }

    /**
     * Zero, equal to NO_PROGRESS_BAR, unless the option was built as the last resume option.
     */
    public int getProgressBarMax() {
        return mProgressBarMax;
    }

    public int getProgressBarProgress() {
        return mProgressBarProgress;
    }

    public WatchActionType getWatchActionType() {
        return mWatchActionType;
    }

    @Nullable
    public DevicePickerButtonModel getDevicePickerButtonModel() {
        return mDevicePickerButtonModel;
    }

    @Nonnull
    public Item getItem() {
        return mItem;
    }

    @Nonnull
    public IWatchOption getWatchOption() {
        return mWatchOption;
    }

    public boolean isEnabled() {
        // Delegates to the watch option, always passing true.
        return mWatchOption.isEnabled(true);
    }

    /**
     * Defines the position of the supplemental text relative to the main text in the view.
     */
    public enum SupplementalTextPosition {
        /**
         * Chosen by determineSupplementalTextPosition, which gives BEFORE_MAIN_TEXT only to
         * companion mode options.
         */
        BEFORE_MAIN_TEXT,
        AFTER_MAIN_TEXT,
    }
}
