package com.amazon.avod.client.views;

import android.view.View;
import android.view.ViewStub;

/**
 * Dynamically create a view represented by a {@link ViewStub} and a data model.
 */
public interface ViewCreatorFromStub<T>
{
    /**
     * Reset the {@link ViewCreatorFromStubBaseImpl} object to initial state.
     * @param viewStupToReset view stub to which the &lt;include&gt; is to be reset.
     * @return return ViewStub which contains the contained View.
     */
    ViewStub resetViewToStub(ViewStub viewStupToReset);

    /**
     * Inflates and populates a view from a view stub. The view stub is the only stub used by the
     * {@link ViewCreatorFromStub} instance until resetViewToStub() is called again.
     *
     * @param viewStub ViewStub containing the view to inflate and populate.
     * @param dataModel Model used to populate the view.
     *
     * @return View that was inflated (may also be now retrieved from {@link View#findViewById(int)})
     */
    View createViewFromStub(ViewStub viewStub, T dataModel);
}
