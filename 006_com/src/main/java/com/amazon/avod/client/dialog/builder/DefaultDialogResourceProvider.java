/*
 * Gives dialog builders a fixed set of Android layout, view, string, color and dimension IDs
 * through the DialogResourceProvider interface, so other providers can swap in different resources
 * without changing the builders. Each method returns one R constant, and the class holds no state.
 */
package com.amazon.avod.client.dialog.builder;

import com.amazon.avod.R;
import com.amazon.avod.client.dialog.DialogResourceProvider;

/**
 * A default provider for dialog resources.
 */
public class DefaultDialogResourceProvider implements DialogResourceProvider {
    @Override
    public int getPageInfoChangeRefMarker() {
        // The page-info-change ref marker is the first-visit string resource.
        return R.string.ref_first_visit;
    }

    @Override
    public int getTitleWithCloseLayoutResId() {
        return R.layout.dialog_title_with_close_button;
    }

    @Override
    public int getTitleViewId() {
        return R.id.title;
    }

    @Override
    public int getCloseButtonViewId() {
        return R.id.close_button;
    }

    @Override
    public int getDimissibleDialogLayoutResId() {
        return  R.layout.dismissible_dialog;
    }

    @Override
    public int getDismissCheckboxViewId() {
        return R.id.dismiss_forever;
    }

    @Override
    public int getMessageViewId() {
        return R.id.message;
    }

    @Override
    public int getLinkHighlightColorResId() {
        return R.color.linksearch_highlight_selector;
    }

    @Override
    public int getDialogOptionPaddingResId() {
        // Option padding and content spacing resolve to the same dimension, so editing that
        // dimension changes both gaps at once.
        return R.dimen.avod_spacing_medium;
    }

    @Override
    public int getDialogContentSpacingResId() {
        return R.dimen.avod_spacing_medium;
    }

    @Override
    public int getDismissForeverHintViewId() {
        return R.id.dismiss_forever_hint;
    }

    @Override
    public int getItemListViewId() {
        return R.id.list_items;
    }

    @Override
    public int getDismissibleOptionLayoutResId() {
        return R.layout.dismissible_dialog_option;
    }

    @Override
    public int getDismissibleOptionButtonViewId() {
        return R.id.button;
    }

    @Override
    public int getDismissibleOptionDescriptionViewId() {
        return R.id.description;
    }

    @Override
    public int getDismissForeverTextResId() {
        // Label for the dismiss checkbox, whose view ID comes from getDismissCheckboxViewId.
        return R.string.dont_show_again;
    }

    @Override
    public int getAcceptButtonTextResId() {
        // Default accept and cancel labels are the generic OK and cancel strings.
        return R.string.ok;
    }

    @Override
    public int getCancelButtonTextResId() {
        return R.string.cancel;
    }
}
