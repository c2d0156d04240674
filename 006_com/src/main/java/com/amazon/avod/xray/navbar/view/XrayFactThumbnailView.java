package com.amazon.avod.xray.navbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.xray.model.XrayFactViewModel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * View encapsulating a fact thumbnail. Facts have no concrete photos displayed
 * but provide a small bit of text as display.
 */
public class XrayFactThumbnailView extends BaseXrayItemThumbnailView {
    private final TextView mTriviaTypeTextView;
    private final TextView mTriviaTextView;
    private XrayFactViewModel mTrivia;

    public XrayFactThumbnailView(final Context context, final AttributeSet attrs) {
        // No photo view, so selection never draws a border on fact thumbnails.
        super(context, attrs, R.layout.xray_trivia_category, NO_IMAGE_VIEW);
        mTriviaTypeTextView = (TextView) findViewById(R.id.trivia_type);
        mTriviaTextView = (TextView) findViewById(R.id.trivia_text);

        Preconditions.checkNotNull(mTriviaTypeTextView);
        Preconditions.checkNotNull(mTriviaTextView);
    }

    @Override
    protected void showItem() {
        // No Op, facts have nothing to show or hide.
    }

    @Override
    protected void hideItem() {
        // No Op, facts have nothing to show or hide.
    }

    @Override
    public void setItem(@Nonnull final Object item) {
        // A null item throws NullPointerException. A non-fact item throws ClassCastException.
        mTrivia = (XrayFactViewModel)Preconditions.checkNotNull(item);

        mTriviaTypeTextView.setText(mTrivia.getFactTypeString());
        AccessibilityUtils.setDescriptionToNotRead(mTriviaTypeTextView);

        mTriviaTextView.setText(mTrivia.getFact().getText());
        AccessibilityUtils.setDescriptionToNotRead(mTriviaTextView);

        // Built from the text views after setText, so the description matches the displayed text.
        AccessibilityUtils.setDescription(this, true, mTriviaTypeTextView.getText(), mTriviaTextView.getText());
    }

    @VisibleForTesting
    XrayFactViewModel getTrivia() {
        return mTrivia;
    }
}
