/*
 * Presents audio tracks as a ListView of radio-button rows inside the audio menu view. initialize
 * binds the list to the adapter and passes the subtitle button click listener straight to the
 * controller. It also wraps the menu in a visibility presenter whose show event hides the other
 * user controls. Row clicks go through RadioButtonListOnItemClickListenerProxy, which checks only
 * the clicked row's radio button before forwarding to the language-picked listener. show, hide,
 * isShowing and listener registration all delegate to that one presenter, and initialize must run
 * first.
 */
package com.amazon.avod.playbackclient.audiotrack.views;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenters;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class DefaultAudioTrackMenuPresenter implements AudioTrackMenuPresenter {
    private UserControlsPresenter mDelegatePresenter;
    private View mAudioTrackMenu;

    @Override
    public void initialize(@Nonnull final Activity activity,
                           @Nonnull final View audioTrackMenu,
                           @Nonnull final AudioAssetAdapter audioLanguageAssetAdapter,
                           @Nonnull final AudioTrackMenuController.OnAudioLanguagePickedListener onAudioLanguagePickedListener,
                           @Nonnull final SubtitleButtonController subtitleButtonController,
                           @Nonnull final View.OnClickListener onSubtitleButtonClickListener,
                           @Nonnull final PresenterLink presenterLink,
                           @Nonnull final UserControlsPresenter userControlsPresenter) {
        // These arguments are checked but not kept; each is used only within this method.
        Preconditions.checkNotNull(onAudioLanguagePickedListener, "OnItemPicked listener cannot be null");
        Preconditions.checkNotNull(audioLanguageAssetAdapter,"AudioLanguageAsset adapter cannot be null");
        Preconditions.checkNotNull(subtitleButtonController, "Subtitle button controller cannot be null");
        Preconditions.checkNotNull(onSubtitleButtonClickListener, "Subtitle button click listener cannot be null");
        Preconditions.checkNotNull(userControlsPresenter, "userControlsPresenter cannot be null");
        mAudioTrackMenu = Preconditions.checkNotNull(audioTrackMenu, "AudioTrack menu cannot be null");
        mDelegatePresenter = UserControlsPresenters.createVisibilityBasedPresenter(mAudioTrackMenu);
        // Each time the menu is shown, the given user controls are hidden; hiding the menu leaves
        // them as they are.
        mDelegatePresenter.addOnShowHideListener(new HideUserControlsOnShowHideListener(userControlsPresenter));
        // Unlike the spinner presenter, the button always gets the given listener, with no
        // language-count check.
        subtitleButtonController.addListener(onSubtitleButtonClickListener);
        final ListView listView = ViewUtils.findViewById(mAudioTrackMenu, R.id.audiotrack_language_list, ListView.class);
        listView.setAdapter(audioLanguageAssetAdapter);
        // The proxy uses this id to find and check the radio button in each row; rows without one
        // are not forwarded.
        listView.setOnItemClickListener(new RadioButtonListOnItemClickListenerProxy(onAudioLanguagePickedListener, R.id.subtitle_list_item_radio_button));
    }

    /**
     * Does nothing; the checked row changes only through item clicks handled by the proxy.
     */
    @Override
    public void setCurrentSelection(int position) {

    }

    @Override
    public void setCurrentTrackDescription(@Nonnull final String currentTrackDescription) {
        Preconditions.checkNotNull(currentTrackDescription, "Display name cannot be null");
        // Looked up on every call rather than stored, so it needs initialize to have set the menu
        // view.
        TextView currentTrackDescriptionText = ViewUtils.findViewById(mAudioTrackMenu, R.id.audiotrack_menu_language_current, TextView.class);
        currentTrackDescriptionText.setText(currentTrackDescription);
    }

    @Override
    public void show() {
        mDelegatePresenter.show();
    }

    @Override
    public void hide() {
        mDelegatePresenter.hide();
    }

    @Override
    public boolean isShowing() {
        return mDelegatePresenter.isShowing();
    }

    @Override
    public void addOnShowHideListener(final UserControlsPresenter.OnShowHideListener listener) {
        mDelegatePresenter.addOnShowHideListener(listener);
    }

    @Override
    public void removeOnShowHideListener(final UserControlsPresenter.OnShowHideListener listener) {
        mDelegatePresenter.removeOnShowHideListener(listener);

    }

    /**
     * Listens to the menu's presenter and hides the other user controls on show only.
     */
    private static class HideUserControlsOnShowHideListener implements UserControlsPresenter.OnShowHideListener {
        private final UserControlsPresenter mUserControlsPresenter;

        HideUserControlsOnShowHideListener(final UserControlsPresenter userControlsPresenter) {
            mUserControlsPresenter = Preconditions.checkNotNull(userControlsPresenter, "userControlsPresenter cannot be null");
        }

        @Override
        public void onShow() {
            mUserControlsPresenter.hide();
        }

        @Override
        public void onHide() {
            // ignored
        }
    }
}
