package com.amazon.avod.xray.model;

import com.amazon.avod.xray.XraySelection;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Model with display text and optional Xray object selection actions.
 */
public class XrayLinkViewModel {
    private final String mLinkText;

    // Consider making selection a Command-like data structure
    private final XraySelection mSelection;

    /**
     * Constructor.
     *
     * @param  linkText Text
     * @param  selection Selection details.  Null indicates non-linkable text.
     */
    public XrayLinkViewModel(@Nonnull final String linkText, @Nullable final XraySelection selection) {
        mLinkText = Preconditions.checkNotNull(linkText);
        mSelection = selection;
    }

    /**
     * @return Link text
     */
    @Nonnull
    public String getLinkText() {
        return mLinkText;
    }

    /**
     * @return True if this link represents a selectable item, false means this is simply text
     */
    public boolean isLinkable() {
        // Linkability comes only from whether a selection is present, so there is no separate flag
        // to keep in sync.
        return mSelection != null;
    }

    /**
     * @return Selection represented by this link.  Null means not linkable {@see isLinkable}.
     */
    public XraySelection getSelection() {
        return mSelection;
    }
}
