package com.amazon.avod.client.refine;

import android.view.View;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.util.ViewUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Controller for an individual item in a Refine tab.
 */
public class RefineItemViewController {

    private final View mRefineItemView;
    private final TextView mPrimaryText;
    private final View mCheckMark;

    /**
     * Instantiates a {@link RefineItemViewController}. This controller will grab its references to
     * child views in the `refineItemView`.
     *
     * @param refineItemView the top-level View of the layout for an individual tab item
     */
    public RefineItemViewController(@Nonnull final View refineItemView) {

        mRefineItemView = Preconditions.checkNotNull(refineItemView, "refineItemView");
        // Child views are looked up once here. The passed view must contain both primary_text and
        // checkmark.
        mPrimaryText = ViewUtils.findViewById(refineItemView, R.id.primary_text, TextView.class);
        mCheckMark = ViewUtils.findViewById(refineItemView, R.id.checkmark, View.class);
    }

    public void setPrimaryText(final String primaryText) {
        mPrimaryText.setText(primaryText);
    }

    public void setChecked(final boolean checked) {
        // GONE rather than INVISIBLE, so an unchecked row gives no layout space to the checkmark.
        mCheckMark.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    @Nonnull
    public View getView() {
        return mRefineItemView;
    }
}
