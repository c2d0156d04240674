package com.amazon.avod.client.dialog;

import android.app.AlertDialog;
import android.view.View;

import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfo;

import java.util.List;

/**
 * Interface for Dialog builders. In the case that the implementation should offer additional
 * functionality (e.g., {@link ClickstreamDialogBuilder}), it's acceptable for the method signatures
 * to contain the concrete type instead.
 */
public interface DialogBuilder {

    /**
     * Every setter returns the builder so calls can be chained, ending with create().
     */
    DialogBuilder setTitle(CharSequence title);

    DialogBuilder setTitle(int titleId);

    DialogBuilder setCustomTitle(View customTitleView);

    DialogBuilder setTitleShowCloseButton();

    DialogBuilder setMessage(CharSequence message);

    DialogBuilder setMessage(int messageId);

    DialogBuilder setHtmlMessage(int messageId);

    /**
     * DismissibleDialogBuilder rejects this with UnsupportedOperationException because it supplies
     * its own content view.
     */
    DialogBuilder setView(View customView);

    DialogBuilder setAcceptButton(DialogOption acceptButton);

    DialogBuilder setCancelButton(DialogOption cancelButton);

    DialogBuilder setNeutralButton(DialogOption neutralButton);

    /**
     * Items are appended to any added before; DismissibleDialogBuilder keeps duplicates.
     */
    DialogBuilder addListItems(DialogOption... listItems);

    DialogBuilder addListItems(List<DialogOption> listItems);

    AlertDialog create();

    /**
     * DismissibleDialogBuilder also uses this page info when inflating its own layout.
     */
    DialogBuilder setPageInfo(PageInfo pageInfo);

    // DialogOption setters.
    DialogBuilder setAcceptButtonText(int acceptButtonTextId);

    DialogBuilder setAcceptButtonText(CharSequence acceptButtonText);

    DialogBuilder setCancelButtonText(int cancelButtonTextId);

    DialogBuilder setCancelButtonText(CharSequence cancelButtonText);

    DialogBuilder setNeutralButtonText(int neutralButtonTextId);

    DialogBuilder setNeutralButtonText(CharSequence neutralButtonText);

    DialogBuilder setAcceptAction(DialogClickAction acceptAction);

    DialogBuilder setCancelAction(DialogClickAction cancelAction);

    DialogBuilder setNeutralAction(DialogClickAction neutralAction);

    /**
     * The int overloads take a string resource id; the String overloads take the marker text
     * itself.
     */
    DialogBuilder setAcceptRefMarker(int refMarkerResId);

    DialogBuilder setAcceptRefMarker(String refMarker);

    DialogBuilder setCancelRefMarker(int refMarkerResId);

    DialogBuilder setCancelRefMarker(String refMarker);

    DialogBuilder setNeutralRefMarker(int refMarkerResId);

    DialogBuilder setNeutralRefMarker(String refMarker);

    /**
     * Sets whether the user of the created dialog must choose an option, preventing them from bypassing
     * the Dialog via the back button, touches on other regions, etc.
     *
     * NOTE: Dialog buttons may still allow the user to bypass the dialog, it is suggested that this is
     * used when the created dialog does not contain any buttons, or has accept-only buttons.
     */
    DialogBuilder setUserMustAcknowledge();

    /**
     * Only the accept and neutral buttons have a page action setter; the cancel button has none.
     */
    DialogBuilder setAcceptButtonPageAction(PageAction pageAction);

    DialogBuilder setNeutralButtonPageAction(PageAction pageAction);
}
