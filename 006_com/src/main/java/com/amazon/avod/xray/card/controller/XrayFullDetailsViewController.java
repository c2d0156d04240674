/*
 * Drives the detail card for a DETAILS selection. launch records the selection and shows the view
 * with an animation. canLaunch returns false for every selection, so a caller that checks it first
 * never launches this card.
 */
package com.amazon.avod.xray.card.controller;

import android.app.Activity;
import android.view.ViewGroup;

import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.card.view.XrayFullDetailsView;
import com.amazon.avod.xray.util.XraySelectionUtils;

import javax.annotation.Nonnull;

/**
 * Controller for the {@link XrayFullDetailsView}.
 */
public class XrayFullDetailsViewController extends XrayCardViewController<XrayFullDetailsView> {

    public static void initialize() {
    }
    
    public XrayFullDetailsViewController(@Nonnull final Activity activity,
                                         @Nonnull final XrayFullDetailsView detailsView,
                                         @Nonnull final ViewGroup viewParent) {
        // The base controller receives the activity, the card view and the parent it is shown in.
        // This class keeps no state of its own.
        super(activity, detailsView, viewParent);
    }
    
    @Override
    public void setXrayIndex(final XrayIndex index) {
    }

    @Override
    public void reset() {
        // No tasks here.
    }
    
    @Override
    protected String getCardAnnouncement() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public boolean canLaunch(final XraySelection selection) {
        // A null selection, or one that fails this check, returns false here, and the branch below
        // also returns false, so the result never depends on the selection.
        if (!XraySelectionUtils.checkNonnullSelection(
                selection,
                XraySelectableType.DETAILS,
                false)) {
            return false;
        }
        // Details cards are never launchable
        return false;
    }

    @Override
    public void launch(final XraySelection selection, String refMarker) {
        // The selection is stored before the animation starts, so it is already current while the
        // card becomes visible.
        setCurrentSelection(selection);
        showAnimated();
    }

    @Override
    public void destroy() {
    }
}
