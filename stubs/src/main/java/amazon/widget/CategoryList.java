// Stand-in for the device UI widget library's CategoryList (amazon.widget), another product's
// SDK: a tree of categories shown one level at a time under a breadcrumb of the levels entered,
// on ordinary Android views.
package amazon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows one level of a category tree. Above it, the filter is the path of categories entered so
 * far; clicking one of them goes back to it.
 */
public class CategoryList extends LinearLayout {

    /**
     * Told when the user clicks a category or a filter entry.
     */
    public interface OnCategoryListClickListener {
        void onCategoryItemClick(int categoryItemPosition, CharSequence item, View clickedView);

        void onFilterItemClick(int filterItemPosition, CharSequence item, View clickedView);
    }

    private final LinearLayout mFilterView;
    private final LinearLayout mCategoryView;
    private final List<CharSequence> mFilter = new ArrayList<CharSequence>();
    private final List<CharSequence> mCategories = new ArrayList<CharSequence>();
    private CharSequence mSelectedItem;
    private OnCategoryListClickListener mListener;

    public CategoryList(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        mFilterView = new LinearLayout(context);
        mFilterView.setOrientation(VERTICAL);
        mCategoryView = new LinearLayout(context);
        mCategoryView.setOrientation(VERTICAL);
        addView(mFilterView);
        addView(mCategoryView);
    }

    public void setOnCategoryListClickListener(final OnCategoryListClickListener listener) {
        mListener = listener;
    }

    public void setCategoryList(final List<? extends CharSequence> categories) {
        setCategoryList(categories, false);
    }

    /**
     * Shows the categories of one level.
     */
    public void setCategoryList(final List<? extends CharSequence> categories, final boolean animate) {
        mCategories.clear();
        mCategories.addAll(categories);
        refresh();
    }

    public void addFilterItem(final CharSequence item, final boolean animate) {
        addFilterItem(item, null, animate);
    }

    /**
     * Adds a category to the end of the filter path.
     */
    public void addFilterItem(final CharSequence item, final View clickedView, final boolean animate) {
        mFilter.add(item);
        refresh();
    }

    /**
     * Removes a category from the filter path.
     */
    public void removeFilterItem(final CharSequence item, final View clickedView, final boolean animate) {
        mFilter.remove(item);
        refresh();
    }

    /**
     * @return the filter path, from the top level down.
     */
    public List<CharSequence> getFilter() {
        return Collections.unmodifiableList(new ArrayList<CharSequence>(mFilter));
    }

    /**
     * Marks a category of the current level as selected.
     */
    public void setSelectedItem(final CharSequence item) {
        mSelectedItem = item;
        refresh();
    }

    public CharSequence getSelectedItem() {
        return mSelectedItem;
    }

    private void refresh() {
        final Context context = getContext();
        final int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        mFilterView.removeAllViews();
        for (int i = 0; i < mFilter.size(); i++) {
            final int position = i;
            final CharSequence item = mFilter.get(i);
            final TextView row = newRow(context, item, padding * (i + 1), padding);
            row.setTypeface(Typeface.DEFAULT_BOLD);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View clickedView) {
                    if (mListener != null) {
                        mListener.onFilterItemClick(position, item, clickedView);
                    }
                }
            });
            mFilterView.addView(row);
        }
        mCategoryView.removeAllViews();
        final int indent = padding * (mFilter.size() + 1);
        for (int i = 0; i < mCategories.size(); i++) {
            final int position = i;
            final CharSequence item = mCategories.get(i);
            final TextView row = newRow(context, item, indent, padding);
            row.setSelected(item.equals(mSelectedItem));
            if (item.equals(mSelectedItem)) {
                row.setTextColor(0xFFFF9900);
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View clickedView) {
                    if (mListener != null) {
                        mListener.onCategoryItemClick(position, item, clickedView);
                    }
                }
            });
            mCategoryView.addView(row);
        }
    }

    private static TextView newRow(final Context context, final CharSequence text, final int leftPadding, final int padding) {
        final TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(Color.WHITE);
        row.setPadding(leftPadding, padding, padding, padding);
        row.setClickable(true);
        row.setFocusable(true);
        return row;
    }
}
