package com.amazon.avod.playbackclient.controller;

import android.app.Activity;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.PopupWindow;

import com.amazon.avod.playbackclient.presenters.SurfaceSwitcher;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Controller which switches the UI surface, from an embedded form (i.e. dropped into the
 * activity's hierarchy) to a window-based form and back, without destroying or reinitializing
 * the UI elements.
 *
 * <p/>
 * This is achieved through the use of a {@link PopupWindow} and {@link SwitchTarget} holders.
 */
public class SurfaceSwitchController implements SurfaceSwitcher {

    /**
     * The activity which has hosted the embedded form.
     */
    @Nonnull
    private final Activity mActivity;

    /**
     * The embedded form's root view.
     */
    @Nonnull
    private final ViewGroup mRootView;

    /**
     * The {@link PopupWindow} which will contain our window-based form.
     */
    @Nonnull
    private final PopupWindow mPopupWindow;

    /**
     * The list of children pairs.
     */
    @Nonnull
    private final Collection<Pair<SwitchTarget, SwitchTarget>> mSwitchTargetList;

    /**
     * {@code true} if the layout is currently embedded.
     */
    private boolean mIsEmbedded = true;

    /**
     * Constructor.
     *
     * @param activity The activity hosting the embedded form.
     * @param root The embedded form's root view.
     * @param popupWindow The popup window which will contain the window-based form.
     */
    public SurfaceSwitchController(@Nonnull final Activity activity,
                                   @Nonnull final ViewGroup root,
                                   @Nonnull final PopupWindow popupWindow) {
        mActivity = Preconditions.checkNotNull(activity, "Activity cannot be null.");
        mRootView = Preconditions.checkNotNull(root, "The activity root view cannot be null.");
        mPopupWindow = Preconditions.checkNotNull(popupWindow, "The popup window cannot be null.");
        mSwitchTargetList = Lists.newLinkedList();
    }

    /**
     * Associate a portion of the UI between embedded and window-based forms. A valid pair
     * should have the same two ids: one for the container (must be a {@link ViewGroup}) and one
     * for the child. The child should be the same kind of view in both forms, even if it isn't
     * displayed in one form or the other.
     *
     * @param containerId id identifying the ViewGroup in both forms.
     * @param childId id identifying views in both forms.
     */
    public void registerAttachPoint(final int containerId, final int childId) {
        SwitchTarget windowTarget = buildSwitchTarget(mPopupWindow.getContentView(),
                                                      containerId,
                                                      childId);
        // Both targets are looked up right away, in the popup's content view and in the activity's
        // decor view, so both forms need the two ids when this is called.
        SwitchTarget embeddedTarget = buildSwitchTarget(mActivity.getWindow().getDecorView(),
                                                        containerId,
                                                        childId);

        Pair<SwitchTarget, SwitchTarget> targetPair = new Pair<>(embeddedTarget, windowTarget);

        // Each switch only swaps the stored pairs, so a pair should be registered while embedded.
        // One added while window-based would be swapped opposite to mIsEmbedded on the next
        // switch.
        mSwitchTargetList.add(targetPair);
    }

    @Override
    public boolean isEmbedded() {
        return mIsEmbedded;
    }

    @Override
    public void switchToWindowBased() {
        // Repeated calls in the same mode do nothing, which keeps each pair from being swapped
        // twice.
        if (mIsEmbedded) {
            View windowTokenSourceView = mActivity.getWindow().getDecorView();
            // The decor view only lends its window token to the popup, so it has to be attached to
            // a window. The popup is shown before the children are moved into it.
            mPopupWindow.showAtLocation(windowTokenSourceView, Gravity.CENTER, 0, 0);

            for (Pair<SwitchTarget, SwitchTarget> pair : mSwitchTargetList) {
                // swapTarget exchanges the stored children, so the same call moves the views back
                // in switchToEmbedded.
                pair.first.swapTarget(pair.second);
            }
            mIsEmbedded = false;
        }
    }

    @Override
    public void switchToEmbedded() {
        if (!mIsEmbedded) {
            mPopupWindow.dismiss();

            for (Pair<SwitchTarget, SwitchTarget> pair : mSwitchTargetList) {
                pair.first.swapTarget(pair.second);
            }
            mIsEmbedded = true;
        }
    }

    /**
     * This is so we don't leak the window token when we're done.
     */
    public void reset() {
        mPopupWindow.dismiss();
    }

    /**
     * Builds a {@link SwitchTarget} based on the specified parent view and ID.
     *
     * <p/>
     * This will find the view identified by {@code childId}, and create the target with it. If
     * {@code childId} identifies a {@link ViewStub}, it is removed, so that it can be added back
     * safely with an inflated version at a later time.
     *
     * @param topLevel The hierarchy we're searching.
     * @param containerId The ID of the view which contains the view we're looking for.
     * @param childId The ID of the view we're looking for.
     * @return Returns a {@link SwitchTarget}.
     */
    private final SwitchTarget buildSwitchTarget(final View topLevel,
                                                 final int containerId,
                                                 final int childId) {
        ViewGroup parent = ViewUtils.findViewById(topLevel, containerId, ViewGroup.class);
        View child = ViewUtils.findViewById(parent, childId, View.class);

        // Read while the child is still in this parent, so the params are of this parent's layout
        // type. The other form's child is added with them.
        ViewGroup.LayoutParams params = child.getLayoutParams();

        SwitchTarget target;
        // A stub side keeps no child. The stub is removed so the other form's child can take its
        // place with the stub's params, and nothing is moved out of it on the first swap.
        if (child instanceof ViewStub) {
            parent.removeView(child);
            target = new SwitchTarget(parent, null, params);
        } else {
            target = new SwitchTarget(parent, child, params);
        }

        return target;
    }

    /**
     * Specifies a switch target. The target stores the parent layout, the child and the child's
     * {@link ViewGroup.LayoutParams}.
     */
    private static class SwitchTarget {
        /**
         * The parent of the child stored in this target.
         */
        final ViewGroup mParent;

        /**
         * The child stored as a field in order to be manipulated when swapping targets.
         */
        private View mChild;

        /**
         * This target's layout parameters. This needs to reflect whatever is the parent's layout type, or it won't
         * render correctly.
         */
        final ViewGroup.LayoutParams mParams;

        /**
         * Constructor.
         *
         * @param parent The parent layout.
         * @param child The child.
         * @param params The child's {@link ViewGroup.LayoutParams}.
         */
        SwitchTarget(final ViewGroup parent, final View child, final ViewGroup.LayoutParams params) {
            mParent = parent;
            mChild = child;
            mParams = params;
        }

        /**
         * Swaps the locations of {@code mChild} and {@code other.mChild}.
         *
         * <p/>
         * Note if either of the child views is null, it will be skipped.
         *
         * @param other The other {@link SwitchTarget} to swap children with.
         */
        private void swapTarget(final SwitchTarget other) {
            if (mChild != null) {
                // Both children are detached before either is added, because addView throws while
                // a view still has a parent.
                mParent.removeView(mChild);
            }
            if (other.mChild != null) {
                other.mParent.removeView(other.mChild);
            }

            if (mChild != null) {
                // Each child takes the params of the slot it moves into, so they match the new
                // parent's layout type.
                other.mParent.addView(mChild, other.mParams);
            }
            if (other.mChild != null) {
                mParent.addView(other.mChild, mParams);
            }

            // After the swap each target holds the view now in its parent, so the next call
            // reverses this one. A null child moves across too: a stub side holds the other form's
            // view after one swap and null again after two.
            View temp = mChild;
            mChild = other.mChild;
            other.mChild = temp;
        }
    }
}
