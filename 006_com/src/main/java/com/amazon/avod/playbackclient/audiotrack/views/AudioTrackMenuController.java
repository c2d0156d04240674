/*
 * Wires the audio track menu into playback. The constructor only stores collaborators and
 * registers with the PresenterLink, and onPlaybackStart must run before the menu is usable: it
 * inflates the menu stub, loads and sorts the title's audio assets into the shared adapter, and
 * initializes both presenters. Picks flow from the adapter's views into
 * OnAudioLanguagePickedListener, which reports the click and asks the PlaybackExperienceController
 * to switch tracks. updateSelection pulls the playing track back into the adapter and the menu
 * presenter. A touch-up or back press while the menu shows dismisses every linked presenter
 * through the PresenterLink.
 */
package com.amazon.avod.playbackclient.audiotrack.views;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.core.AudioLanguageAsset;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.parser.AudioTrackJSONParser;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;
import com.amazon.avod.util.DLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Controls the audio track menu shown during playback. The AudioTrackMenuController inflates the
 * menu, fills it with the available audio language assets, handles showing/hiding it and decides
 * whether the language selection is enabled.
 */
public class AudioTrackMenuController implements PresenterLink.LinkedPresenterController {

    private final Activity mActivity;
    private final View mRootView;
    private final SubtitleButtonController mSubtitleButtonController;

    private final PlaybackContext mPlaybackContext;
    private final PlaybackExperienceController mPlaybackExperienceController;
    private final UserControlsPresenter.OnShowHideListener mMenuOnShowHideListener;
    @Nullable
    private final UserControlsPresenter.OnShowHideListener mOnLanguageListShowHideListener;
    /**
     * Can be any AudioTrackPanePresenter; with AudioTrackNoOpPanePresenter, every pane call below
     * has no effect.
     */
    private AudioTrackPanePresenter mMultiPanePresenter;
    private PresenterLink mPresenterLink;

    private AudioTrackMenuPresenter mAudioTrackMenuPresenter;

    private RelativeLayout mAudioTrackMenu;

    /**
     * The same adapter is handed to the menu presenter, so the index updateSelection sets refers
     * to the items that menu displays.
     */
    private AudioAssetAdapter mAudioLanguageAssetAdapter;
    /**
     * Assigned only in onPlaybackStart; it is null before that call.
     */
    private Optional<PopupWindow> mPopupWindow;

    private final View.OnClickListener mOnButtonClickListener = Clickstream.newOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (!mAudioTrackMenuPresenter.isShowing()) {
                mAudioTrackMenuPresenter.show();
                // With AudioTrackMultiPanePresenter, opening also hides the language list and
                // shows the main controls, so the menu always reopens on the controls view.
                mMultiPanePresenter.showMenuPanes();
            } else {
                mAudioTrackMenuPresenter.hide();
            }
        }
    });

    /**
     * Creates and initializes a AudioTrackMenuController for use in interacting with the menu.
     */
    public AudioTrackMenuController(@Nonnull final Activity activity,
                                    @Nonnull final PlaybackContext playbackContext,
                                    @Nonnull final View rootView,
                                    @Nonnull final SubtitleButtonController subtitleButtonController,
                                    @Nonnull final UserControlsPresenter.OnShowHideListener audioTrackMenuOnShowHideListener,
                                    @Nonnull final PresenterLink presenterLink,
                                    @Nonnull final AudioTrackMenuPresenter audioTrackMenuPresenter,
                                    @Nonnull final AudioTrackPanePresenter audioTrackMultiPanePresenter,
                                    @Nonnull final AudioAssetAdapter audioAssetAdapter,
                                    @Nullable final UserControlsPresenter.OnShowHideListener onLanguageListShowHideListener) {

        mActivity = Preconditions.checkNotNull(activity, "Activity cannot be null");
        mRootView = Preconditions.checkNotNull(rootView, "Root view cannot be null");
        mSubtitleButtonController = Preconditions.checkNotNull(subtitleButtonController, "Button controller cannot be null");
        mPlaybackContext = Preconditions.checkNotNull(playbackContext, "Playback context cannot be null");
        // Read once here and used both to read and to change the playing audio track id.
        mPlaybackExperienceController = mPlaybackContext.getPlaybackExperienceController();
        mPresenterLink = Preconditions.checkNotNull(presenterLink, "Presenter link cannot be null");
        mMenuOnShowHideListener = Preconditions.checkNotNull(audioTrackMenuOnShowHideListener, "AudioTrack menu show/hide listener cannot be null");
        mMultiPanePresenter = Preconditions.checkNotNull(audioTrackMultiPanePresenter, "MultiPane presenter cannot be null");
        mAudioTrackMenuPresenter = Preconditions.checkNotNull(audioTrackMenuPresenter, "Audio track menu presenter cannot be null");
        mAudioLanguageAssetAdapter = Preconditions.checkNotNull(audioAssetAdapter, "Audio adapter cannot be null");
        mOnLanguageListShowHideListener = onLanguageListShowHideListener;

        // Registered last, after every field is assigned, so the link only ever holds a fully
        // built controller.
        mPresenterLink.addController(AudioTrackMenuController.class, this);
    }

    /**
     * Initialize the listeners, data and UI components for the audio language menu.
     */
    public void onPlaybackStart() {

        // This method runs once. inflate replaces the ViewStub in its parent and addAll appends,
        // so a second call would not find the stub in the root view and would duplicate the
        // assets.
        mPopupWindow = mPlaybackContext.getPopupWindow();
        ViewStub audioTrackMenuStub = (ViewStub) mRootView.findViewById(R.id.AudioTrackMenuStub);

        // If we have no AudioTrackStub in the root view, look for it in the popup window
        if (audioTrackMenuStub == null) {
            // If the stub is in neither the root view nor an available popup window, this throws
            // IllegalStateException.
            Preconditions.checkState(mPopupWindow.isPresent(),
                    "The popup window has to be present to handle Surface switching.");
            audioTrackMenuStub = (ViewStub) mPopupWindow.get().getContentView().findViewById(R.id.AudioTrackMenuStub);
        }

        // The stub's layout must have a RelativeLayout root for this cast to succeed.
        mAudioTrackMenu = (RelativeLayout) audioTrackMenuStub.inflate();
        final AudioTrackRefMarkers audioTrackRefMarkers = AudioTrackRefMarkers.getLocalPlaybackAudioTrackRefMarkers();
        // Each row's ref marker is this prefix joined with the asset's clickstream language tag.
        mAudioLanguageAssetAdapter.setRefMarkerPrefix(audioTrackRefMarkers.getTrackSelectedRefMarker());

        final List<AudioLanguageAsset> assetArray = getAssetList();
        mAudioLanguageAssetAdapter.addAll(assetArray);

        // A list with one asset or none leaves multi-audio disabled on the subtitle button; for
        // example, downloads always get an empty list.
        mSubtitleButtonController.setMultiAudioTrackEnabled(assetArray.size() > 1);

        final OnAudioLanguagePickedListener onAudioLanguagePickedListener = new OnAudioLanguagePickedListener(mPlaybackExperienceController, mPresenterLink);
        // The menu presenter must be initialized before updateSelection, which pushes the current
        // description and index into it.
        mAudioTrackMenuPresenter.initialize(mActivity, mAudioTrackMenu, mAudioLanguageAssetAdapter,
                onAudioLanguagePickedListener, mSubtitleButtonController, mOnButtonClickListener, mPresenterLink,
                mPlaybackContext.getPlaybackPresenters().getUserControlsPresenter());
        // Selects the row of the track that is already playing, if its key appears in the list.
        updateSelection();

        // This must precede initializeAudioTrackButtons, because the multi-pane presenter looks up
        // the indicator and buttons here that enableMultipleLanguages then changes.
        mMultiPanePresenter.initialize(mAudioTrackMenu, mPresenterLink);

        mAudioTrackMenuPresenter.addOnShowHideListener(mMenuOnShowHideListener);

        initializeAudioTrackButtons();
    }

    @Override
    public void showPresentedView() {
        mMultiPanePresenter.showMenuPanes();
    }

    @Override
    public void hidePresentedView() {
        mMultiPanePresenter.hideMenuPanes();
    }

    @Override
    public void dismissPresentedView() {
        mAudioTrackMenuPresenter.hide();
    }

    /**
     * Responsible for:
     * - Hiding the menu if the user touches outside the audio track menu surface (once shown).
     */
    public boolean onTouchEvent(@Nonnull final MotionEvent event) {
        boolean handled = false;

        // An ACTION_UP that reaches this method while the menu shows dismisses every linked
        // presenter and is reported as consumed. Down, move and other actions return false.
        if (event.getAction() == MotionEvent.ACTION_UP && mAudioTrackMenuPresenter.isShowing()) {
            mPresenterLink.dismissAll();
            handled = true;
        }

        return handled;
    }

    /**
     * Hide the audio track menu, if showing.
     *
     * @return true if the menu was previously shown, and this event "consumed" it, false if it was
     * not shown/didn't exist.
     */
    public boolean onBackPressed() {
        final boolean handled;

        // Returning false when the menu is closed lets the caller continue its own back handling.
        if (!mAudioTrackMenuPresenter.isShowing()) {
            handled = false;
        } else {
            mPresenterLink.dismissAll();
            handled = true;
        }

        return handled;
    }

    /**
     * Update audio track selection: the internal audio selection index, as well as the current
     * track description, are refreshed from the currently playing audio track.
     */
    public void updateSelection() {
        // Matches the playing track id against each asset key in adapter order and takes the first
        // match. For example, with sorted assets English then French and French playing, index 1
        // is set on both the adapter and the presenter, and the description becomes French's
        // display name. If there is no id or no match, the previous selection stays in place.
        final Optional<String> audioAssetKey = mPlaybackExperienceController.getAudioTrackId();
        if (audioAssetKey.isPresent()) {
            for (int i = 0; i < mAudioLanguageAssetAdapter.getCount(); i++) {
                final AudioLanguageAsset asset = mAudioLanguageAssetAdapter.getItem(i);
                if (audioAssetKey.get().equals(asset.getAssetKey())) {
                    mAudioLanguageAssetAdapter.setCurrentSelection(i);
                    mAudioTrackMenuPresenter.setCurrentTrackDescription(asset.getDisplayName());
                    mAudioTrackMenuPresenter.setCurrentSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Responsible for:
     * - Enabling the language list selection when more than one audio language exists.
     */
    private void initializeAudioTrackButtons() {
        // This equals the size check in onPlaybackStart when the adapter starts empty. With one
        // asset and AudioTrackMultiPanePresenter, the language button keeps its no-op listener.
        final boolean hasMultipleAudioLanguages = mAudioLanguageAssetAdapter.getCount() >= 2;
        // Only enable the multi-audio language control if we have alternative assets to choose from.
        if (hasMultipleAudioLanguages) {
            mMultiPanePresenter.enableMultipleLanguages(mOnLanguageListShowHideListener);
        }
    }

    private List<AudioLanguageAsset> getAssetList() {
        final List<AudioLanguageAsset> audioLanguageArray;

        // Downloads always get an empty list, so their menu offers no language choice.
        if (mPlaybackContext.getMediaPlayerContext().isDownload()) {
            audioLanguageArray = Lists.newArrayList();
        } else {
            final String asin = mPlaybackContext.getMediaPlayerContext().getVideoSpec().getTitleId();
            final Item item = mPlaybackContext.getMediaPlayerContext().getItem();
            // A missing Item is logged with the title id and yields an empty list rather than an
            // exception.
            if (item == null) {
                DLog.logf("Item was null for asin %s, returning empty asset list", asin);
                audioLanguageArray = Lists.newArrayList();
            } else {
                final ListMultimap<String, AudioLanguageAsset> audioLanguageAssetMap = item.getAudioLanguageAssetMap(asin);
                audioLanguageArray = audioAssetMapToSortedList(audioLanguageAssetMap);
            }
        }

        return audioLanguageArray;
    }

    /**
     * The parser returns an ImmutableList, which Collections.sort cannot reorder, so it is first
     * copied into an ArrayList. The result is ordered by ASSET_DISPLAY_NAME_COMPARATOR.
     */
    private static List<AudioLanguageAsset> audioAssetMapToSortedList(@Nullable final ListMultimap<String, AudioLanguageAsset> audioTrackAssetMap) {
        final ImmutableList<AudioLanguageAsset> immutableAudioTrackList = AudioTrackJSONParser.audioAssetMapToList(audioTrackAssetMap);
        final List<AudioLanguageAsset> audioTrackList = Lists.newArrayList(immutableAudioTrackList);
        Collections.sort(audioTrackList, AudioLanguageAsset.ASSET_DISPLAY_NAME_COMPARATOR);
        return audioTrackList;
    }

    /**
     * Builds the prefix for per-asset ref markers: LOCAL_PLAYBACK_PREFIX plus ASSET gives
     * plr_b_mta_asset_, and the adapter then appends the language tag to it.
     */
    private static class AudioTrackRefMarkers {
        private static final String LOCAL_PLAYBACK_PREFIX = "plr_b_mta_";
        private static final String ASSET = "asset_";

        private static String mPrefix;

        /**
         * Builds refmarkers that are used for local playback.
         */
        @Nonnull
        public static AudioTrackRefMarkers getLocalPlaybackAudioTrackRefMarkers() {
            return new AudioTrackRefMarkers(LOCAL_PLAYBACK_PREFIX);
        }

        private AudioTrackRefMarkers(final String refMarker) {
            mPrefix = Preconditions.checkNotNull(refMarker);
        }

        // ref marker format is .._mta_asset_fre-CA.
        public String getTrackSelectedRefMarker() {
            return mPrefix + ASSET;
        }
    }

    /* package */static class OnAudioLanguagePickedListener implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

        private final PlaybackExperienceController mPlaybackExperienceController;
        private final PresenterLink mPresenterLink;

        /* package */OnAudioLanguagePickedListener(@Nonnull final PlaybackExperienceController playbackExperienceController,
                @Nonnull final PresenterLink presenterLink) {
            mPlaybackExperienceController = Preconditions.checkNotNull(playbackExperienceController);
            mPresenterLink = Preconditions.checkNotNull(presenterLink);
        }

        /**
         * Clicks and selections share one path, so list menus and spinner menus handle a pick the
         * same way.
         */
        @Override
        @SuppressClickstreamReason("Reported in onItemPicked")
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            onItemPicked(parent, view, position, id);
        }

        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            onItemPicked(parent, view, position, id);
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            // No-op.
            // This is a requirement of AdapterView.OnItemSelectedListener
        }

        /**
         * Reports every pick first, using the ref marker the adapter stored on the row view. It
         * then changes the track only if the pick differs from the playing one or nothing is
         * playing. Re-picking the current track leaves playback alone and keeps the menu open,
         * while a new pick switches to that asset's key and dismisses all linked presenters.
         */
        private void onItemPicked(final AdapterView<?> parent, final View view, final int position, final long id) {
            Clickstream.newEvent()
                       .getPageInfoFromContext(view.getContext())
                       .getRefMarkerFromView(view)
                       .withHitType(HitType.PAGE_TOUCH)
                       .report();

            // The cast relies on the adapter behind parent holding AudioLanguageAsset items, as
            // AudioAssetAdapter does.
            final AudioLanguageAsset selectedLanguage = (AudioLanguageAsset) parent.getItemAtPosition(position);
            final Optional<String> currentLanguage = mPlaybackExperienceController.getAudioTrackId();
            if (!currentLanguage.isPresent() || !currentLanguage.get().equals(selectedLanguage.getAssetKey())) {
                mPlaybackExperienceController.changeAudioTrackId(Optional.of(selectedLanguage.getAssetKey()));
                mPresenterLink.dismissAll();
            }
        }
    }
}
