package com.amazon.avod.client.dialog.internal;

import android.content.DialogInterface;

import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogOption;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

/**
 * Generic approach to handle a native dialog builder refactoring, creates and handles data
 * for the list items.
 * <p/>
 * Changes to native dialog builder, e.g. new custom list view, get handled by creating
 * a custom transformer which creates and allocates there the {@link DialogData} object.
 * The builder receives a {@link DialogData} hiding the type of the transformer from the
 * builder and all other places using it.
 */
public class DialogTransformer {

    /**
     * Avoid creation of an empty array {@code new CharSequence[0]} when calling toArray().
     */
    private static final CharSequence[] EMPTY_TEXT_ARRAY = new CharSequence[0];

    /**
     * Maps a {@link DialogOption} to the dialogs display text.
     */
    private static final Function<DialogOption, CharSequence> DIALOG_OPTION_TO_DISPLAY_TEXT =
            new Function<DialogOption, CharSequence>() {
                @Override
                public CharSequence apply(final DialogOption input) {
                    return input.getDisplayText();
                }
            };

    /**
     * Create and return a {@link DialogData} instance, storing the data in a structure
     * our {@link DefaultDialogBuilder} needs.
     *
     * Instantiates a {@link DialogData} object. Analyzes the list items and formats
     * them. Creates an {@link ExecuteActionOnClickListener} and stores it internally.
     * <p/>
     * The injected list of <code>listItems</code> provides everything we need to fill
     * the {@link DialogData}, including <code>OnClickListener</code>.
     *
     * @param listItems list of options
     * @return {@link DialogData} instance
     */
    public DialogData createDialogData(final List<DialogOption> listItems) {
        // Texts are read now, so later changes to an option's display text are not shown. toArray
        // allocates a sized array, e.g. 3 items give a new CharSequence[3]; an empty list returns
        // EMPTY_TEXT_ARRAY itself. listItems must not contain null, as getDisplayText is called on
        // each entry.
        final CharSequence[] displayableListItems =
                Lists.transform(listItems, DIALOG_OPTION_TO_DISPLAY_TEXT).toArray(EMPTY_TEXT_ARRAY);

        // Built from the same list as the texts, so index i in the displayed array runs action i.
        final DialogInterface.OnClickListener clickListener = new ExecuteActionOnClickListener(listItems);
        return new DialogData() {
            @Override
            public CharSequence[] getListItems() {
                return displayableListItems;
            }
            @Override
            public DialogInterface.OnClickListener getClickListener() {
                return clickListener;
            }
        };
    }

    /**
     * Callback handler, will fire the assigned action on user input,
     * the list of actions is aligned with the adapter including the assigned
     * actions when items were clicked.
     */
    private static class ExecuteActionOnClickListener implements DialogInterface.OnClickListener {

        private final List<? extends DialogClickAction> mListActions;

        ExecuteActionOnClickListener(final List<? extends DialogClickAction> listActions) {
            // A non-RandomAccess list is copied so get(i) stays cheap. A RandomAccess list is only
            // wrapped, so later changes to the caller's list change what an index runs.
            mListActions = Collections.unmodifiableList(listActions instanceof RandomAccess
                               ? listActions
                               : Lists.newArrayList(listActions));
        }

        @Override
        public void onClick(final DialogInterface dialogInterface, final int i) {
            // Out-of-range indexes are ignored, e.g. i = -1 or i = size.
            if (i >= 0 && i < mListActions.size()) {
                final DialogClickAction action = mListActions.get(i);
                if (action != null) {
                    action.executeAction(dialogInterface);
                }
            }
        }
    }

    /**
     * Generic object allocating the native data to fill the dialog list content.
     */
    public interface DialogData {

        /**
         * Returns the formatted list items.
         *
         * @return a list of formatted display texts for the dialog items
         */
        CharSequence[] getListItems();

        /**
         * Callback handler, passed into the native dialog.
         *
         * @return callback handler, passed into the native dialog
         */
        DialogInterface.OnClickListener getClickListener();
    }
}
