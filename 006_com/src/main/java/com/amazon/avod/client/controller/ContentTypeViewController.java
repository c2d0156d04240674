package com.amazon.avod.client.controller;

import android.app.Activity;

import com.amazon.avod.core.constants.ContentType;

/**
 * Provides access to functionality for the View representing the content type option.
 */
public interface ContentTypeViewController {

    /**
     * Initialize the View with whatever it needs to be operational after it is inflated.
     */
    public void initialize(final Activity context);

    /**
     * Sets the current content type.
     */
    public void setContentType(final ContentType contentType);

    /**
     * Registers a listener to be notified when a ContentType is selected on the View.
     */
    public void setContentTypeSelectedListener(final OnContentTypeSelectedListener listener);

    /**
     * Sets the visibility of the View to the value of the passed in parameter.
     */
    public void setViewVisibility(final int visibility);

    /**
     * Notifies the control of a change in the current Connectivity.
     */
    public void onConnectivityStatusChange(final boolean isNetworkConnected);

    /**
     * A listener for receiving notification of when a ContentType has been selected on the View representing
     * the ContentType.
     */
    public interface OnContentTypeSelectedListener {

        /**
         * Called when a new ContentType is selected in the UI.
         */
        public void onSelection(final ContentType newContentType);
    }
}
