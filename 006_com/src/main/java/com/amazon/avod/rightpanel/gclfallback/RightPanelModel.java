package com.amazon.avod.rightpanel.gclfallback;

import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * An immutable model for the config that backs the carousels in the right panel.
 */
public class RightPanelModel {
    private final ImmutableList<HomeScreenSection> mRightPanelSections;

    /**
     * Right Panel Model constructor.
     */
    public RightPanelModel(final @Nonnull List<HomeScreenSection> rightPanelSections) {
        Preconditions.checkNotNull(rightPanelSections, "RightPanelSections");
        // Copied into an ImmutableList, so later changes to the caller's list do not affect the
        // model. ImmutableList.copyOf rejects null elements with a NullPointerException.
        mRightPanelSections = ImmutableList.copyOf(rightPanelSections);
    }

    /**
     * Return all home screen sections.
     */
    public @Nonnull ImmutableList<HomeScreenSection> getSections() {
        return mRightPanelSections;
    }

    @Override
    public String toString() {
        final int numSections = mRightPanelSections.size();
        return String.format("[RightPanelModel with %d sections]", numSections);
    }
}
