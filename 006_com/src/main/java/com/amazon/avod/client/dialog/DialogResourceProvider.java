package com.amazon.avod.client.dialog;

/**
 * The layouts, view ids, strings and dimensions that the shared dialog builders use, so that an
 * application can supply its own.
 */
public interface DialogResourceProvider {

    /** @return string resource id of the ref marker reported when a dialog is shown. */
    int getPageInfoChangeRefMarker();

    /** @return layout resource id of a dialog title with a close button. */
    int getTitleWithCloseLayoutResId();

    /** @return view id of the title text in the title layout. */
    int getTitleViewId();

    /** @return view id of the close button in the title layout. */
    int getCloseButtonViewId();

    /** @return layout resource id of the dismissible dialog. */
    int getDimissibleDialogLayoutResId();

    /** @return view id of the "don't show again" check box. */
    int getDismissCheckboxViewId();

    /** @return view id of the message text. */
    int getMessageViewId();

    /** @return colour resource id of the link highlight in the message. */
    int getLinkHighlightColorResId();

    /** @return dimension resource id of the padding around each option. */
    int getDialogOptionPaddingResId();

    /** @return dimension resource id of the spacing between dialog contents. */
    int getDialogContentSpacingResId();

    /** @return view id of the hint next to the "don't show again" check box. */
    int getDismissForeverHintViewId();

    /** @return view id of the container that holds the options. */
    int getItemListViewId();

    /** @return layout resource id of one dismissible dialog option. */
    int getDismissibleOptionLayoutResId();

    /** @return view id of the button in an option layout. */
    int getDismissibleOptionButtonViewId();

    /** @return view id of the description in an option layout. */
    int getDismissibleOptionDescriptionViewId();

    /** @return string resource id of the "don't show again" text. */
    int getDismissForeverTextResId();

    /** @return string resource id of the accept button text. */
    int getAcceptButtonTextResId();

    /** @return string resource id of the cancel button text. */
    int getCancelButtonTextResId();
}
