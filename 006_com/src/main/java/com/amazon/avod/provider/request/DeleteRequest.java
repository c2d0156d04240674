package com.amazon.avod.provider.request;

import android.net.Uri;

/**
 * Used to represent a query request to ContentProvider.delete, decoupling subtypes from a Uri input type.
 */
public interface DeleteRequest {
    /**
     * @see android.content.ContentProvider#delete(android.net.Uri, String, String[])
     */
    Uri getUri();

    /**
     * @see android.content.ContentProvider#delete(android.net.Uri, String, String[])
     */
    String getSelection();

    /**
     * @see android.content.ContentProvider#delete(android.net.Uri, String, String[])
     */
    String[] getSelectionArgs();
}
