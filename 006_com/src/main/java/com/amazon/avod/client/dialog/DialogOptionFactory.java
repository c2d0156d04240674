package com.amazon.avod.client.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.amazon.avod.clickstream.PageAction;

/**
 * Factory for creating DialogOptions.
 */
public class DialogOptionFactory {

    private final Context mContext;

    public DialogOptionFactory (final Context context) {
        mContext = context;
    }

    /**
     * Construct a DialogButton.
     *
     * @param displayTextResId
     *            The resId of the text to be displayed
     * @param refMarkerResId
     *            String to add to clickstream metrics for this action
     * @param pageAction
     *            A PageAction for clickstream
     * @param action
     *            Callback to be executed when button gets clicked
     */
    public DialogOption create(final int displayTextResId,
            final int refMarkerResId,
            final PageAction pageAction,
            final DialogClickAction action) {
        // getText keeps any styling from the resource, while getString flattens the ref marker to
        // a plain String. An unknown id throws Resources.NotFoundException.
        final CharSequence displayText = mContext.getText(displayTextResId);
        final String refMarker = mContext.getString(refMarkerResId);
        return create(displayText, refMarker, pageAction, action);
    }


    /**
     * Construct a DialogButton.
     *
     * @param displayText
     *            The text to be displayed
     * @param refMarker
     *            String to add to clickstream metrics for this action
     * @param pageAction
     *            A PageAction for clickstream
     * @param action
     *            Callback to be executed when button gets clicked
     */
    public DialogOption create(final CharSequence displayText,
            final String refMarker,
            final PageAction pageAction,
            final DialogClickAction action) {
        // Only the display text is required. The ref marker, page action and click action may all
        // be null.
        if (displayText == null) {
            throw new NullPointerException("displayText is required");
        }
        return new DialogOptionImpl(displayText, action, refMarker, pageAction);
    }

    /**
     * Immutable implementation of {@link DialogOption}.
     *
     */
    private static class DialogOptionImpl implements DialogOption {

        private final CharSequence mDisplayText;
        private final DialogClickAction mAction;
        private final String mRefMarker;
        private final PageAction mPageAction;

        public DialogOptionImpl(final CharSequence displayText,
                final DialogClickAction action,
                final String refMarker,
                final PageAction pageAction) {
            mDisplayText = displayText;
            mAction = action;
            mRefMarker = refMarker;
            mPageAction = pageAction;
        }

        @Override
        public CharSequence getDisplayText() {
            return mDisplayText;
        }

        @Override
        public String getRefMarker() {
            return mRefMarker;
        }

        @Override
        public void executeAction(final DialogInterface dialog) {
            // With no action, clicking the option does nothing of its own. Any wrapper around it
            // still runs.
            if (mAction != null) {
                mAction.executeAction(dialog);
            }
        }

        @Override
        public PageAction getPageAction()
        {
            return mPageAction;
        }
    }
}
