/*
 * Collects a title, message, custom view, up to three buttons and list items, then turns them into
 * an Android AlertDialog in create. The setters only store values and nothing reaches the platform
 * builder until create, so they can be called in any order. Later calls replace earlier values,
 * except addListItems, which appends. The page info comes from the activity when it is a
 * PageInfoSource, can be overridden by setPageInfo, and wraps the activity as the dialog's
 * context. List items pass through the DialogTransformer, which supplies their display texts and
 * click listener, and one cancel option drives back press, outside touch and the optional title
 * close button.
 */
package com.amazon.avod.client.dialog.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.page.PageInfoSourceContextWrapper;
import com.amazon.avod.client.dialog.DialogBuilder;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogOption;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Builder for generic dialogs, using:
 * <ul>
 * <li>custom dialog transformer
 * <ul>
 * <li>the transformer is a swappable mechanism to
 * design different dialog layouts without changing the builder logic
 * </ul>
 * <li>clickstream support
 * </ul>
 */
class DefaultDialogBuilder extends PartialDialogBuilder {

    private final Activity mActivity;
    private final DialogTransformer mTransformer;

    /**
     * Grows with each addListItems call and is never cleared, so calling create twice builds both
     * dialogs with the same items.
     */
    private final List<DialogOption> mListItems;
    /**
     * Keyed by the DialogInterface button constant, so there is at most one option per slot.
     * Setting a slot again replaces it; a stored null is skipped in create.
     */
    private final Map<Integer, DialogOption> mButtons;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private View mView;
    /**
     * When true, create makes the dialog non-cancelable, so back press and outside touch do not
     * close it and the cancel listener does not fire from them.
     */
    private boolean mUserMustAcknowledge = false;
    private PageInfo mPageInfo;
    private View mTitleView;
    private int mTitleLayoutResId;
    private int mTitleViewId;
    private boolean mTitleShowCloseButton;
    private int mTitleCloseButtonViewId;
    
    DefaultDialogBuilder(@Nonnull final Activity activity, 
                         @Nonnull final DialogTransformer transformer,
                         final int titleLayoutResId,
                         final int titleViewId,
                         final int titleCloseButtonViewId) {
        super(activity);
        mActivity = activity;
        mTransformer = transformer;

        mListItems = new ArrayList<>();
        mButtons = new HashMap<>();

        // When the cast yields null, mPageInfo stays null until setPageInfo is called.
        final PageInfoSource pageInfoSource = CastUtils.castTo(mActivity, PageInfoSource.class);
        if (pageInfoSource != null) {
            mPageInfo = pageInfoSource.getPageInfo();
        } else {
            mPageInfo = null;
        }

        mTitleLayoutResId = titleLayoutResId;
        mTitleViewId = titleViewId;
        mTitleCloseButtonViewId = titleCloseButtonViewId;
    }

    @Override
    public DialogBuilder setTitle(final CharSequence title) {
        mTitle = title;
        return this;
    }

    @Override
    public DialogBuilder setTitleShowCloseButton() {
        mTitleShowCloseButton = true;
        return this;
    }

    @Override
    public DialogBuilder setCustomTitle(final View titleView) {
        mTitleView = titleView;
        return this;
    }
    
    @Override
    public DialogBuilder setMessage(final CharSequence message) {
        mMessage = message;
        return this;
    }

    @Override
    public DialogBuilder setView(final View view) {
        mView = view;
        return this;
    }

    @Override
    public DialogBuilder setAcceptButton(final DialogOption button) {
        mButtons.put(DialogInterface.BUTTON_POSITIVE, button);
        return this;
    }

    @Override
    public DialogBuilder setCancelButton(final DialogOption button) {
        mButtons.put(DialogInterface.BUTTON_NEGATIVE, button);
        return this;
    }

    @Override
    public DialogBuilder setNeutralButton(final DialogOption button) {
        mButtons.put(DialogInterface.BUTTON_NEUTRAL, button);
        return this;
    }

    @Override
    public DialogBuilder addListItems(final List<DialogOption> items) {
        mListItems.addAll(items);
        return this;
    }

    @Override
    public DialogBuilder setUserMustAcknowledge() {
        mUserMustAcknowledge = true;
        return this;
    }

    @Override
    public DialogBuilder setPageInfo(@Nonnull final PageInfo pageInfo) {
        mPageInfo = pageInfo;
        return this;
    }

    protected PageInfo getPageInfo() {
        return mPageInfo;
    }

    @Override
    public AlertDialog create() {
        // Using this wrapper as the context for both the builder and the title inflater gives the
        // dialog and its title views a context that carries mPageInfo.
        final PageInfoSourceContextWrapper wrapper = new PageInfoSourceContextWrapper(mActivity, mPageInfo);
        final AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);

        View closeButton = null;

        // Title precedence is: a custom title view first, then the inflated layout with a close
        // button, then plain title text. The close-button path depends on the three resource ids
        // passed to the constructor.
        if (mTitleView != null) {
            builder.setCustomTitle(mTitleView);
        } else if (mTitleShowCloseButton) {
            final ProfiledLayoutInflater inflater = ProfiledLayoutInflater.from(wrapper);
            final View titleAsDialogView = inflater.inflate(mTitleLayoutResId, null);
            builder.setCustomTitle(titleAsDialogView);
            final TextView tv = (TextView) titleAsDialogView.findViewById(mTitleViewId);
            tv.setText(mTitle);
            // Kept so its click listener can be attached after the dialog exists, because the
            // listener must dismiss that dialog.
            closeButton = titleAsDialogView.findViewById(mTitleCloseButtonViewId);
        } else if (mTitle != null) {
            builder.setTitle(mTitle);
        }

        if (mMessage != null) {
            builder.setMessage(mMessage);
        }

        if (mView != null) {
            builder.setView(mView);
        }

        // buttons
        final DialogOption acceptItem = mButtons.get(DialogInterface.BUTTON_POSITIVE);
        // The button is added only when its text is non-empty, so an option with null or empty
        // text adds no accept button.
        if (acceptItem != null
            && !TextUtils.isEmpty(acceptItem.getDisplayText())) {

            builder.setPositiveButton(acceptItem.getDisplayText(), new ExecuteActionOnClickListener(acceptItem));
        }

        // keep a reference to associate the cancel action button
        final DialogOption cancelItem = mButtons.get(DialogInterface.BUTTON_NEGATIVE);
        if (cancelItem != null) {
            if (!TextUtils.isEmpty(cancelItem.getDisplayText())) {
        
                // The visible negative button runs DialogClickAction.CANCEL_ACTION. The cancel
                // option's own action is run by the cancel listener below and by the title close
                // button.
                builder.setNegativeButton(cancelItem.getDisplayText(),
                                          new ExecuteActionOnClickListener(DialogClickAction.CANCEL_ACTION));
            }

            // Handles back button and outside clicks
            builder.setOnCancelListener(new OnCancelListener(cancelItem));
        }

        final DialogOption neutralItem = mButtons.get(DialogInterface.BUTTON_NEUTRAL);
        if (neutralItem != null
            && !TextUtils.isEmpty(neutralItem.getDisplayText())) {
            builder.setNeutralButton(neutralItem.getDisplayText(), new ExecuteActionOnClickListener(neutralItem));
        }

        // list items, uses a transformer, formatting data to the native API
        final DialogTransformer.DialogData dialogData = mTransformer.createDialogData(mListItems);

        // An empty transformer result, for example when no items were added, leaves the dialog
        // without a list.
        if (dialogData.getListItems().length > 0) {
            builder.setItems(dialogData.getListItems(), dialogData.getClickListener());
        }

        builder.setCancelable(!mUserMustAcknowledge);

        final AlertDialog dialog = builder.create();

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressClickstreamReason(
                        "Suppress clickstream as it is performed during the action itself.")
                public void onClick(final View view) {
                    // dismiss does not fire the OnCancelListener, so the cancel option's action
                    // runs only once for this click, here.
                    dialog.dismiss();
                    if (cancelItem != null) {
                        cancelItem.executeAction(dialog);
                    }
                }
            });
        }

        // Applied after creation in every title case where the text is set, including when a
        // custom or inflated title view was used.
        if (mTitle != null) {
            dialog.setTitle(mTitle);
        }

        return dialog;
    }

    /**
     * Runs one fixed action on cancel; a null action makes cancelling a no-op.
     */
    private static class OnCancelListener implements DialogInterface.OnCancelListener {

        private final DialogClickAction mAction;
        OnCancelListener(final DialogClickAction action) {
            mAction = action;
        }

        @Override
        public void onCancel(final DialogInterface dialog) {
            if (mAction != null) {
                mAction.executeAction(dialog);
            }
        }
    }

    /**
     * Ignores the clicked index i; each instance is bound to exactly one button's action.
     */
    private static class ExecuteActionOnClickListener implements DialogInterface.OnClickListener {

        private final DialogClickAction mAction;

        ExecuteActionOnClickListener(final DialogClickAction action) {
            mAction = action;
        }

        @Override
        public void onClick(final DialogInterface dialogInterface, final int i) {
            if (mAction != null) {
                mAction.executeAction(dialogInterface);
            }
        }
    }
}
