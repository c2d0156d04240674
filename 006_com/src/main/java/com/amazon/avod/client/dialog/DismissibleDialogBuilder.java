/*
 * Builds an AlertDialog that adds a "dismiss forever" checkbox to an ordinary dialog by wrapping a
 * delegate DialogBuilder. The setters store the message, the three buttons, the list items and one
 * enum save value per button, and do not pass them straight to the delegate. create() then
 * inflates a ScrollView layout from ids given by DialogResourceProvider. It hands that view and
 * the wrapped buttons to the delegate, builds the dialog, and fills in the message, checkbox, hint
 * and list rows. Whenever a button or list item runs, its save value is written to UserConfig
 * under the configured key, but only if the checkbox is checked. setDismissForeverPrefsParams must
 * be called before create.
 */
package com.amazon.avod.client.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.page.PageInfoSourceContextWrapper;
import com.amazon.avod.client.dialog.internal.DismissibleDialogOptionViewCreator;
import com.amazon.avod.client.dialog.internal.ForwardingDialogBuilder;
import com.amazon.avod.client.dialog.internal.ForwardingDialogOption;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.util.ProfiledLayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * We have several cases where we need to present a "dismiss forever" option to a customer (for
 * instance the HD Warning, parental controls, etc). This class allows those dialogs to be created.
 * <p/>
 * It currently uses the standard dialog (with its 3 buttons), along with a checkable and a text
 * box. Optionally, it allows for a list of items with the same button layout (and listening)
 * behavior.
 *
 */
public class DismissibleDialogBuilder<T extends Enum<T>> extends ForwardingDialogBuilder {

    private final Activity mActivity;
    private final UserConfig mUserConfig;
    private final int mDimissibleDialogLayoutResId;
    private final int mDismissCheckboxViewId;
    private final int mMessageViewId;
    private final int mLinkHighlightColorResId;
    private final int mDialogOptionPaddingResId;
    private final int mDialogContentSpacingResId;
    private final int mDismissForeverHintViewId;
    private final int mItemListViewId;
    private final int mDismissibleOptionLayoutResId;
    private final int mDismissibleOptionButtonViewId;
    private final int mDismissibleOptionDescriptionViewId;
    /**
     * Built only inside create, and only when there are list items; it stays null otherwise.
     */
    private DismissibleDialogOptionViewCreator<T> mListItemViewCreator;
    private final LinearLayout.LayoutParams mListItemLayoutParams;
    /**
     * Grows with every addListItems call and keeps duplicates; each entry becomes one row in
     * create.
     */
    private final List<DialogOption> mListItems;
    private CharSequence mMessage;
    private Class<T> mDismissForeverEnumType;
    private UserConfig.Key mDismissForeverKey;
    private DialogOption mAcceptButton;
    private DialogOption mCancelButton;
    private DialogOption mNeutralButton;
    private CharSequence mDismissForeverText;
    private CharSequence mDismissForeverHintText;
    /**
     * A null save value means that button never writes a preference, even when the checkbox is
     * checked.
     */
    private T mAcceptButtonDismissForeverSaveValue = null;
    private T mCancelButtonDismissForeverSaveValue = null;
    private T mNeutralButtonDismissForeverSaveValue = null;
    /**
     * Used in create to wrap the activity, so views inflated there can reach the page info.
     */
    private PageInfo mPageInfo;

    /**
     * Constructor should not be called directly, use a factory to inject the dependencies.
     */
    DismissibleDialogBuilder(final Activity activity,
            final UserConfig userConfig,
            final DialogBuilder dialogBuilderDelegate,
            final DialogResourceProvider dialogResourceProvider) {
        // Any method not overridden here goes to the delegate through the forwarding superclass.
        super(activity, dialogBuilderDelegate);
        mActivity = activity;
        mUserConfig = userConfig;

        // All layout and view ids are read once here. The layout they name must contain every view
        // that create looks up.
        mDimissibleDialogLayoutResId = dialogResourceProvider.getDimissibleDialogLayoutResId();
        mDismissCheckboxViewId = dialogResourceProvider.getDismissCheckboxViewId();
        mMessageViewId = dialogResourceProvider.getMessageViewId();
        mLinkHighlightColorResId = dialogResourceProvider.getLinkHighlightColorResId();
        mDialogOptionPaddingResId = dialogResourceProvider.getDialogOptionPaddingResId();
        mDialogContentSpacingResId = dialogResourceProvider.getDialogContentSpacingResId();
        mDismissForeverHintViewId = dialogResourceProvider.getDismissForeverHintViewId();
        mItemListViewId = dialogResourceProvider.getItemListViewId();
        mDismissibleOptionLayoutResId = dialogResourceProvider.getDismissibleOptionLayoutResId();
        mDismissibleOptionButtonViewId = dialogResourceProvider.getDismissibleOptionButtonViewId();
        mDismissibleOptionDescriptionViewId = dialogResourceProvider.getDismissibleOptionDescriptionViewId();
        // One LayoutParams instance, full width and wrap height, is shared by every list row added
        // in create.
        mListItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mListItems = new ArrayList<>();
    }

    /** {@inheritDoc} */
    @Override
    public DismissibleDialogBuilder<T> setMessage(final CharSequence message) {
        // Kept here instead of passed to the delegate, because create puts it into the inflated
        // layout's own message TextView.
        mMessage = message;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public DismissibleDialogBuilder<T> setView(final View customView) {
        // Not allowed, because create gives the delegate its own inflated ScrollView as the dialog
        // content.
        throw new UnsupportedOperationException("Customized view not implemented");
    }

    /** {@inheritDoc} */
    @Override
    public DismissibleDialogBuilder<T> setAcceptButton(final DialogOption acceptButton) {
        // Stored unwrapped; create wraps it so the click also saves the preference.
        mAcceptButton = acceptButton;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public DismissibleDialogBuilder<T> setCancelButton(final DialogOption cancelButton) {
        mCancelButton = cancelButton;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public DismissibleDialogBuilder<T> setNeutralButton(final DialogOption neutralButton) {
        mNeutralButton = neutralButton;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public DismissibleDialogBuilder<T> addListItems(final List<DialogOption> listItems) {
        // Appends to earlier items instead of replacing them; passing a null list makes
        // ArrayList.addAll throw.
        mListItems.addAll(listItems);
        return this;
    }

    /**
     * @param dismissForeverEnumType
     *            the enum type to use to save the preferences value
     * @param dismissForeverKey
     *            preferences key
     */
    public DismissibleDialogBuilder<T> setDismissForeverPrefsParams(final
    Class<T> dismissForeverEnumType,
            final UserConfig.Key dismissForeverKey) {
        // Both values are required; create throws if either one is still null.
        mDismissForeverEnumType = dismissForeverEnumType;
        mDismissForeverKey = dismissForeverKey;
        return this;
    }

    /**
     * The text to be displayed as a checkbox label under the message.
     * Recommendation: Begin with a capital letter.
     */
    public DismissibleDialogBuilder<T> setDismissForeverText(final int dismissForeverTextId) {
        // Resolves the resource with the activity's getText, so styled text is kept.
        return setDismissForeverText(mActivity.getText(dismissForeverTextId));
    }

    /** @see #setDismissForeverText(int) */
    public DismissibleDialogBuilder<T> setDismissForeverText(final CharSequence dismissForeverText) {
        mDismissForeverText = dismissForeverText;
        return this;
    }

    /** @see #setDismissForeverHintText(CharSequence) */
    public DismissibleDialogBuilder<T> setDismissForeverHintText(final int dismissForeverHintTextId) {
        return setDismissForeverHintText(mActivity.getText(dismissForeverHintTextId));
    }

    /**
     * The text to be displayed below the {@link #setDismissForeverText(int)} when the checkbox is
     * checkable, and checked. (Only visible after the checkbox has been checked).
     * Recommendation: Short, and direct (concise).
     */
    public DismissibleDialogBuilder<T> setDismissForeverHintText(final CharSequence dismissForeverHintText) {
        mDismissForeverHintText = dismissForeverHintText;
        return this;
    }

    /**
     * Used only when the accept button is clicked while the checkbox is checked.
     */
    public DismissibleDialogBuilder<T> setAcceptButtonDismissForeverSaveValue(final T saveValue) {
        mAcceptButtonDismissForeverSaveValue = saveValue;
        return this;
    }

    public DismissibleDialogBuilder<T> setCancelButtonDismissForeverSaveValue(final T saveValue) {
        mCancelButtonDismissForeverSaveValue = saveValue;
        return this;
    }

    public DismissibleDialogBuilder<T> setNeutralButtonDismissForeverSaveValue(final T saveValue) {
        mNeutralButtonDismissForeverSaveValue = saveValue;
        return this;
    }

    @Override
    public DialogBuilder setPageInfo(final PageInfo pageInfo) {
        // Kept for create's context wrapper and also forwarded, so the delegate gets the same page
        // info.
        mPageInfo = pageInfo;
        return super.setPageInfo(pageInfo);
    }

    /** {@inheritDoc} */
    @Override
    public AlertDialog create() {
        // Checked before any inflation, so a missing key or enum type fails at once and not on the
        // first click.
        if (mDismissForeverEnumType == null || mDismissForeverKey == null) {
            throw new NullPointerException("Must have a preferences key, and an enum type to "
                    + "be able to save.");
        }

        final PageInfoSourceContextWrapper pageInfoWrapper = new PageInfoSourceContextWrapper(mActivity, mPageInfo);
        final ProfiledLayoutInflater layoutInflater = ProfiledLayoutInflater.from(pageInfoWrapper);
        // Inflated with no parent, so the root becomes the dialog's content; the layout root must
        // be a ScrollView or this cast fails.
        final ScrollView dismissibleScrollView = (ScrollView) layoutInflater.inflate(mDimissibleDialogLayoutResId, null);
        final CheckBox dismissForever = (CheckBox) dismissibleScrollView
                .findViewById(mDismissCheckboxViewId);

        // The view and buttons must reach the delegate before its create runs, since the dialog is
        // built from them.
        getDelegate().setView(dismissibleScrollView);
        // A button that was never set stays null here, so the delegate gets null for it.
        getDelegate().setAcceptButton(
                createForwardingDialogOption(mAcceptButton, dismissForever,
                        mAcceptButtonDismissForeverSaveValue));
        getDelegate().setCancelButton(
                createForwardingDialogOption(mCancelButton, dismissForever,
                        mCancelButtonDismissForeverSaveValue));
        getDelegate().setNeutralButton(
                createForwardingDialogOption(mNeutralButton, dismissForever,
                        mNeutralButtonDismissForeverSaveValue));

        // The dialog already holds dismissibleScrollView, so the changes below are made to the
        // same views the dialog shows.
        final AlertDialog alertDialog = getDelegate().create();

        // We have to set up the message text.
        if (!TextUtils.isEmpty(mMessage)) {
            // The message view is only made visible when there is message text; otherwise it keeps
            // the visibility set in the layout.
            final TextView messageTextView = (TextView) dismissibleScrollView
                    .findViewById(mMessageViewId);
            messageTextView.setText(mMessage);
            messageTextView.setLinkTextColor(mActivity.getResources().getColorStateList(
                    mLinkHighlightColorResId));
            // LinkMovementMethod makes links in the text clickable, for example the link in HTML
            // built with Html.fromHtml.
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            messageTextView.setVisibility(View.VISIBLE);
        }
        // The checkbox is only made visible when label text was set. With no text, the user cannot
        // check it, so no save happens.
        if (!TextUtils.isEmpty(mDismissForeverText)) {
            dismissForever.setVisibility(View.VISIBLE);
            dismissForever.setText(mDismissForeverText);
            // Starts unchecked on each create, so nothing is saved unless the user checks it.
            dismissForever.setChecked(false);
            // With list rows present, the checkbox gets a left margin equal to the option padding
            // and a top margin equal to the content spacing, both in pixels, so it lines up with
            // the rows.
            if (mListItems.size() > 0) {
                final LinearLayout.LayoutParams dismissForeverCheckBoxParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dismissForeverCheckBoxParams.setMargins(mActivity.getResources()
                                .getDimensionPixelSize(mDialogOptionPaddingResId),
                        mActivity.getResources()
                                .getDimensionPixelSize(mDialogContentSpacingResId),
                        0, 0);
                dismissForever.setLayoutParams(dismissForeverCheckBoxParams);
            }

            // The hint text is displayed under the checkbox.
            if (!TextUtils.isEmpty(mDismissForeverHintText)) {
                final TextView dismissForeverHint = (TextView) dismissibleScrollView
                        .findViewById(mDismissForeverHintViewId);
                // Copies the checkbox's left padding so the hint text starts at the same indent;
                // the other paddings are kept.
                dismissForeverHint.setPadding(dismissForever.getPaddingLeft(),
                        dismissForeverHint.getPaddingTop(),
                        dismissForeverHint.getPaddingRight(),
                        dismissForeverHint.getPaddingBottom()
                );
                dismissForeverHint.setText(mDismissForeverHintText);
                // The hint shows while the box is checked and is GONE while it is unchecked.
                // Before the first change, it keeps the visibility set in the layout.
                dismissForever.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView,
                            final boolean isChecked) {
                        dismissForeverHint.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }

        // OPTIONAL:
        if (mListItems.size() > 0) {

            // Place the list of items into the ViewGroup:
            mListItemViewCreator = new DismissibleDialogOptionViewCreator<T>(
                    pageInfoWrapper,
                    mDismissibleOptionLayoutResId,
                    mDismissibleOptionButtonViewId,
                    mDismissibleOptionDescriptionViewId);
            // The creator gets the dialog that was already created, not the delegate builder.
            mListItemViewCreator.setDialog(alertDialog);
            // List rows save through the same check-and-save path as the buttons, using the value
            // the callback passes in.
            mListItemViewCreator
                    .setOnDismissibleDialogOptionCallback(createOnDismissibleDialogOptionCallback(dismissForever));

            final LinearLayout listItems = (LinearLayout) dismissibleScrollView
                    .findViewById(mItemListViewId);
            // Rows are added in the order the items were added.
            for (final DialogOption listItem : mListItems) {
                final View inflatedListItemView = mListItemViewCreator.apply(listItem);
                // Every row shares mListItemLayoutParams.
                listItems.addView(inflatedListItemView, mListItemLayoutParams);
            }
        }

        // The dialog is returned without being shown.
        return alertDialog;
    }

    private DialogOption createForwardingDialogOption(final DialogOption baseButton,
            final CheckBox dismissForever, final T saveValue) {
        // Passes null through for an unset button; otherwise it wraps the option so the click
        // first saves the preference, then runs the original action.
        return baseButton == null ? null : new ForwardingDialogOption(baseButton) {
            @Override
            public void executeAction(final DialogInterface dialog) {
                // The save happens before the wrapped action runs, so the preference is written
                // even if that action closes the dialog.
                saveToPrefsIfNeeded(dismissForever, saveValue);
                super.executeAction(dialog);
            }
        };
    }

    private DismissibleDialogOptionViewCreator.OnDismissibleDialogOptionCallback<T> createOnDismissibleDialogOptionCallback
            (final CheckBox dismissForever) {
        // List items call onExecute with their own save value; storage uses the same enum type and
        // key as the buttons.
        return new DismissibleDialogOptionViewCreator.OnDismissibleDialogOptionCallback<T>() {
            @Override
            public void onExecute(final T saveValue) {
                saveToPrefsIfNeeded(dismissForever, saveValue);
            }
        };
    }

    private void saveToPrefsIfNeeded(final CheckBox dismissForever, final T saveValue) {
        // Both conditions must hold. For example, a checked box with a null save value writes
        // nothing, and an unchecked box with a value also writes nothing.
        if (saveValue != null && dismissForever.isChecked()) {
            // Writes under the enum type and key from setDismissForeverPrefsParams. A second save
            // with the same key overwrites the first.
            mUserConfig.setEnumValue(mDismissForeverEnumType, mDismissForeverKey, saveValue);
        }
    }
}
