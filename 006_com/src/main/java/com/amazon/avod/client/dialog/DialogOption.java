package com.amazon.avod.client.dialog;

import com.amazon.avod.clickstream.RefMarkerSource;

/**
 * Combines display text, execute action and ref marker into a single object. (Instead having to pass
 * three
 * parallel arrays). Common use case is to pass in a list of items for
 * {@linkplain AlertDialog.Builder#setItems(CharSequence[], android.content.DialogInterface.OnClickListener)}
 * .
 *
 */
public interface DialogOption extends DialogClickAction, RefMarkerSource {

    /**
     * Returns the text to be displayed in the UI.
     */
    CharSequence getDisplayText();
}
