/*
 * Scene header view for in-scene X-Ray. It inflates a layout holding a scene number and title, a
 * paging gallery, and a catch-up button with its own scene number, then sets up the pager's
 * scroller, drag setting and adapter. Callers push scene numbers through
 * setSceneNumberAndDescription and setCatchupSceneNumber, where -1 clears the text. They show or
 * hide the catch-up pair through showCatchupButton, which a controller-wide flag can override. The
 * pager takes focus whenever the window becomes visible.
 */
package com.amazon.avod.xray.card.view;

import android.content.Context;
import android.support.v4.view.ViewPagerGallery;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.widget.DurationScalingScroller;
import com.amazon.avod.xray.card.controller.XrayInSceneViewController;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class XrayInSceneView extends RelativeLayout {
    /** Scale the scroll duration up so that swipes on XRay are comparatively slow. */
    private static final float SCROLL_DURATION_FACTOR = 2.0f;

    @Nonnull
    private final TextView mSceneNumber;
    @Nonnull
    private final TextView mSceneDescription;
    @Nonnull
    private final ViewPagerGallery mPager;
    @Nonnull
    private final TextView mSceneNumberCatchup;
    @Nonnull
    private final Button mCatchupButton;


    private XrayInSceneAdapter mAdapter;

    public XrayInSceneView(@Nonnull final Context context, @Nonnull final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.xray_in_scene_view_layout, this, true);
        mSceneNumber = (TextView) findViewById(R.id.scene_number);
        mSceneDescription = (TextView) findViewById(R.id.scene_title);
        mPager = (ViewPagerGallery) findViewById(R.id.scroller);
        mSceneNumberCatchup = (TextView) findViewById(R.id.scene_number_catchup);
        mCatchupButton = (Button) findViewById(R.id.btn_catchup);

        // findViewById returns null for a missing id, so a layout without any of these children
        // fails here at construction instead of with a null dereference later.
        Preconditions.checkState(mSceneNumber != null);
        Preconditions.checkState(mSceneDescription != null);
        Preconditions.checkState(mPager != null);
        Preconditions.checkState(mSceneNumberCatchup != null);
        Preconditions.checkState(mCatchupButton != null);

        DurationScalingScroller scroller = new DurationScalingScroller(context);
        scroller.setDurationFactor(SCROLL_DURATION_FACTOR);
        mPager.setScroller(scroller);
        // Overscroll is disabled, so swiping past the first or last page gives no edge effect.
        mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The drag setting is read once from a static controller flag, so a later change to that
        // flag does not reach a view that is already built.
        mPager.setDraggable(XrayInSceneViewController.isUserDraggingEnabled());
        // Called only after every field is assigned because it touches both catch-up views; they
        // start hidden, and stay hidden when the feature flag is off.
        showCatchupButton(false); // hide by default
    }

    /**
     * A null adapter is still passed to the pager, which clears it; only a non-null adapter gets a
     * back-reference to the pager.
     */
    public void setAdapter(final XrayInSceneAdapter adapter) {
        mAdapter = adapter;
        mPager.setAdapter(mAdapter);
        if (adapter != null) {
            adapter.setViewPager(mPager);
        }
    }

    /**
     * Updates scene number and scene description.
     *
     * @param sceneNumber Scene number to set. If -1 we show an empty number.
     * @param sceneDescription Scene description to set.
     */
    public void setSceneNumberAndDescription(final int sceneNumber, @Nullable final String sceneDescription) {
        // -1 means no scene: both the number and the title are blanked, and the description
        // argument is ignored.
        if (sceneNumber == -1) {
            mSceneNumber.setText("");
            mSceneDescription.setText("");
        } else {
            // Any other value must be at least 1; 0 or a negative value other than -1 throws
            // IllegalArgumentException.
            Preconditions.checkArgument(sceneNumber > 0);
            mSceneNumber.setText(formatSceneNumber(sceneNumber));
            mSceneDescription.setText(sceneDescription);
        }
    }

    /**
     * Sets the scene number shown in the catchup screen.
     */
    public void setCatchupSceneNumber(final int sceneNumber) {
        // Unlike the header, this has no range check, so any value but -1, including 0, is
        // formatted.
        if (sceneNumber != -1) {
            mSceneNumberCatchup.setText(formatSceneNumber(sceneNumber));
        } else {
            mSceneNumberCatchup.setText("");
        }
    }

    private String formatSceneNumber(final int sceneNumber) {
        // The number goes through a localized format string, so its wording and position come from
        // resources.
        return getContext().getString (R.string.xray_in_scene_scene_format, sceneNumber);
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.VISIBLE) {
            mPager.requestFocus();
        }
    }

    /**
     * Sets whether the catchup button should be shown.
     *
     * @param showButton True to show the button, false to hide it.
     */
    public void showCatchupButton(final boolean showButton) {
        // When the controller flag disables catch-up, both views are forced to GONE whatever
        // showButton says, so passing true has no effect.
        if (!XrayInSceneViewController.isCatchupButtonEnabled()) {
            mCatchupButton.setVisibility(View.GONE);
            mSceneNumberCatchup.setVisibility(View.GONE);
            return;
        }
        // The button and its scene number are always shown or hidden together.
        mCatchupButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
        mSceneNumberCatchup.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }
}
