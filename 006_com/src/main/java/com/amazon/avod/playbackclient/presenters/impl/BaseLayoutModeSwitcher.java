package com.amazon.avod.playbackclient.presenters.impl;

import android.view.View;

import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Default implementation of the {@link LayoutModeSwitcher} design.
 *
 * <p>This implementation hides the views registered for a {@code mode} while this mode
 * switcher is in that mode, and shows them again when it switches to a mode that does not hide them.
 */
@NotThreadSafe
public class BaseLayoutModeSwitcher implements LayoutModeSwitcher {
    private final View mRoot;
    private static final Set<View> EMPTY_SET = Sets.newHashSet();
    private final Map<LayoutMode, Set<View>> mViewsToHidePerMode = Maps.newEnumMap(LayoutMode.class);
    /**
     * Listeners are notified in the order they were added, and adding the same listener twice has
     * no effect.
     */
    private final Set<LayoutModeChangeListener> mModeChangeListeners = Sets.newLinkedHashSet();
    private LayoutMode mCurrentMode = null;

    /**
     * Constructs a switcher that will apply the view visibility changes to the view {@code root}.
     *
     * @param root The view on which the View#setVisibility will be applied
     */
    public BaseLayoutModeSwitcher(@Nonnull final View root) {
        mRoot = Preconditions.checkNotNull(root);
        for (final LayoutMode mode : LayoutMode.values()) {
            // Every mode gets a set up front, so lookups in switchToMode and setIdsToHideForMode
            // never return null.
            mViewsToHidePerMode.put(mode, Sets.<View>newHashSet());
        }
    }

    @Override
    public void initialize() {
        // do nothing
    }

    /**
     * Specifies the ids of the views that should be hidden when the LayoutMode is set to {@code mode}
     *
     * @param mode The LayoutMode which has to be set for the {@code idsToHide} to be marked as
     *             View.GONE
     * @param idsToHide The view ids that should be hidden when the LayoutMode is {@code mode}
     */
    public void setIdsToHideForMode(final LayoutMode mode,
                                    final Collection<Integer> idsToHide) {
        final Set<View> viewsFoundToHide = mViewsToHidePerMode.get(Preconditions.checkNotNull(mode));
        // Each call replaces the previous set for this mode. Ids are resolved to views now, so ids
        // not found under the root are dropped. Changes for the current mode only take effect on
        // the next switch to a different mode.
        viewsFoundToHide.clear();
        for (final Integer id : idsToHide) {
            final View view = getView(id);
            if (view != null) {
                viewsFoundToHide.add(view);
            }
        }
    }

    protected View getView(final Integer id) {
        return mRoot.findViewById(id);
    }

    @Override
    public void switchToMode(@Nonnull final LayoutMode newMode) {
        if (newMode == mCurrentMode) {
            return; // no-op if there's no change
        }

        final LayoutMode oldMode = mCurrentMode;
        mCurrentMode = Preconditions.checkNotNull(newMode);

        // On the first switch there is no previous mode, so nothing needs to be re-shown. This
        // shared set is only read here and never modified.
        final Set<View> oldHiddenViewsToReShow = (oldMode == null) ? EMPTY_SET : mViewsToHidePerMode.get(oldMode);
        final Set<View> newHiddenViewsToHide = mViewsToHidePerMode.get(newMode);

        /**
         * Views in {@code oldHiddenViewsToReShow} that are not in {@code newHiddenViewsToHide} should be shown
         * Views in {@code newHiddenViewsToHide} that are not in {@code oldHiddenViewsToReShow} should be hidden
         * Views in newHiddenViewsToHide also in oldHiddenViewsToReShow should not change since they are already hidden
         */
        Set<View> viewsToHide = Sets.difference(newHiddenViewsToHide, oldHiddenViewsToReShow);
        // Views hidden by both modes are left untouched. For example, old mode hides {A, B} and
        // new mode hides {B, C}: C becomes GONE, A becomes VISIBLE, and B stays GONE.
        for (final View viewToHide : viewsToHide) {
            viewToHide.setVisibility(View.GONE);
        }
        Set<View> viewsToShow = Sets.difference(oldHiddenViewsToReShow, newHiddenViewsToHide);
        for (final View viewToShow : viewsToShow) {
            viewToShow.setVisibility(View.VISIBLE);
        }
        // Listeners run only after visibility is updated.
        for (final LayoutModeChangeListener modeChangeListener : mModeChangeListeners) {
            modeChangeListener.onModeUpdated(newMode);
        }
    }

    @Override
    public LayoutMode getCurrentLayoutMode() {
        return mCurrentMode;
    }

    @Override
    public void addModeChangeListener(final LayoutModeChangeListener layoutModeChangeListener) {
        mModeChangeListeners.add(Preconditions.checkNotNull(layoutModeChangeListener));
    }

    @Override
    public void removeModeChangeListener(final LayoutModeChangeListener layoutModeChangeListener) {
        mModeChangeListeners.remove(Preconditions.checkNotNull(layoutModeChangeListener));
    }
}
