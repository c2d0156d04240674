// Stand-in for the device UI widget library's NavigationPane (amazon.widget), another product's
// SDK: a scrolling list of the items of a NavigationPaneMenu, on ordinary Android views.
package amazon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows a {@link NavigationPaneMenu}: group headers as headings, other items as rows the user
 * can click, with a check mark when checkable, and sub-menu items indented below their item.
 */
public class NavigationPane extends ScrollView {

    /**
     * How a pane shows its menu.
     */
    public interface Configuration {
        /**
         * @return whether rows are drawn compact, as in a drop-down.
         */
        boolean isCompact();
    }

    /**
     * Told when the user clicks an item.
     */
    public interface OnNavigationMenuItemClickListener {
        /**
         * @return true if the click was handled.
         */
        boolean onNavigationMenuItemClick(NavigationPaneMenuItem menuItem, View clickedView);
    }

    private static final Configuration DEFAULT_CONFIGURATION = new Configuration() {
        @Override
        public boolean isCompact() {
            return false;
        }
    };

    private final LinearLayout mRows;
    private final Configuration mConfiguration;
    private NavigationPaneMenu mMenu;
    private OnNavigationMenuItemClickListener mClickListener;

    private final NavigationPaneMenu.MenuUpdateListener mMenuUpdateListener = new NavigationPaneMenu.MenuUpdateListener() {
        @Override
        public void onMenuEvent(final NavigationPaneMenu.MenuEvent menuEvent, final NavigationPaneMenuItem menuItem) {
            post(mRebuild);
        }
    };

    private final Runnable mRebuild = new Runnable() {
        @Override
        public void run() {
            rebuild();
        }
    };

    public NavigationPane(final Context context) {
        this(context, (AttributeSet) null);
    }

    public NavigationPane(final Context context, final AttributeSet attrs) {
        this(context, attrs, DEFAULT_CONFIGURATION);
    }

    public NavigationPane(final Context context, final Configuration configuration) {
        this(context, null, configuration);
    }

    private NavigationPane(final Context context, final AttributeSet attrs, final Configuration configuration) {
        super(context, attrs);
        mConfiguration = configuration == null ? DEFAULT_CONFIGURATION : configuration;
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public NavigationPaneMenu getMenu() {
        return mMenu;
    }

    /**
     * Shows the menu; the rows follow later changes of its items.
     */
    public void setMenu(final NavigationPaneMenu menu) {
        if (mMenu != null) {
            mMenu.removeListener(mMenuUpdateListener);
        }
        mMenu = menu;
        if (menu != null) {
            menu.addListener(mMenuUpdateListener);
        }
        rebuild();
    }

    public void setOnNavigationMenuItemClickListener(final OnNavigationMenuItemClickListener listener) {
        mClickListener = listener;
    }

    private void rebuild() {
        removeCallbacks(mRebuild);
        mRows.removeAllViews();
        if (mMenu != null) {
            addRows(mMenu, 0);
        }
    }

    private void addRows(final NavigationPaneMenu menu, final int depth) {
        for (final NavigationPaneMenuItem item : menu.getItems()) {
            mRows.addView(createRow(item, depth));
            if (item.hasSubMenu()) {
                addRows(item.getSubMenu(), depth + 1);
            }
        }
    }

    private View createRow(final NavigationPaneMenuItem item, final int depth) {
        final Context context = getContext();
        final float density = context.getResources().getDisplayMetrics().density;
        final int padding = (int) ((mConfiguration.isCompact() ? 8 : 12) * density);
        final int indent = (int) (16 * density) * depth;

        if (item.getType() == NavigationPaneMenu.MenuItemType.GROUP_HEADER) {
            final TextView header = new TextView(context);
            header.setText(item.getTitle());
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setTextColor(Color.LTGRAY);
            header.setPadding(padding + indent, padding, padding, padding / 2);
            return header;
        }

        final View row;
        if (item.getCustomLayoutResourceId() != 0) {
            row = LayoutInflater.from(context).inflate(item.getCustomLayoutResourceId(), mRows, false);
            final View title = row.findViewById(android.R.id.title);
            if (title instanceof TextView) {
                ((TextView) title).setText(item.getTitle());
            }
        } else if (item.isCheckable()) {
            final CheckedTextView checkedRow = new CheckedTextView(context);
            checkedRow.setText(item.getTitle());
            checkedRow.setChecked(item.isChecked());
            checkedRow.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
            if (item.isChecked()) {
                checkedRow.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
            }
            checkedRow.setTextColor(Color.WHITE);
            row = checkedRow;
        } else {
            final TextView textRow = new TextView(context);
            final CharSequence badge = item.getBadgeText();
            textRow.setText(badge == null || badge.length() == 0
                    ? item.getTitle() : item.getTitle() + "  (" + badge + ")");
            textRow.setTextColor(Color.WHITE);
            row = textRow;
        }
        row.setPadding(padding + indent, padding, padding, padding);
        row.setClickable(true);
        row.setFocusable(true);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                if (item.isCheckable()) {
                    item.setChecked(!item.isChecked());
                }
                if (mClickListener != null) {
                    mClickListener.onNavigationMenuItemClick(item, clickedView);
                }
            }
        });
        return row;
    }
}
