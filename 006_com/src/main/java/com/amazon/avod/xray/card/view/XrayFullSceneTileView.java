/*
 * Renders one scene of a scene list. It shows a title built from the scene's position and optional
 * name, an optional subtitle, a start and end time line, a cover image and a button that jumps
 * playback to the scene start. Format strings are read from resources once in the constructor.
 * initialize must supply the page info source and jump listener before setModel, which throws
 * otherwise. setModel fills the text first, then wires the click listener and builds an
 * accessibility description from the text already set, so the order of those steps matters.
 */
package com.amazon.avod.xray.card.view;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.util.playback.DurationUtils;
import com.amazon.avod.xray.listener.OnJumpToTimeListener;
import com.amazon.avod.xray.model.XraySceneViewModel;
import com.amazon.avod.xray.util.XrayPageInfoUtils;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Renders a single scene of the X-Ray scene list
 */
public class XrayFullSceneTileView extends RelativeLayout {

    /**
     * Used when the scene has no name, taking only the scene number.
     */
    private final String mSceneNumberFormat;
    /**
     * Used when the scene has a name, taking the scene number then the name.
     */
    private final String mSceneNameFormat;
    private final String mSceneInfoFormat;
    @Nonnull
    private final TextView mSceneTitleView;
    @Nonnull
    private final TextView mSceneSubtitleView;
    @Nonnull
    private final TextView mSceneInfoView;
    @Nonnull
    private final View mJumpToSceneButton;
    @Nonnull
    private final BadgeableCoverView mSceneImageView;
    /**
     * One buffer shared by every time-formatting call in this tile, including the start, end and
     * accessibility times.
     */
    @Nonnull
    private final StringBuilder mVideoTimeBuilder;
    private PageInfoSource mPageInfoSource;
    private OnJumpToTimeListener mOnJumpToTimeListener;

    public XrayFullSceneTileView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final Resources res = context.getResources();
        final ProfiledLayoutInflater inflater = ProfiledLayoutInflater.from(context);

        mSceneNumberFormat = res.getString(R.string.xray_in_scene_scene_format);
        mSceneNameFormat = res.getString(R.string.xray_scene_list_scene_name_format);
        mSceneInfoFormat = res.getString(R.string.xray_scene_list_scene_info_format);

        inflater.inflate(R.layout.xray_full_scene_tile_view_layout, this, true);
        mSceneTitleView     = ViewUtils.findViewById(this, R.id.scene_title,    TextView.class);
        mSceneSubtitleView  = ViewUtils.findViewById(this, R.id.scene_subtitle, TextView.class);
        mSceneInfoView      = ViewUtils.findViewById(this, R.id.scene_info,     TextView.class);
        mJumpToSceneButton  = ViewUtils.findViewById(this, R.id.jump_to_scene,  View.class);
        // Kept in a field so the owning adapter can register this view with its image loader
        // through getSceneImageView.
        mSceneImageView     = findSceneImageView();
        mVideoTimeBuilder = new StringBuilder();
    }

    @Nonnull
    private BadgeableCoverView findSceneImageView() {
        return ViewUtils.findViewById(this, R.id.scene_image, BadgeableCoverView.class);
    }

    public void initialize(final @Nonnull PageInfoSource pageInfoSource,
                           final @Nonnull OnJumpToTimeListener listener) {
        mPageInfoSource = Preconditions.checkNotNull(pageInfoSource, "pageInfoSource was null");
        mOnJumpToTimeListener = Preconditions.checkNotNull(listener, "listener was null");
    }

    /**
     * Checks only the listener, which initialize sets together with the page info source after
     * null checks, so this stands for both.
     */
    private boolean isInitialized() {
        return mOnJumpToTimeListener != null;
    }

    @Nonnull
    public BadgeableCoverView getSceneImageView() {
        return mSceneImageView;
    }

    public void setModel(final @Nonnull XraySceneViewModel model) {
        Preconditions.checkState(isInitialized(), "initialize() must be called first");
        Preconditions.checkNotNull(model);

        final String title = createSceneTitleText(model);
        mSceneTitleView.setText(title);
        // A null subtitle becomes empty text, and the next line hides the view, so a recycled tile
        // never shows the previous scene's subtitle.
        final String subtitleText = Strings.nullToEmpty(model.getSubtitle());
        mSceneSubtitleView.setText(subtitleText);
        ViewUtils.setViewVisibility(mSceneSubtitleView, !Strings.isNullOrEmpty(subtitleText));
        mSceneInfoView.setText(createSceneTimeInfoText(model));

        mJumpToSceneButton.setOnClickListener(createJumpToTimeListener(model));
        // Must come after the setText calls, because the description is built from the text
        // already set on the title and subtitle views.
        setAccessibilityDescriptions(model);
    }

    /**
     * The marker is read back from the button at click time, so the adapter's call after setModel
     * still takes effect.
     */
    public void setRefMarkerForJumpToScene(final @Nonnull String refMarker) {
        RefMarkerUtils.setRefMarker(mJumpToSceneButton, Preconditions.checkNotNull(refMarker));
    }

    private String createSceneTitleText(final @Nonnull XraySceneViewModel model) {
        // Scene indices are zero-based, so index 0 is shown as scene 1.
        int sceneNumber = model.getScene().getIndex() + 1;
        String sceneName = model.getTitle();
        // Only null selects the number-only format; an empty name still uses the name format with
        // an empty name.
        return sceneName == null
            ? String.format(mSceneNumberFormat, sceneNumber)
            : String.format(mSceneNameFormat, sceneNumber, sceneName);
    }

    /**
     * Both times are converted from seconds to milliseconds; for example, a scene from 60 to 90
     * seconds formats 60000 and 90000 ms into the info format.
     */
    private String createSceneTimeInfoText(final @Nonnull XraySceneViewModel model) {
        String sceneStartTimeText = DurationUtils.format(
            TimeUnit.SECONDS.toMillis(model.getScene().getStartTime()),
            "HH:mm:ss", mVideoTimeBuilder, true);
        String sceneEndTimeText = DurationUtils.format(
            TimeUnit.SECONDS.toMillis(model.getScene().getEndTime()),
            "HH:mm:ss", mVideoTimeBuilder, true);
        return String.format(mSceneInfoFormat, sceneStartTimeText, sceneEndTimeText);
    }

    /**
     * Uses a separate resource pattern for the spoken time, so the spoken form can differ from the
     * visible HH:mm:ss text.
     */
    private void setAccessibilityDescriptions(XraySceneViewModel model) {
        // Set the accessibility description on the parent view
        String formattedSceneTime = DurationUtils.format(
                TimeUnit.SECONDS.toMillis(model.getScene().getStartTime()),
                getContext().getString(R.string.description_scene_time_format),
                mVideoTimeBuilder,
                true);

        AccessibilityUtils.setDescription(this, mSceneTitleView.getText(),
                mSceneSubtitleView.getText(), formattedSceneTime);

        // But hide the description for child views
        AccessibilityUtils.setDescriptionToNotRead(mSceneImageView);
        AccessibilityUtils.setDescriptionToNotRead(mSceneTitleView);
        AccessibilityUtils.setDescriptionToNotRead(mSceneSubtitleView);
        AccessibilityUtils.setDescriptionToNotRead(mSceneInfoView);
    }

    private View.OnClickListener createJumpToTimeListener(final @Nonnull XraySceneViewModel model) {
        // Captured when the listener is built, so the jump target follows the model bound at
        // setModel time; 45 seconds becomes 45000 ms.
        final long videoTime = TimeUnit.SECONDS.toMillis(model.getScene().getStartTime());
        return new View.OnClickListener() {
            @SuppressClickstreamReason("Duplicate. Logged as pageHit at target page.")
            @Override
            public void onClick(final View view) {
                String refMarker = RefMarkerUtils.getRefMarker(view);
                XrayPageInfoUtils.reportDataOnlyPageIdOverride(mPageInfoSource.getPageInfo(), model, refMarker);
                mOnJumpToTimeListener.onJumpToTime(refMarker, videoTime);
            }
        };
    }
}
