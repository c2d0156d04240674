package com.amazon.avod.client.dialog.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.dialog.DialogOption;
import com.amazon.avod.client.dialog.DismissibleDialogOption;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Makes the view of one option of a dismissible dialog: a button with the option's text and,
 * below it, the option's description. Clicking the button reports the option's save value to the
 * callback, runs the option's action and dismisses the dialog.
 *
 * @param <T> the Enum type of the value saved to dismiss forever.
 */
public class DismissibleDialogOptionViewCreator<T extends Enum<T>> implements Function<DialogOption, View> {

    /**
     * Told which save value the clicked option carries, before the option's action runs.
     *
     * @param <T> the Enum type of the value saved to dismiss forever.
     */
    public interface OnDismissibleDialogOptionCallback<T extends Enum<T>> {
        /**
         * @param saveValue the clicked option's save value; null when it has none.
         */
        void onExecute(@Nullable T saveValue);
    }

    private final Context mContext;
    private final int mLayoutResId;
    private final int mButtonViewId;
    private final int mDescriptionViewId;
    private DialogInterface mDialog;
    private OnDismissibleDialogOptionCallback<T> mCallback;

    /**
     * @param context the context to inflate with; its page info is reported with the clicks
     * @param layoutResId the layout of one option
     * @param buttonViewId the id of the option's button, a TextView, in that layout
     * @param descriptionViewId the id of the option's description, a TextView, in that layout
     */
    public DismissibleDialogOptionViewCreator(@Nonnull final Context context, final int layoutResId,
                                              final int buttonViewId, final int descriptionViewId) {
        mContext = Preconditions.checkNotNull(context, "context");
        mLayoutResId = layoutResId;
        mButtonViewId = buttonViewId;
        mDescriptionViewId = descriptionViewId;
    }

    /**
     * @param dialog the dialog the options belong to; passed to their actions and dismissed after them.
     */
    public void setDialog(@Nullable final DialogInterface dialog) {
        mDialog = dialog;
    }

    /**
     * @param callback told the save value of each clicked option; may be null.
     */
    public void setOnDismissibleDialogOptionCallback(@Nullable final OnDismissibleDialogOptionCallback<T> callback) {
        mCallback = callback;
    }

    @Override
    public View apply(@Nonnull final DialogOption option) {
        Preconditions.checkNotNull(option, "option");
        final View view = ProfiledLayoutInflater.from(mContext).inflate(mLayoutResId, null);

        final TextView button = (TextView) view.findViewById(mButtonViewId);
        button.setText(option.getDisplayText());
        RefMarkerUtils.setRefMarker(button, option.getRefMarker());
        RefMarkerUtils.setPageAction(button, option.getPageAction());
        button.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                if (mCallback != null) {
                    mCallback.onExecute(getSaveValue(option));
                }
                option.executeAction(mDialog);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }));

        final TextView description = (TextView) view.findViewById(mDescriptionViewId);
        if (description != null) {
            final CharSequence descriptionText = option instanceof DismissibleDialogOption
                    ? ((DismissibleDialogOption<?>) option).getDisplayDescription()
                    : null;
            if (TextUtils.isEmpty(descriptionText)) {
                description.setVisibility(View.GONE);
            } else {
                description.setText(descriptionText);
                description.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private T getSaveValue(@Nonnull final DialogOption option) {
        return option instanceof DismissibleDialogOption
                ? ((DismissibleDialogOption<T>) option).getDismissForeverSaveValue()
                : null;
    }
}
