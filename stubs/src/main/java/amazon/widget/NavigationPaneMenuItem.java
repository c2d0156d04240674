// Stand-in for the device UI widget library's NavigationPaneMenuItem (amazon.widget), another
// product's SDK: one item of a NavigationPaneMenu.
package amazon.widget;

/**
 * One item of a {@link NavigationPaneMenu}. Setters return the item, so they can be chained.
 */
public class NavigationPaneMenuItem {

    /** What happened to the item. */
    public enum MenuItemEvent {
        CHECK,
        TITLE_CHANGE
    }

    /**
     * Told when the item changes.
     */
    public interface MenuItemUpdateListener {
        void onMenuItemEvent(MenuItemEvent event, NavigationPaneMenuItem menuItem);
    }

    private final NavigationPaneMenu mParent;
    private final NavigationPaneMenu.MenuItemType mType;
    private CharSequence mTitle;
    private Object mData;
    private boolean mIsCheckable;
    private boolean mIsChecked;
    private int mCustomLayoutResourceId;
    private NavigationPaneMenu mSubMenu;
    private MenuItemUpdateListener mListener;
    private CharSequence mBadgeText;

    NavigationPaneMenuItem(final NavigationPaneMenu parent, final CharSequence title,
                           final NavigationPaneMenu.MenuItemType type) {
        mParent = parent;
        mTitle = title;
        mType = type;
    }

    public NavigationPaneMenu getParent() {
        return mParent;
    }

    public NavigationPaneMenu.MenuItemType getType() {
        return mType;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public NavigationPaneMenuItem setTitle(final CharSequence title) {
        mTitle = title;
        if (mListener != null) {
            mListener.onMenuItemEvent(MenuItemEvent.TITLE_CHANGE, this);
        }
        mParent.notifyListeners(NavigationPaneMenu.MenuEvent.ITEM_CHANGED, this);
        return this;
    }

    public Object getData() {
        return mData;
    }

    public NavigationPaneMenuItem setData(final Object data) {
        mData = data;
        return this;
    }

    public boolean isCheckable() {
        return mIsCheckable;
    }

    public NavigationPaneMenuItem setCheckable(final boolean checkable) {
        mIsCheckable = checkable;
        return this;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * Changes the checked state; a change is told to the item's listener and the menu's listeners.
     */
    public NavigationPaneMenuItem setChecked(final boolean checked) {
        if (mIsChecked != checked) {
            mIsChecked = checked;
            if (mListener != null) {
                mListener.onMenuItemEvent(MenuItemEvent.CHECK, this);
            }
            mParent.notifyListeners(NavigationPaneMenu.MenuEvent.ITEM_CHECKED_CHANGED, this);
        }
        return this;
    }

    public int getCustomLayoutResourceId() {
        return mCustomLayoutResourceId;
    }

    /**
     * @param layoutResId a layout to show the item with instead of the standard row; its
     *                    android.R.id.title text view, if any, shows the title.
     */
    public NavigationPaneMenuItem setCustomLayoutResourceId(final int layoutResId) {
        mCustomLayoutResourceId = layoutResId;
        return this;
    }

    public CharSequence getBadgeText() {
        return mBadgeText;
    }

    /**
     * @param badgeText short text shown at the end of the item's row (a count, for example); null
     *                  for none.
     */
    public NavigationPaneMenuItem setBadgeText(final CharSequence badgeText) {
        mBadgeText = badgeText;
        mParent.notifyListeners(NavigationPaneMenu.MenuEvent.ITEM_CHANGED, this);
        return this;
    }

    public NavigationPaneMenuItem setMenuItemUpdateListener(final MenuItemUpdateListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * @return the item's sub-menu, created on the first call.
     */
    public NavigationPaneMenu createSubMenu() {
        if (mSubMenu == null) {
            mSubMenu = new NavigationPaneMenu(this);
        }
        return mSubMenu;
    }

    public NavigationPaneMenu getSubMenu() {
        return mSubMenu;
    }

    public boolean hasSubMenu() {
        return mSubMenu != null && mSubMenu.size() > 0;
    }

    @Override
    public String toString() {
        return mTitle == null ? "" : mTitle.toString();
    }
}
