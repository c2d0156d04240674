/*
 * Shows a trickplay preview box that can swap between a compact layout with only the timecode and
 * a full layout with a scene image above the timecode. The box sizes itself and places itself next
 * to a seekbar point. The constructor inflates both layouts, reads the pixel dimensions, records
 * the decor view's screen bounds, wraps the background so its arrow can shift, and starts in
 * compact mode. Each switch recomputes the offsets that move() later subtracts, so
 * setImageDimensions and setOrientation only take effect at the next switchToCompact or
 * switchToFull.
 */
package com.amazon.avod.playbackclient.trickplay.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.trickplay.ArrowAdjuster;
import com.amazon.avod.playbackclient.utils.ArrowAdjusterUtils;
import com.amazon.avod.playbackclient.views.ViewReplacer;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * View for Trickplay which displays a scene image and the time.
 */
public class TrickplayWindow extends ViewReplacer {
    private final int mImageWidth;
    private final int mFullWindowUpperPadding;
    private final int mFullWindowLowerPadding;
    private final int mWindowWidthCompact;
    private final int mWindowHeightCompact;
    private final int mVerticalOffset;
    private final int mHorizontalOffset;

    private int mWindowWidth;
    private int mWindowHeight;
    /**
     * Stays 0 until setImageDimensions runs, so switchToFull before that gives the scene image
     * zero height.
     */
    private int mImageHeight;
    private int mMaxAdjustedPositionX;
    private int mMinAdjustedPositionX;
    private int mWidthOffset;
    private int mHeightOffset;
    private TextView mTimecodeTextView;
    private final ImageView mSceneImageView;
    /**
     * Filled once in the constructor and never refreshed, so later changes to the decor view's
     * size are not reflected in the offsets or clamping.
     */
    private final Rect mParentGlobalBounds = new Rect();
    private TrickplayOrientation mTrickplayOrientation = TrickplayOrientation.ABOVE_SEEKBAR;
    private ArrowAdjuster mArrowAdjuster;


    public enum TrickplayOrientation {
        ABOVE_SEEKBAR, BELOW_SEEKBAR
    }

    public TrickplayWindow(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Each layout holds its own SceneTimecode view, which is why the switch methods look the
        // text view up again.
        final View inflatedCompactTrickplayView = LayoutInflater.from(context).inflate(R.layout.trickplay_window_layout_compact, this, false);
        this.setInitialView(inflatedCompactTrickplayView);

        final View inflatedFullTrickplayView = LayoutInflater.from(context).inflate(R.layout.trickplay_window_layout, this, false);
        this.setReplacementView(inflatedFullTrickplayView);

        mTimecodeTextView = (TextView) getInitialView().findViewById(R.id.SceneTimecode);
        // The scene image exists only in the full layout, so it can be resolved once here.
        mSceneImageView = (ImageView) getReplacementView().findViewById(R.id.SceneImage);

        final Resources resources = context.getResources();
        mVerticalOffset = resources.getDimensionPixelSize(R.dimen.avod_trickplay_view_vertical_offset);
        mHorizontalOffset = resources.getDimensionPixelSize(R.dimen.avod_trickplay_view_horizontal_offset);
        mImageWidth = resources.getDimensionPixelOffset(R.dimen.avod_trickplay_view_image_width);
        mWindowWidthCompact = resources.getDimensionPixelSize(R.dimen.avod_trickplay_view_window_width_compact);
        mWindowHeightCompact = resources.getDimensionPixelSize(R.dimen.avod_trickplay_view_window_height_compact);
        mFullWindowUpperPadding = resources.getDimensionPixelSize(R.dimen.avod_trickplay_view_window_upper_padding);
        mFullWindowLowerPadding = resources.getDimensionPixelSize(R.dimen.avod_trickplay_view_window_lower_padding);

        // Casts the context, so the view must be inflated with an Activity context or this throws
        // ClassCastException.
        final View decorView = ((Activity) context).getWindow().getDecorView();
        decorView.getGlobalVisibleRect(mParentGlobalBounds);

        final Drawable originalDrawable = getBackground();
        Drawable adjustedDrawable = ArrowAdjusterUtils.adjustDrawable(originalDrawable);
        setBackgroundDrawable(adjustedDrawable);
        mArrowAdjuster = ArrowAdjusterUtils.getArrowAdjusterFor(adjustedDrawable);

        showInitialView();

        // Offsets are computed for the compact size so that move() works before any switch; the
        // layout params are left as inflated.
        updateWindowOffsets(mWindowWidthCompact, mWindowHeightCompact);
    }

    public void switchToCompact() {
        final View inflatedViewCompact = getInitialView();
        mTimecodeTextView = (TextView) inflatedViewCompact.findViewById(R.id.SceneTimecode);

        showInitialView();

        updateWindowDimensions(mWindowWidthCompact, mWindowHeightCompact);
        updateWindowOffsets(mWindowWidthCompact, mWindowHeightCompact);
    }

    public void switchToFull() {
        final View inflatedFullTrickplayView = getReplacementView();
        mTimecodeTextView = (TextView) inflatedFullTrickplayView.findViewById(R.id.SceneTimecode);

        // Sizes the image to the configured width and the aspect-derived height from
        // setImageDimensions.
        final ViewGroup.LayoutParams layoutParameters = mSceneImageView.getLayoutParams();
        layoutParameters.width = mImageWidth;
        layoutParameters.height = mImageHeight;
        mSceneImageView.setLayoutParams(layoutParameters);

        showReplacementView();

        final int windowWidth = mImageWidth + mFullWindowUpperPadding + mFullWindowUpperPadding;
        final int windowHeight = mImageHeight + mFullWindowUpperPadding + mFullWindowLowerPadding;
        updateWindowDimensions(windowWidth, windowHeight);
        // Passes the stored dimensions, which updateWindowDimensions has just set to the computed
        // full size.
        updateWindowOffsets(mWindowWidth, mWindowHeight);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setImageDimensions(@Nonnull final ImageSizeSpec imageSizeSpec) {
        Preconditions.checkNotNull(imageSizeSpec, "Image size was null.");
        Preconditions.checkArgument(imageSizeSpec.isSpecified(), "Image size must be specified, e.g. positive both in width and height.");
        final int imageWidth = imageSizeSpec.getWidth();
        final int imageHeight = imageSizeSpec.getHeight();
        // Keeps the source aspect ratio at the fixed image width, multiplying before dividing to
        // limit integer truncation; for example, a width of 320 with a 1280x720 spec gives
        // 320*720/1280 = 180.
        mImageHeight = mImageWidth * imageHeight / imageWidth;
    }

    public void setImageDrawable(final Drawable newDrawable) {
        mSceneImageView.setImageDrawable(newDrawable);
    }

    private void updateWindowDimensions(final int windowWidth, final int windowHeight) {
        // Reuses the view's existing layout params, so the view must already have them.
        final ViewGroup.LayoutParams layoutParameters = getLayoutParams();

        mWindowWidth = windowWidth;
        mWindowHeight = windowHeight;

        layoutParameters.width = mWindowWidth;
        layoutParameters.height = mWindowHeight;

        setLayoutParams(layoutParameters);
    }

    private void updateWindowOffsets(final int windowWidth, final int windowHeight) {
        // Half the window width is subtracted in move() so the box is centred on the given x; for
        // example, width 200 and decor left 0 turn x 500 into a left margin of 400.
        mWidthOffset = windowWidth / 2 + mParentGlobalBounds.left;
        // Above the seekbar, the whole window height plus the vertical offset and the decor top
        // are subtracted so the box ends above the point; below it, only the vertical offset is
        // subtracted.
        mHeightOffset = (mTrickplayOrientation == TrickplayOrientation.BELOW_SEEKBAR)? mVerticalOffset
                : mVerticalOffset + windowHeight + mParentGlobalBounds.top;
        mMinAdjustedPositionX = mHorizontalOffset;
        // The largest left margin that keeps the right edge mHorizontalOffset inside the decor
        // width; for example, 1920 - 200 - 16 = 1704.
        mMaxAdjustedPositionX = (mParentGlobalBounds.right - mParentGlobalBounds.left)
                                    - windowWidth
                                    - mHorizontalOffset;
        // Gives the arrow adjuster the new width so its balance shifts are measured against the
        // current box.
        mArrowAdjuster.setWidth(windowWidth);
    }

    public void updateTrickplayTimecodeText(final String timecode) {
        mTimecodeTextView.setText(timecode);
    }

    /**
     * Positions the video playback Trickplay view.
     */
    public void move(final int xPos, final int yPos) {
        int adjustedXPos = xPos - mWidthOffset;
        int adjustedYPos = yPos - mHeightOffset;
        // Copies the current width and height, then sets the position as left and top margins in
        // the parent RelativeLayout.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getLayoutParams());
        // When the centred position runs past either edge, the box is clamped and the overshoot
        // goes to the arrow so it still points at x; for example, 1750 against a maximum of 1704
        // gives margin 1704 and balance 46, and left overshoots give negative balances.
        if (adjustedXPos > mMaxAdjustedPositionX) {
            layoutParams.setMargins(mMaxAdjustedPositionX, adjustedYPos, 0, 0);
            mArrowAdjuster.adjustBalance(adjustedXPos - mMaxAdjustedPositionX);
        } else if (adjustedXPos < mMinAdjustedPositionX) {
            layoutParams.setMargins(mMinAdjustedPositionX, adjustedYPos, 0, 0);
            mArrowAdjuster.adjustBalance(adjustedXPos - mMinAdjustedPositionX);
        } else {
            layoutParams.setMargins(adjustedXPos, adjustedYPos, 0, 0);
            mArrowAdjuster.adjustBalance(0);
        }
        setLayoutParams(layoutParams);
    }

    /**
     * Only stored here; the vertical offset changes at the next compact or full switch.
     */
    public void setOrientation(final TrickplayOrientation pTrickplayOrientation) {
        mTrickplayOrientation = pTrickplayOrientation;
    }
}
