// Stand-in for the device UI widget library's NavigationPaneMenu (amazon.widget), another
// product's SDK: the items a NavigationPane shows.
package amazon.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The items of a {@link NavigationPane}, in order. A menu may be the sub-menu of an item.
 */
public class NavigationPaneMenu {

    /** The kinds of item. */
    public enum MenuItemType {
        /** An item the user can click. */
        NORMAL,
        /** A heading above the items that follow it. */
        GROUP_HEADER
    }

    /** What happened to the menu. */
    public enum MenuEvent {
        ITEM_ADDED,
        ITEM_CHECKED_CHANGED,
        ITEM_CHANGED
    }

    /**
     * Told when an item is added to the menu or one of its items changes.
     */
    public interface MenuUpdateListener {
        void onMenuEvent(MenuEvent menuEvent, NavigationPaneMenuItem menuItem);
    }

    private final List<NavigationPaneMenuItem> mItems = new ArrayList<NavigationPaneMenuItem>();
    private final List<MenuUpdateListener> mListeners = new CopyOnWriteArrayList<MenuUpdateListener>();
    private final NavigationPaneMenuItem mParentItem;

    public NavigationPaneMenu() {
        this(null);
    }

    NavigationPaneMenu(final NavigationPaneMenuItem parentItem) {
        mParentItem = parentItem;
    }

    /**
     * Adds an item at the end of the menu.
     *
     * @return the new item, for chained setters.
     */
    public NavigationPaneMenuItem addItem(final CharSequence title, final MenuItemType type) {
        final NavigationPaneMenuItem item = new NavigationPaneMenuItem(this, title, type);
        mItems.add(item);
        notifyListeners(MenuEvent.ITEM_ADDED, item);
        return item;
    }

    public int size() {
        return mItems.size();
    }

    public NavigationPaneMenuItem getItem(final int index) {
        return mItems.get(index);
    }

    public List<NavigationPaneMenuItem> getItems() {
        return Collections.unmodifiableList(mItems);
    }

    /**
     * @return the checked items, in menu order.
     */
    public List<NavigationPaneMenuItem> getCheckedItems() {
        final List<NavigationPaneMenuItem> checked = new ArrayList<NavigationPaneMenuItem>();
        for (final NavigationPaneMenuItem item : mItems) {
            if (item.isChecked()) {
                checked.add(item);
            }
        }
        return checked;
    }

    /**
     * @return the item whose sub-menu this is, or null for a top-level menu.
     */
    public NavigationPaneMenuItem getParentItem() {
        return mParentItem;
    }

    public void addListener(final MenuUpdateListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeListener(final MenuUpdateListener listener) {
        mListeners.remove(listener);
    }

    void notifyListeners(final MenuEvent event, final NavigationPaneMenuItem item) {
        for (final MenuUpdateListener listener : mListeners) {
            listener.onMenuEvent(event, item);
        }
        // A change in a sub-menu is also a change of the menu that holds it.
        if (mParentItem != null) {
            mParentItem.getParent().notifyListeners(MenuEvent.ITEM_CHANGED, item);
        }
    }
}
