package com.amazon.avod.xray.card.view.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.model.XrayLinkViewModel;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This class provides a fluent interface for building a String composed of both regular
 * text and {@link ClickableSpan} links to X-Ray {@link XraySelection}s.  An {@link XrayDetailCardLauncher.OnSelectXrayElementListener}
 * must be provided in order to handle clicks on those spans.
 *
 * This class is designed to be used one String at a time and will be reset to its blank/initialized
 * state after each call to {@link #build()}.
 *
 * When appending a linkable {@link XrayLinkViewModel} its ref marker is formatted with a local index
 * number of linkable elements.
 *
 * IMPORTANT :  NOT THREAD SAFE.
 */
@NotThreadSafe
public class XrayLinkingSpannableStringBuilder {
    private static final String DEFAULT_SEPARATOR = ", ";

    private final String mSeparator;
    private final XrayDetailCardLauncher.OnSelectXrayElementListener mOnSelectXrayElementListener;

    /**
     * Counts only linkable entries and becomes the ref marker suffix. The first link gets "0" even
     * when unlinked text comes before it.
     */
    private int mCurrentLinkIndex = 0;
    private SpannableStringBuilder mBuilder = null;
    /**
     * Null means nothing has been appended yet. The first append sets it, so every later entry is
     * preceded by the separator.
     */
    private String mCurrentSeparatorToPrepend = null;


    /**
     * Constructor for use outside of unit testing, with the default separator string.
     */
    public XrayLinkingSpannableStringBuilder(@Nonnull final XrayDetailCardLauncher.OnSelectXrayElementListener onSelectXrayElementListener) {
        this(DEFAULT_SEPARATOR, new SpannableStringBuilder(), onSelectXrayElementListener);
    }

    @VisibleForTesting
    XrayLinkingSpannableStringBuilder(@Nonnull final String separator, @Nonnull final SpannableStringBuilder builder,
            @Nonnull final XrayDetailCardLauncher.OnSelectXrayElementListener onSelectXrayElementListener) {
        mSeparator = Preconditions.checkNotNull(separator);
        // The injected builder is used only for the first string. Each build replaces it with a
        // new one.
        mBuilder = Preconditions.checkNotNull(builder);
        mOnSelectXrayElementListener = Preconditions.checkNotNull(onSelectXrayElementListener);
    }


    private void reset() {
        mCurrentLinkIndex = 0;
        mCurrentSeparatorToPrepend = null;
        mBuilder = new SpannableStringBuilder();
    }

    /**
     * Adds a ClickableSpan to underlying SpannableStringBuilder, given a View XrayLinkViewModel, and reference marker
     * Increments the internal linkable elements index number
     */
    public XrayLinkingSpannableStringBuilder appendLink(final XrayLinkViewModel characterLink, final RefMarkerFormatter refMarkerFormatter) {
        // The separator goes in before every entry after the first, linkable or not. For example,
        // "A", "B" and "C" give "A, B, C".
        prependSeparatorIfNeeded();
        if (characterLink.isLinkable()) {

            final XraySelection selection = characterLink.getSelection();
            // The marker is fixed now and captured by the click handler. For example, the third
            // link gets "2" whatever is appended later.
            final String refMarker = refMarkerFormatter.apply(String.valueOf(mCurrentLinkIndex));
            final ClickableSpan clickableSpan = Clickstream.newClickableSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    mOnSelectXrayElementListener.onSelected(selection, refMarker);
                }
            });

            appendLink(characterLink.getLinkText(), clickableSpan);
            mCurrentLinkIndex++;
        } else {
            // Plain text does not advance the link index.
            mBuilder.append(characterLink.getLinkText());
        }

        return this;
    }

    private void prependSeparatorIfNeeded() {
        if (mCurrentSeparatorToPrepend != null) {
            mBuilder.append(mCurrentSeparatorToPrepend);
        } else {
            mCurrentSeparatorToPrepend = mSeparator;
        }
    }

    private XrayLinkingSpannableStringBuilder appendLink(final String linkText, final ClickableSpan clickableSpan) {
        mBuilder.append(linkText);
        // Both spans cover exactly the text just appended. With SPAN_INCLUSIVE_EXCLUSIVE, text
        // inserted at the start of the range joins the span but text at its end does not.
        mBuilder.setSpan(clickableSpan, mBuilder.length() - linkText.length(), mBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mBuilder.setSpan(new NoUnderlineSpan(), mBuilder.length() - linkText.length(), mBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        // The builder itself is returned. reset gives this object a new builder, so later appends
        // do not change the result.
        final CharSequence result = mBuilder;
        reset();
        return result;
    }

    /**
     * A {@link CharacterStyle} to remove the underline styling from a {@link ClickableSpan}.
     */
    private static class NoUnderlineSpan extends CharacterStyle {
        @Override
        public void updateDrawState(TextPaint tp) {
            // Changes only the underline flag and leaves the rest of the paint as it is.
            tp.setUnderlineText(false);
        }
    }
}
