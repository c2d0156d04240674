/*
 * Drives the X-Ray card that shows one character's details. After construction, initialize must
 * run to wire the scroll listener, ref markers and selection listener into the view and to build
 * the peekable photo controller. setXrayIndex must also supply the index before canLaunch or
 * launch can find a character. launch looks the character up by its selection string, builds a
 * view model, pushes it into the view and the photo controller, then animates the card in and
 * records a clickstream page transition once the animation finishes. Peek, peekability, reset,
 * destroy and hide are all handed to the photo controller.
 */
package com.amazon.avod.xray.card.controller;

import android.app.Activity;
import android.view.ViewGroup;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.ClickstreamScrollUtils;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.imdb.IMDbParseUtilities;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.elements.XrayCharacter;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.perf.ComponentLoadtimeTracker;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.XraySicsCacheContext;
import com.amazon.avod.xray.card.view.XrayCharacterDetailsView;
import com.amazon.avod.xray.card.view.util.XrayCharacterDetailsRefMarkers;
import com.amazon.avod.xray.model.XrayCharacterViewModel;
import com.amazon.avod.xray.model.XrayCharacterViewModelFactory;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.amazon.avod.xray.util.XrayPageInfoUtils;
import com.amazon.avod.xray.util.XraySelectionUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class XrayCharacterDetailsViewController extends XrayCardViewController<XrayCharacterDetailsView> {
    @Nonnull
    private final XrayCharacterViewModelFactory mViewModelFactory;
    @Nonnull
    private final ComponentLoadtimeTracker mLoadtimeTracker;

    /**
     * Selections made from inside the character view are routed back through this controller's
     * onSelected, with the ref marker the view supplies.
     */
    private final XrayDetailCardLauncher.OnSelectXrayElementListener mOnSelectXrayElementListener = new XrayDetailCardLauncher.OnSelectXrayElementListener() {
        @Override
        public void onSelected(final XraySelection selection, final String refMarker) {
            XrayCharacterDetailsViewController.this.onSelected(selection, refMarker);
        }
    };

    /**
     * Although marked Nonnull, this stays null until initialize runs, and the view model factory
     * and photo controller both depend on it.
     */
    @Nonnull
    private ImageSizeSpec mImageSize;
    /**
     * Set only through setXrayIndex; while null, canLaunch returns false, but launch requires it
     * to be set.
     */
    private XrayIndex mXrayIndex;
    private XraySicsCacheContext mXraySicsCacheContext;
    private XrayClickstreamContext mClickstreamContext;
    private XrayPeekableImageViewController mXrayImageViewController;
    /**
     * Rebuilt on every launch in setDataSource; getCardAnnouncement reads it, so an announcement
     * needs at least one prior launch.
     */
    private XrayCharacterViewModel mViewModel;
    private ClickstreamScrollUtils.ClickstreamFadingEdgeOnScrollListener mClickstreamScrollListener;

    /**
     * Supplies a fresh view model factory and a load-time tracker bound to the begin and end
     * character-card display metrics.
     */
    public XrayCharacterDetailsViewController(@Nonnull final Activity activity,
                                              @Nonnull final XrayCharacterDetailsView view,
                                              @Nonnull final ViewGroup detailsTargetView) {
        this(activity, view, detailsTargetView,
                new XrayCharacterViewModelFactory(),
                new ComponentLoadtimeTracker(PlaybackXrayMetrics.BEGIN_DISPLAY_CHARACTER_CARD,
                        PlaybackXrayMetrics.END_DISPLAY_CHARACTER_CARD));
    }

    /**
     * Lets tests inject the factory and tracker; both are null-checked after the base controller
     * is set up.
     */
    @VisibleForTesting
    XrayCharacterDetailsViewController(@Nonnull final Activity activity,
                                       @Nonnull final XrayCharacterDetailsView view,
                                       @Nonnull final ViewGroup detailsTargetView,
                                       @Nonnull final XrayCharacterViewModelFactory viewModelFactory,
                                       @Nonnull final ComponentLoadtimeTracker loadtimeTracker){

        super(activity, view, detailsTargetView);
        mViewModelFactory = Preconditions.checkNotNull(viewModelFactory, "Character view model factory was null");
        mLoadtimeTracker = Preconditions.checkNotNull(loadtimeTracker, "Loadtime tracker was null");
    }

    public void initialize(@Nonnull final XraySicsCacheContext xraySicsCacheContext,
                           @Nonnull final XrayClickstreamContext clickstreamContext,
                           @Nonnull final ImageSizeSpec imageSize) {
        mXraySicsCacheContext = Preconditions.checkNotNull(xraySicsCacheContext, "XraySicsCacheContext cannot be null");
        mClickstreamContext = Preconditions.checkNotNull(clickstreamContext, "ClickstreamContext cannot be null");
        mImageSize = Preconditions.checkNotNull(imageSize, "Character size cannot be null");
        // The scroll ref marker is the page ref prefix followed by "char_scrl"; for example, a
        // prefix of "xr_" gives "xr_char_scrl".
        mClickstreamScrollListener = ClickstreamScrollUtils.newFadingEdgeListener(
                mClickstreamContext.getPageRefPrefix() + "char_scrl", clickstreamContext);
        this.getView().setOnScrollListener(mClickstreamScrollListener);

        XrayCharacterDetailsRefMarkers refMarkers = new XrayCharacterDetailsRefMarkers(mClickstreamContext);
        this.getView().initialize(refMarkers, mOnSelectXrayElementListener);

        // The photo controller gets the same tracker instance this controller starts in
        // setDataSource, so both work on one load-time measurement.
        mXrayImageViewController = new XrayPeekableImageViewController(this.getActivity(), mImageSize, mXraySicsCacheContext, mLoadtimeTracker);
        // Declares the components the tracker measures; the enum below has PHOTO as its only
        // member.
        mLoadtimeTracker.initializeComponents(Component.values());
    }


    @Override
    public void setXrayIndex(final XrayIndex index) {
        mXrayIndex = Preconditions.checkNotNull(index, "Xray index cannot be null.");
    }

    /**
     * Tells the view to display data about a particular character.
     *
     * @param character the character to set as a datasource to this view controller
     */
    private void setDataSource(@Nonnull final XrayCharacter character) {
        Preconditions.checkNotNull(character, "Cannot set null character as datasource");

        // Tracking starts before the model is built and the photo is updated, so the measured span
        // includes both.
        mLoadtimeTracker.startTracking();
        mViewModel = mViewModelFactory.create(mXrayIndex, character, mImageSize);

        this.getView().setCharacterViewModel(mViewModel);

        // Runs after the view has the new model, passing the view's photo view and that same model
        // to the photo controller.
        mXrayImageViewController.update(this.getView().getPhotoView(), mViewModel);
    }

    @Override
    public void onPeek(@Nonnull final PeekTiltManager.PeekEventData peekEventData) {
        mXrayImageViewController.onPeek(peekEventData);
    }

    @Override
    public boolean isPeekable() {
        return mXrayImageViewController.isPeekable();
    }

    @Override
    public void reset() {
        mXrayImageViewController.reset();
    }

    @Override
    public void destroy() {
    	mXrayImageViewController.destroy();
    }

    @Override
    public boolean canLaunch(@Nonnull final XraySelection selection) {
        // Stays false unless the selection passes the CHARACTER check and its string resolves to a
        // character element in the index.
        boolean canLaunch = false;

        if (XraySelectionUtils.checkNonnullSelection(selection, XraySelectableType.CHARACTER, true)) {

            // A null index short-circuits to false instead of throwing.
            canLaunch = mXrayIndex != null
                    && mXrayIndex.getElement(XrayElement.XrayElementType.CHARACTER, selection.getSelectionString()) != null;
        }

        return canLaunch;
    }

    @Override
    protected String getCardAnnouncement() {
        // Formats the localized description with the current character's name from the last
        // launched view model.
        return  getActivity().getString(R.string.description_character_details, mViewModel.getCharacter().getName());
    }

    /**
     * Launches the card in response to a user action.
     */
    @Override
    public void launch(@Nonnull final XraySelection selection,
                       final String refMarker) {
        // The message is formatted on every call, even when the check passes.
        Preconditions.checkArgument(selection.getType() == XraySelectableType.CHARACTER,
                String.format("Can only launch CHARACTER type requests (supplied type was %s)!", selection.getType()));

        // If no character matches the selection string, the lookup yields null and the next check
        // throws a NullPointerException.
        final XrayCharacter character = (XrayCharacter) mXrayIndex.getElement(XrayElement.XrayElementType.CHARACTER, selection.getSelectionString());
        Preconditions.checkNotNull(character, "Cannot launch with null data");

        // The selection is recorded and the data bound before the scroll listener is reset and the
        // card is shown, so the card animates in with the new character already displayed.
        setCurrentSelection(selection);
        setDataSource(character);
        mClickstreamScrollListener.reset();

        // The clickstream page transition is deferred until the show animation completes, and uses
        // a page built from the character constant derived from the element id.
        showAnimated(new BaseAnimatedXrayController.RunAfterAnimationAction() {
            @Override
            public void perform() {
                final String characterConstant = IMDbParseUtilities.getCharacterConstantFromId(
                        character.getId());
                final PageInfo pageInfo = XrayPageInfoUtils.forCharacterDetailPage(characterConstant);
                mClickstreamContext.transitionToPage(refMarker, pageInfo);
            }
        });
    }

    @Override
    protected void hideInner() {
        // Resets the photo controller before the base hide runs.
        mXrayImageViewController.reset();
        super.hideInner();
    }

    /**
     * Each key is the constant's name, so PHOTO reports under the key "PHOTO".
     */
    private enum Component implements ComponentLoadtimeTracker.LoadtimeComponent {

        PHOTO;

        @Override
        public String getKey() {
            return name();
        }
    }
}
