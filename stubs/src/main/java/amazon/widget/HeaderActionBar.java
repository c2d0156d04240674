// Stand-in for the device UI widget library's HeaderActionBar (amazon.widget), another product's
// SDK: the header of a screen (navigation button, title, search box, action views and refine
// tabs), on ordinary Android views.
package amazon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The header of a screen: a navigation button, the title and subtitle, an optional search box,
 * the action views of a menu, and a row of refine tabs whose content opens in a popup.
 */
public class HeaderActionBar extends LinearLayout {

    /** What the navigation button does. */
    public enum NavigationSetting {
        /** Opens the left panel. */
        LEFT,
        /** Goes up, like Back. */
        UP
    }

    /** The state of the search box. */
    public enum SearchState {
        /** Hidden; only the search button shows. */
        CLOSED,
        /** Shown with its text, not being edited. */
        MINIMIZED,
        /** Shown and being edited. */
        EXPANDED
    }

    /**
     * Told when the navigation button or an action is clicked.
     */
    public interface OnHeaderActionBarClickListener {
        void onNavigationClick(NavigationSetting navigationSetting);

        void onActionClick(MenuItem menuItem);
    }

    /**
     * Told when the search box changes state.
     */
    public interface OnSearchStateChangeListener {
        void onSearchStateChange(SearchState previousState, SearchState currentState);
    }

    /**
     * How the refine tabs show a {@link NavigationPane}: compact rows.
     */
    public static class RefineMenuNavigationPaneConfiguration implements NavigationPane.Configuration {
        @Override
        public boolean isCompact() {
            return true;
        }
    }

    /**
     * Switches a library between the titles in the cloud and those on the device.
     */
    public static class CloudDeviceToggle extends LinearLayout {

        /** The two sides of the toggle. */
        public enum State {
            CLOUD,
            DEVICE
        }

        /**
         * Told when the state changes.
         */
        public interface StateChangeListener {
            void onStateChange(State oldState, State newState);
        }

        private final Button mCloudButton;
        private final Button mDeviceButton;
        private final List<StateChangeListener> mListeners = new CopyOnWriteArrayList<StateChangeListener>();
        private State mState = State.CLOUD;

        public CloudDeviceToggle(final Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            mCloudButton = new Button(context);
            mCloudButton.setText("Cloud");
            mDeviceButton = new Button(context);
            mDeviceButton.setText("Device");
            addView(mCloudButton);
            addView(mDeviceButton);
            mCloudButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    setState(State.CLOUD);
                }
            });
            mDeviceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    setState(State.DEVICE);
                }
            });
            showState();
        }

        public State getState() {
            return mState;
        }

        /**
         * Changes the state; a change is told to the listeners.
         */
        public void setState(final State state) {
            if (state == null || state == mState) {
                return;
            }
            final State oldState = mState;
            mState = state;
            showState();
            for (final StateChangeListener listener : mListeners) {
                listener.onStateChange(oldState, state);
            }
        }

        public void addStateChangeListener(final StateChangeListener listener) {
            if (listener != null) {
                mListeners.add(listener);
            }
        }

        private void showState() {
            mCloudButton.setSelected(mState == State.CLOUD);
            mDeviceButton.setSelected(mState == State.DEVICE);
            mCloudButton.setEnabled(mState != State.CLOUD);
            mDeviceButton.setEnabled(mState != State.DEVICE);
        }
    }

    /**
     * The header button that leads to the store.
     */
    public static class StoreHeaderButton extends Button {
        public StoreHeaderButton(final Context context) {
            super(context);
            setText("Store");
        }
    }

    /**
     * The header button that leads to the library.
     */
    public static class LibraryHeaderButton extends Button {
        public LibraryHeaderButton(final Context context) {
            super(context);
            setText("Library");
        }
    }

    private final TextView mNavigationButton;
    private final TextView mTitleView;
    private final TextView mSubtitleView;
    private final AutoCompleteSearchView mSearchView;
    private final TextView mSearchButton;
    private final LinearLayout mActionContainer;
    private final LinearLayout mRefineBar;
    private final List<OnSearchStateChangeListener> mSearchStateListeners = new CopyOnWriteArrayList<OnSearchStateChangeListener>();
    private NavigationSetting mNavigationSetting = NavigationSetting.LEFT;
    private SearchState mSearchState = SearchState.CLOSED;
    private boolean mIsSearchEnabled;
    private OnHeaderActionBarClickListener mClickListener;
    private android.widget.PopupWindow mRefinePopup;

    public HeaderActionBar(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFF232F3E);
        final float density = context.getResources().getDisplayMetrics().density;
        final int padding = (int) (8 * density);

        final LinearLayout topRow = new LinearLayout(context);
        topRow.setOrientation(HORIZONTAL);
        topRow.setGravity(Gravity.CENTER_VERTICAL);
        topRow.setPadding(padding, padding, padding, padding);
        addView(topRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mNavigationButton = newButtonText(context, padding);
        mNavigationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mClickListener != null) {
                    mClickListener.onNavigationClick(mNavigationSetting);
                }
            }
        });
        topRow.addView(mNavigationButton);

        final LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(VERTICAL);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setSingleLine(true);
        mSubtitleView = new TextView(context);
        mSubtitleView.setTextColor(Color.LTGRAY);
        mSubtitleView.setSingleLine(true);
        mSubtitleView.setVisibility(View.GONE);
        titles.addView(mTitleView);
        titles.addView(mSubtitleView);
        topRow.addView(titles, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mSearchView = new AutoCompleteSearchView(context);
        mSearchView.setVisibility(View.GONE);
        topRow.addView(mSearchView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mSearchButton = newButtonText(context, padding);
        mSearchButton.setText("Search");
        mSearchButton.setVisibility(View.GONE);
        mSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setSearchState(mSearchState == SearchState.EXPANDED ? SearchState.CLOSED : SearchState.EXPANDED);
            }
        });
        topRow.addView(mSearchButton);

        mActionContainer = new LinearLayout(context);
        mActionContainer.setOrientation(HORIZONTAL);
        mActionContainer.setGravity(Gravity.CENTER_VERTICAL);
        topRow.addView(mActionContainer);

        mRefineBar = new LinearLayout(context);
        mRefineBar.setOrientation(HORIZONTAL);
        mRefineBar.setVisibility(View.GONE);
        addView(mRefineBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setNavigationSetting(NavigationSetting.LEFT);
    }

    private static TextView newButtonText(final Context context, final int padding) {
        final TextView button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setPadding(padding, padding, padding, padding);
        button.setClickable(true);
        button.setFocusable(true);
        return button;
    }

    public void setTitle(final CharSequence title) {
        mTitleView.setText(title);
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    public void setSubtitle(final CharSequence subtitle) {
        mSubtitleView.setText(subtitle);
        mSubtitleView.setVisibility(subtitle == null || subtitle.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public CharSequence getSubtitle() {
        return mSubtitleView.getText();
    }

    public void setNavigationSetting(final NavigationSetting setting) {
        mNavigationSetting = setting == null ? NavigationSetting.LEFT : setting;
        mNavigationButton.setText(mNavigationSetting == NavigationSetting.UP ? "\u2039" : "\u2261");
    }

    public NavigationSetting getNavigationSetting() {
        return mNavigationSetting;
    }

    public void setOnHeaderActionBarClickListener(final OnHeaderActionBarClickListener listener) {
        mClickListener = listener;
    }

    public void setSearchEnabled(final boolean enabled) {
        mIsSearchEnabled = enabled;
        mSearchButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (!enabled) {
            setSearchState(SearchState.CLOSED);
        }
    }

    public boolean isSearchEnabled() {
        return mIsSearchEnabled;
    }

    public AutoCompleteSearchView getAutoCompleteSearchView() {
        return mSearchView;
    }

    public SearchState getSearchState() {
        return mSearchState;
    }

    /**
     * Changes the state of the search box; a change is told to the listeners.
     */
    public void setSearchState(final SearchState state) {
        if (state == null || state == mSearchState) {
            return;
        }
        final SearchState previous = mSearchState;
        mSearchState = state;
        final boolean shown = state != SearchState.CLOSED;
        mSearchView.setVisibility(shown ? View.VISIBLE : View.GONE);
        mTitleView.setVisibility(shown ? View.GONE : View.VISIBLE);
        if (state == SearchState.EXPANDED) {
            mSearchView.getQueryView().requestFocus();
        } else {
            mSearchView.getQueryView().clearFocus();
        }
        for (final OnSearchStateChangeListener listener : mSearchStateListeners) {
            listener.onSearchStateChange(previous, state);
        }
    }

    public void addOnSearchStateChangeListener(final OnSearchStateChangeListener listener) {
        if (listener != null) {
            mSearchStateListeners.add(listener);
        }
    }

    /**
     * Shows the items of the menu resource as actions: an item's action view if it has one, else
     * a button with its title that tells the click listener.
     *
     * @return the menu, whose items hold the action views.
     */
    public Menu setActionsMenu(final int menuResId) {
        final Menu menu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuResId, menu);
        mActionContainer.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            View actionView = item.getActionView();
            if (actionView == null) {
                final TextView button = newButtonText(getContext(), 0);
                button.setText(item.getTitle());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (mClickListener != null) {
                            mClickListener.onActionClick(item);
                        }
                    }
                });
                actionView = button;
            }
            if (actionView.getParent() instanceof ViewGroup) {
                ((ViewGroup) actionView.getParent()).removeView(actionView);
            }
            mActionContainer.addView(actionView);
        }
        return menu;
    }

    /**
     * Adds a refine tab; clicking it opens the content in a popup under it.
     */
    public void addRefineContent(final String title, final View content, final boolean isLast) {
        final TextView tab = newButtonText(getContext(), (int) (8 * getResources().getDisplayMetrics().density));
        tab.setText(title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggleRefinePopup(v, content);
            }
        });
        mRefineBar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mRefineBar.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the content the only refine tab.
     */
    public void setSimpleRefineContent(final String title, final View content) {
        removeRefineMenus();
        addRefineContent(title, content, true);
    }

    public void removeRefineMenus() {
        hideRefineMenuPopup();
        mRefineBar.removeAllViews();
        mRefineBar.setVisibility(View.GONE);
    }

    public void hideRefineMenuPopup() {
        if (mRefinePopup != null) {
            mRefinePopup.dismiss();
            mRefinePopup = null;
        }
    }

    /**
     * @return the number of refine tabs.
     */
    public int getRefineTabCount() {
        return mRefineBar.getChildCount();
    }

    private void toggleRefinePopup(final View anchor, final View content) {
        final boolean wasShowingThis = mRefinePopup != null && mRefinePopup.getContentView() == content;
        hideRefineMenuPopup();
        if (wasShowingThis) {
            return;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        final android.widget.PopupWindow popup = new android.widget.PopupWindow(content,
                getWidth() > 0 ? getWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0xF2232F3E));
        popup.setOutsideTouchable(true);
        mRefinePopup = popup;
        popup.showAsDropDown(this);
    }
}
