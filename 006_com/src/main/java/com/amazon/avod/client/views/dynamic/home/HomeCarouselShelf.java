/*
 * Wraps one shelf item view in a frame for the home carousel. setShelfItemView swaps in the child,
 * rotation is passed on to that child, and hide or show events set the visibility of the whole
 * frame.
 */
package com.amazon.avod.client.views.dynamic.home;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.avod.client.views.RotationVolatile;
import com.amazon.avod.util.CastUtils;

/**
 * Frame layout used to wrap a shelf item view inside of the home carousel.
 */
public class HomeCarouselShelf extends FrameLayout implements RotationVolatile, HomeViewObserver {
    private View mShelfItemView;

    public HomeCarouselShelf(final Context context) {
        super(context);
    }

    public void setShelfItemView(final View shelfItemView) {
        mShelfItemView = shelfItemView;
        // Clearing first keeps a single child, and it lets the same view be set again without it
        // still being attached here.
        removeAllViews();
        addView(mShelfItemView);
    }

    @Override
    public void handleRotate(final Context context) {
        // Rotation is passed on only when castTo gives a non-null RotationVolatile.
        final RotationVolatile viewToRotate = CastUtils.castTo(mShelfItemView, RotationVolatile.class);
        if (viewToRotate != null) {
            viewToRotate.handleRotate(context);
        }
    }

    @Override
    public void onViewHide() {
        // GONE rather than INVISIBLE, so the hidden shelf takes no layout space.
        setVisibility(View.GONE);
    }

    @Override
    public void onViewShow() {
        setVisibility(View.VISIBLE);
    }
}
