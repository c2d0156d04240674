/*
 * Builds the large watch button on a title details page from a view model. The constructor
 * inflates the layout and wires the device picker so that each of its visibility changes re-pads
 * the button text. setData, or update later, re-applies the enabled state, click handler,
 * background, text and progress bar from the stored model. A click logs time-to-watch, disables
 * the button for one second through a background task, and passes the hosting activity and ref
 * marker to the model's watch option. setData must run before update, because the configure
 * methods read the model without a null check.
 */
package com.amazon.avod.client.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.views.buttons.WatchNowDevicePicker;
import com.amazon.avod.client.views.models.WatchNowBigViewModel;
import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.Item;
import com.amazon.avod.metrics.DetailPageTimeToWatchNowMetricsLogger;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.ActivityMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.resume.IWatchOption;
import com.amazon.avod.util.EnumUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewListeners;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Displays the large size watch now "Button" view on item title details page.
 */
public class WatchNowBigView extends RelativeLayout {
    /**
     * Minimum time the button stays disabled after a click; DisableTimerTask sleeps this long off
     * the main thread before re-enabling it.
     */
    private static final long MIN_MILLISECONDS_BETWEEN_CLICKS = 1000;
    /**
     * Background drawable for each watch action type. configureButtonLayout unboxes the looked-up
     * value to an int, so a type with no entry would throw a NullPointerException there.
     */
    private static final ImmutableMap<WatchNowBigViewModel.WatchActionType, Integer> WATCH_ACTION_TYPE_BG_RESOURCE_MAP = EnumUtils.checkFullMapping(WatchNowBigViewModel.WatchActionType.class,
            ImmutableMap.<WatchNowBigViewModel.WatchActionType, Integer>of(
                    WatchNowBigViewModel.WatchActionType.START_LOCAL_PLAYBACK_SESSION, R.drawable.btn_watch_amazon_dark,
                    WatchNowBigViewModel.WatchActionType.START_REMOTE_PLAYBACK_SESSION, R.drawable.btn_one_tap_fling_amazon_dark,
                    WatchNowBigViewModel.WatchActionType.JOIN_REMOTE_SESSION, R.drawable.btn_join_amazon_dark
            ));

    private final DetailPageTimeToWatchNowMetricsLogger mDPTimeToWatchNowLogger;
    private final ClickListenerFactory mClickListenerFactory;
    private final AsinResolver mAsinResolver;
    private final Button mWatchNowButton;
    private final ProgressBar mProgressBar;
    private final WatchNowDevicePicker mDevicePickerButton;
    /**
     * The only mutable field: null until setData runs, and replaced by each later setData call.
     */
    private WatchNowBigViewModel mWatchNowBigViewModel;

    public WatchNowBigView(@Nonnull final Context context,
                            @Nonnull final DetailPageTimeToWatchNowMetricsLogger timeToWatchNowLogger,
                            @Nonnull final ClickListenerFactory clickListenerFactory) {
        // Supplies a fresh AsinResolver; the package-private constructor takes one as a parameter
        // so tests can pass their own.
        this(context,
                timeToWatchNowLogger,
                clickListenerFactory,
                new AsinResolver());
    }

    @VisibleForTesting
    WatchNowBigView(@Nonnull final Context context,
                     @Nonnull final DetailPageTimeToWatchNowMetricsLogger timeToWatchNowLogger,
                     @Nonnull final ClickListenerFactory clickListenerFactory,
                     @Nonnull final AsinResolver asinResolver) {
        super(context);
        mDPTimeToWatchNowLogger = Preconditions.checkNotNull(timeToWatchNowLogger, "timeToWatchNowLogger");
        mClickListenerFactory = Preconditions.checkNotNull(clickListenerFactory, "clickListenerFactory");
        mAsinResolver = Preconditions.checkNotNull(asinResolver, "asinResolver");

        // Attaching to this layout puts the inflated children directly under it, so the
        // findViewById calls below can find them; each cast assumes the view with that id has that
        // type.
        ProfiledLayoutInflater.from(context).inflate(R.layout.watch_now_big, this, true);
        mWatchNowButton = (Button) findViewById(R.id.WatchNowBigButton);
        mProgressBar = (ProgressBar) findViewById(R.id.WatchNowProgressBar);
        mDevicePickerButton = (WatchNowDevicePicker) findViewById(R.id.DevicePickerButton);
        // Padding is recomputed only when the picker's setVisibility is called after this listener
        // is set.
        mDevicePickerButton.setOnVisibilityChangeListener(new ViewListeners.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChange(final int oldVisibility, final int newVisibility) {
                updateWatchTextPadding(newVisibility);
            }
        });
    }

    /**
     *
     * @param watchNowBigViewModel to be used to hydrate the view
     */
    public void setData(@Nonnull final WatchNowBigViewModel watchNowBigViewModel) {
        // Checks for null before storing, so a null model fails here rather than partway through
        // configureAllUI.
        mWatchNowBigViewModel = Preconditions.checkNotNull(watchNowBigViewModel, "watchNowBigViewModel");
        configureAllUI();
    }

    /**
     * Re-applies the stored model, for example after its contents change; it needs an earlier
     * setData call.
     */
    public void update() {
        configureAllUI();
    }

    public Button getDevicePickerButton() {
        // The cast succeeds only when the picker in the layout is a Button subclass, such as
        // WatchNowDevicePickerDefault.
        return (Button)mDevicePickerButton;
    }

    private void updateWatchTextPadding(final int devicePickerVisibility) {
        // The drawable padding is negative by the play icon's width, plus the device picker's
        // width while the picker is visible.
        final Resources res = getResources();
        // Index 0 of getCompoundDrawables is the left drawable; it is null when none is set, and
        // the icon width then counts as 0.
        final Drawable playIcon = mWatchNowButton.getCompoundDrawables()[0];
        final int devicePickerSize = res.getDimensionPixelSize(R.dimen.avod_detail_page_device_picker_width);
        final int playIconWidth = playIcon == null ? 0 : playIcon.getIntrinsicWidth();
        final int offsetRight = devicePickerVisibility == View.VISIBLE ? devicePickerSize : 0;
        // Example: a 48 px icon with a visible 60 px picker gives -48 + 60 = 12; with the picker
        // hidden it gives -48. INVISIBLE and GONE both count as hidden.
        final int drawablePadding = -playIconWidth + offsetRight;
        mWatchNowButton.setCompoundDrawablePadding(drawablePadding);
    }

    private void configureAllUI() {
        configureButtonLayout();
        configureButtonText();
        configureProgressBar();
    }

    private void configureProgressBar() {
        // A max of zero hides the bar with GONE so it takes no space. setMax runs before
        // setProgress because ProgressBar clamps progress to the current max.
        if (mWatchNowBigViewModel.getProgressBarMax() != 0) {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setMax(mWatchNowBigViewModel.getProgressBarMax());
            mProgressBar.setProgress(mWatchNowBigViewModel.getProgressBarProgress());
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void configureButtonLayout() {
        // A disabled model only disables the button and leaves any earlier click listener
        // attached. The background below is applied in both branches.
        if (!mWatchNowBigViewModel.isEnabled()) {
            mWatchNowButton.setEnabled(false);
        } else {

            Item item = mWatchNowBigViewModel.getItem();

            // The factory's listener receives playStartOnClickListener along with the item's
            // playback ASIN and content type; the item must be non-null here.
            OnClickListener onClickListener = mClickListenerFactory.newConnectionAndDownloadAwareOnClickListener(
                    playStartOnClickListener,
                    mAsinResolver.getPlaybackAsinToUse(item),
                    item.getContentType());

            mWatchNowButton.setOnClickListener(onClickListener);
            mWatchNowButton.setEnabled(true);
        }

        //Attaching background drawable to the watch button
        int bgResourceId = WATCH_ACTION_TYPE_BG_RESOURCE_MAP.get(mWatchNowBigViewModel.getWatchActionType());
        mWatchNowButton.setBackgroundResource(bgResourceId);

    }

    private void configureButtonText() {
        // The button's current text color goes in as the supplemental color, so the color span
        // re-applies it over the smaller-text part.
        final CharSequence formattedButtonText = getFormattedButtonText(getContext(),
                mWatchNowBigViewModel,
                mWatchNowButton.getCurrentTextColor());
        mWatchNowButton.setText(formattedButtonText);
    }

    /**
     * Static and package-visible so the text can be built without a view. It returns the model's
     * plain text when there is no supplemental text, and a spannable otherwise.
     */
    @VisibleForTesting
    static CharSequence getFormattedButtonText(final Context context,
                                                final WatchNowBigViewModel viewModel,
                                                final int supplementalTextColor) {
        final CharSequence formattedText;

        final String supplementalText = viewModel.getSupplementalText();
        if (supplementalText == null) {
            formattedText = viewModel.getText();
        } else {
            // Here, the button is split into two lines: a main text and a smaller supplemental
            // text. The supplemental text can be set in a smaller font and a different foreground
            // color, and it can also be placed either above or below the main text.
            final String mainText = viewModel.getText();
            final WatchNowBigViewModel.SupplementalTextPosition supplementalTextPosition = viewModel.getSupplementalTextPosition();

            // Make the final text and set the offsets to the supplemental text span.
            final String fullText;
            final int supplementalOffsetBegin;
            final int supplementalOffsetEnd;
            // Any other position, including null, puts the supplemental text after the main text.
            if (supplementalTextPosition == WatchNowBigViewModel.SupplementalTextPosition.BEFORE_MAIN_TEXT) {
                fullText = supplementalText + "\n" + mainText;
                supplementalOffsetBegin = 0;
                // Example: supplemental "New" and main "Play" give "New\nPlay" with a span of 0 to
                // 4, which includes the newline.
                supplementalOffsetEnd = supplementalText.length() + 1;
            } else {
                fullText = mainText + "\n" + supplementalText;
                // Example: main "Play" and supplemental "Ep 2" give "Play\nEp 2" with a span of 5
                // to 9, so the newline is not styled.
                supplementalOffsetBegin = mainText.length() + 1;
                supplementalOffsetEnd = fullText.length();
            }

            // Apply the theme for smaller font size and set the foreground color.
            final SpannableStringBuilder spannableText = new SpannableStringBuilder(fullText);
            // This is the same builder object, so the spans set below appear in the returned
            // value.
            formattedText = spannableText;

            final TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(context, R.style.AVOD_TextAppearance_Light_XXSmall);
            final ForegroundColorSpan colorSpan = new ForegroundColorSpan(supplementalTextColor);
            spannableText.setSpan(textAppearanceSpan, supplementalOffsetBegin, supplementalOffsetEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(colorSpan, supplementalOffsetBegin, supplementalOffsetEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return formattedText;
    }

    /**
     * One listener is shared across setData calls; configureButtonLayout wraps it again each time
     * the button is enabled.
     */
    private final android.view.View.OnClickListener playStartOnClickListener = new android.view.View.OnClickListener() {
        /**
         * User explicitly clicked on watch now button that yields to starting playback.
         */
        @SuppressClickstreamReason("Duplicate report.")
        @Override
        public void onClick(final View view) {
            // The playback start marker is triggered before any other work in the click.
            Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.PLAYBACK);

            // Logs the click with the metrics logger that the constructor received.
            mDPTimeToWatchNowLogger.onWatchNowClick();

            /*
            We need to disable the watch button for an interval to prevent duplicate clicks
             */
            new DisableTimerTask().execute();

            /*
            Generate watch action based on watch option
             */
            final IWatchOption watchOption = mWatchNowBigViewModel.getWatchOption();
            // The cast requires the view's context to be an Activity; a view built with any other
            // context would throw a ClassCastException here.
            watchOption.handleSelect((Activity)getContext(), mWatchNowBigViewModel.getRefMarker());
        }
    };

    /**
     * onPreExecute and onPostExecute run on the main thread, so the enabled state only changes
     * there; only the sleep runs in the background. Each click starts a new task.
     */
    private class DisableTimerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            mWatchNowButton.setEnabled(false);
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // An interrupt ends the sleep early, so the button is re-enabled sooner.
                TimeUnit.MILLISECONDS.sleep(MIN_MILLISECONDS_BETWEEN_CLICKS);
            } catch (final InterruptedException e) {
                //Nothing to do here.
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            mWatchNowButton.setEnabled(true);
        }
    }
}
