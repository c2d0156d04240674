package com.amazon.avod.client.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.avod.R;

/**
 * A simple view which represents the affordance view which allows expanding and collapsing of text.
 * Provides proper copy depending on if the text is expanded or collapsed.
 */
public class CollapsibleTextViewAffordanceView extends TextView {
    private final String mReadMore;
    private final String mReadLess;

    /**
     * Constructor
     * @param context The context used for determining what text to display given the current state.
     * @param attr AttributeSet
     */
    public CollapsibleTextViewAffordanceView(final Context context, final AttributeSet attr) {
        super(context, attr);
        final Resources rs = context.getResources();
        // Prefixed labels for both states, built once. The view starts showing the expand label.
        mReadMore = "+ " + rs.getString(R.string.expand_message);
        mReadLess = "- " + rs.getString(R.string.collapse_message);
        setText(mReadMore);
    }

    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);

        // Selected shows the collapse label and unselected shows the expand label.
        if (selected) {
            setText(mReadLess);
        } else {
            setText(mReadMore);
        }
    }
}
