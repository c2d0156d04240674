package com.amazon.avod.xray.card.view;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.animation.OpenCloseAnimationController;
import com.amazon.avod.client.animation.OpenCloseAnimationFactory;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.util.playback.DurationUtils;
import com.amazon.avod.xray.listener.OnJumpToTimeListener;
import com.amazon.avod.xray.model.XrayFactViewModel;
import com.amazon.avod.xray.util.XrayPageInfoUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * A view to display a single {@link XrayFactViewModel} with all details.
 */
public class XrayFullFactTileView extends RelativeLayout {

    /**
     * How long to use when opening the animated details.
     */
    private static final int ANIMATION_OPEN_DURATION_MS = 300;

    /**
     * How long to use when closing the animated details.
     */
    private static final int ANIMATION_CLOSE_DURATION_MS = 300;

    /**
     * Shows the fact type.
     */
    private final TextView mFactTypeView;

    /**
     * Shows the spoiler alert message.
     */
    private final TextView mSpoilerAlertView;

    /**
     * Shows the scene number.
     */
    private final TextView mSceneNumberView;

    /**
     * Shows the scene name.
     */
    private final TextView mSceneNameView;

    /**
     * Shows the scene time.
     */
    private final TextView mSceneTimeView;

    /**
     * The main text of the fact.
     */
    private final TextView mFactTextView;

    /**
     * Takes the user to a scene where this fact appears.
     */
    private final View mJumpToSceneButton;

    /**
     * Container for related actor images.
     */
    private final LinearLayout mRelatedActorsGroup;

    /**
     * List of available related actor views.
     */
    private final List<BadgeableCoverView> mRelatedActorViews;

    /**
     * Handles display transitions between the compact and expanded views.
     */
    private final OpenCloseAnimationController mAnimationController;

    /**
     * ViewGroup used to show spoiler alert and spoiler info.
     */
    private final View mSpoilerContainer;

    /**
     * Format for the scene time info text.
     */
    private final String mSceneInfoFormat;

    /**
     * Format for the fact type label of a spoiler fact.
     */
    private final String mFactTypeFormatWithSpoiler;

    /**
     * Format for the Scene number label.
     */
    private final String mSceneNumberFormat;

    /**
     * Maximum number of related actors.
     */
    private final int mMaxNumberRelatedActors;

    /**
     * Set only by initialize, together with the page info source. setModel treats a null listener
     * as not initialized.
     */
    private OnJumpToTimeListener mOnJumpToTimeListener;

    private PageInfoSource mPageInfoSource;

    /**
     * Scratch that builds the video time string.
     */
    private final StringBuilder mVideoTimeBuilder;

    /**
     * Inflates the tile layout into this view and builds one actor image slot per allowed related
     * actor.
     */
    public XrayFullFactTileView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final Resources resources = context.getResources();
        final ProfiledLayoutInflater inflater = ProfiledLayoutInflater.from(context);

        // Takes one argument, the model's fact type string. It is used only for spoiler facts.
        mFactTypeFormatWithSpoiler = resources.getString(R.string.xray_fact_type_format_for_text_to_the_right);

        mSceneNumberFormat = resources.getString(R.string.xray_fact_scene_number_format);
        // The leading space separates the time from the preceding text. For example, 125 s becomes
        // " 00:02:05".
        mSceneInfoFormat = " %s";
        // Same resource as the adapter's stride, which keeps the adapter's image indexes unique
        // across rows.
        mMaxNumberRelatedActors = resources.getInteger(R.integer.xray_full_fact_number_related_actors);

        // Inflate layout
        inflater.inflate(R.layout.xray_full_fact_tile_view_layout, this, true);

        // Get handles to views
        mFactTypeView = (TextView) findViewById(R.id.fact_type);
        mSpoilerAlertView = (TextView) findViewById(R.id.spoiler_alert);
        mSceneNumberView = (TextView) findViewById(R.id.scene_number);
        mSceneNameView = (TextView) findViewById(R.id.scene_name);
        mSceneTimeView = (TextView) findViewById(R.id.scene_time);
        mFactTextView = (TextView) findViewById(R.id.fact_text);
        mJumpToSceneButton = findViewById(R.id.jump_to_scene);
        mRelatedActorsGroup = (LinearLayout) findViewById(R.id.related_actors);
        mSpoilerContainer = findViewById(R.id.spoiler_container);

        // Status check
        Preconditions.checkState(mFactTypeView != null);
        // Every view handle must resolve, so a layout missing any of these ids fails here at
        // construction rather than on the first bind.
        Preconditions.checkState(mSpoilerAlertView != null);
        Preconditions.checkState(mSceneNumberView != null);
        Preconditions.checkState(mSceneNameView != null);
        Preconditions.checkState(mSceneTimeView != null);
        Preconditions.checkState(mFactTextView != null);
        Preconditions.checkState(mJumpToSceneButton != null);
        Preconditions.checkState(mRelatedActorsGroup != null);
        Preconditions.checkState(mSpoilerContainer != null);

        // Create animation controller
        mAnimationController = new OpenCloseAnimationController(mSpoilerContainer, new OpenCloseAnimationFactory());
        // The open and close durations are set, but setModel always keeps the details open.
        mAnimationController.setOpenDuration(ANIMATION_OPEN_DURATION_MS);
        mAnimationController.setCloseDuration(ANIMATION_CLOSE_DURATION_MS);

        // Scratch buffer used to generate video time strings.
        mVideoTimeBuilder = new StringBuilder();

        // Setup image views to display related actors.
        mRelatedActorViews = Lists.newArrayListWithExpectedSize(mMaxNumberRelatedActors);
        // The adapter fills these slots by position. The list size is fixed here and never
        // changes.
        for (int i = 0; i < mMaxNumberRelatedActors; ++i) {
            // The container is inflated against the group without being attached to it. It is
            // added explicitly below, after its image view is kept.
            final View imageViewContainer = inflater.inflate(R.layout.avod_actor_image_view, mRelatedActorsGroup, false);
            final BadgeableCoverView imageView = (BadgeableCoverView) imageViewContainer.findViewById(R.id.Image);

            mRelatedActorViews.add(imageView);

            mRelatedActorsGroup.addView(imageViewContainer);
            // It requires some extra work to add margins to the image views.
            final ViewGroup.LayoutParams layoutParams = imageViewContainer.getLayoutParams();
            // The dimension is truncated to whole pixels and is the same for every slot.
            final int imageMargin = (int) context.getResources().getDimension(R.dimen.avod_spacing_medium);
            // The margin goes on the container. Params without margin support are copied into
            // MarginLayoutParams, keeping their width and height.
            if (layoutParams instanceof MarginLayoutParams) {
                ((MarginLayoutParams) layoutParams).rightMargin = imageMargin;
            } else {
                final MarginLayoutParams newLayoutParams = new MarginLayoutParams(layoutParams);
                newLayoutParams.rightMargin = imageMargin;
                imageViewContainer.setLayoutParams(newLayoutParams);
            }
        }
    }

    /**
     * Initialize the view.
     */
    public void initialize(@Nonnull final PageInfoSource pageInfoSource, @Nonnull final OnJumpToTimeListener listener) {
        // Must be called before setModel.
        mPageInfoSource = Preconditions.checkNotNull(pageInfoSource, "pageInfoSource was null");
        mOnJumpToTimeListener = Preconditions.checkNotNull(listener, "listener was null");
    }

    private boolean isInitialized() {
        return mOnJumpToTimeListener != null;
    }

    @Nonnull
    public List<BadgeableCoverView> getRelatedActorViews() {
        // Returns the live slot list, not a copy. Callers index into it by position.
        return mRelatedActorViews;
    }

    /**
     * Applies the specified view model to this view.
     */
    public void setModel(@Nonnull final XrayFactViewModel model) {
        // Fails fast if the tile has not been initialized.
        Preconditions.checkState(isInitialized(), "initialize() must be called first");
        Preconditions.checkNotNull(model);

        final boolean isSpoiler = model.getFact().isSpoiler();

        final String factTypeString;
        if (isSpoiler) {
            factTypeString = String.format(mFactTypeFormatWithSpoiler, model.getFactTypeString());
        } else {
            factTypeString = model.getFactTypeString();
        }
        mFactTypeView.setText(factTypeString);
        ViewUtils.setViewVisibility(mSpoilerAlertView, isSpoiler);
        mFactTextView.setText(model.getFact().getText());

        // Without a scene, the scene views and the jump button are hidden. Their text and listener
        // are then left unchanged.
        final boolean hasScene = model.getScene() != null;
        ViewUtils.setViewVisibility(mSceneNumberView, hasScene);
        ViewUtils.setViewVisibility(mSceneNameView, hasScene);
        ViewUtils.setViewVisibility(mSceneTimeView, hasScene);
        ViewUtils.setViewVisibility(mJumpToSceneButton, hasScene);

        if (hasScene) {
            mSceneNumberView.setText(String.format(mSceneNumberFormat, model.getSceneNumber()));
            mSceneNameView.setText(model.getSceneName());
            mSceneTimeView.setText(createSceneTimeInfoText(model));
            mJumpToSceneButton.setOnClickListener(createJumpToTimeListener(model));
        }
        setAccessibilityDescriptions(model);

        /* Keep details open in the full card view */
        model.setIsOpen(true);
        // This reads the open flag set just above. Reordering the two lines would apply the
        // model's earlier state.
        mAnimationController.setOpenCloseState(model);

        /* Remove click handling and focus from the tile and the spoiler alert */
        this.setOnClickListener(null);
        mSpoilerAlertView.setFocusable(false);
        mSpoilerAlertView.setOnClickListener(null);
    }

    /**
     * Sets up a refmarker for the jump to scene button.
     * @param refMarker, the refmarker to attach
     */
    public void setRefMarkerForJumpToScene(@Nonnull final String refMarker) {
        RefMarkerUtils.setRefMarker(mJumpToSceneButton, Preconditions.checkNotNull(refMarker));
    }

    private String createSceneTimeInfoText(@Nonnull final XrayFactViewModel model) {
        // Start time is in seconds. For example, 125 s becomes 125000 ms and is formatted as
        // "00:02:05". The scratch builder is shared with the accessibility text.
        final String sceneTime = DurationUtils.format(TimeUnit.SECONDS.toMillis(model.getEvent().getStartTime()),
                "HH:mm:ss", mVideoTimeBuilder, true);
        return String.format(mSceneInfoFormat, sceneTime);
    }

    private void setAccessibilityDescriptions(final XrayFactViewModel model) {
        // Uses the localized spoken-time format instead of the numeric one.
        final String formattedSceneTime = DurationUtils.format(TimeUnit.SECONDS.toMillis(model.getEvent().getStartTime()),
                getContext().getString(R.string.description_scene_time_format), mVideoTimeBuilder, true);

        // The whole tile is read as one description, and each child is marked not to be read so
        // nothing is announced twice. The spoiler alert is read only for a spoiler fact, as only
        // that shows it. Without a scene the scene parts, whose views may still hold an earlier
        // fact's text, are left out.
        final boolean hasScene = model.getScene() != null;
        AccessibilityUtils.setDescription(this, mFactTypeView.getText(), model.getFact().isSpoiler() ? mSpoilerAlertView.getText() : null,
                hasScene ? mSceneNumberView.getText() : null, hasScene ? mSceneNameView.getText() : null,
                hasScene ? formattedSceneTime : null, mFactTextView.getText());
        AccessibilityUtils.setDescriptionToNotRead(mFactTypeView);
        AccessibilityUtils.setDescriptionToNotRead(mSpoilerAlertView);
        AccessibilityUtils.setDescriptionToNotRead(mSceneNumberView);
        AccessibilityUtils.setDescriptionToNotRead(mSceneNameView);
        AccessibilityUtils.setDescriptionToNotRead(mSceneTimeView);
        AccessibilityUtils.setDescriptionToNotRead(mFactTextView);
    }

    private View.OnClickListener createJumpToTimeListener(@Nonnull final XrayFactViewModel model) {
        // Computed once at bind time and captured by the listener.
        final long videoTime = TimeUnit.SECONDS.toMillis(model.getEvent().getStartTime());
        return new View.OnClickListener() {
            @Override
            @SuppressClickstreamReason("Duplicate. Logged as pageHit at target page.")
            public void onClick(final View view) {
                // Read at click time, so the refmarker set after setModel is the one used.
                final String refMarker = RefMarkerUtils.getRefMarker(view);
                // The page hit is reported before the jump is requested.
                XrayPageInfoUtils.reportDataOnlyPageIdOverride(mPageInfoSource.getPageInfo(), model, refMarker);
                mOnJumpToTimeListener.onJumpToTime(refMarker, videoTime);
            }
        };
    }
}
