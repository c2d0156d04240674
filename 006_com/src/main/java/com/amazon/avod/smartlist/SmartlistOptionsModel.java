/*
 * Wraps the list of smartlist content actions offered for one title, with a shared instance for
 * when none exist. The list is stored and returned as given, and isEmpty treats a null list the
 * same as an empty one.
 */
package com.amazon.avod.smartlist;

import com.amazon.avod.util.config.categories.SmartlistContentAction;

import java.util.Collections;
import java.util.List;

/**
 * Contains Smartlist action options for a given movie.
 */
public class SmartlistOptionsModel {
    /**
     * A SmartlistOptionsModel for no options.
     */
    public static final SmartlistOptionsModel NO_SMARTLIST_OPTIONS = new SmartlistOptionsModel(Collections.<SmartlistContentAction>emptyList());

    private final List<SmartlistContentAction> mContentActions;

    public SmartlistOptionsModel(final List<SmartlistContentAction> contentActions) {
        mContentActions = contentActions;
    }

    public List<SmartlistContentAction> getContentActions() {
        return mContentActions;
    }

    /**
     * Callers should check this before iterating getContentActions, which may return null.
     */
    public boolean isEmpty() {
        return mContentActions == null || mContentActions.isEmpty();
    }
}
