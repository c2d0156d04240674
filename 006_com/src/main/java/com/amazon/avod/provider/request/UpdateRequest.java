package com.amazon.avod.provider.request;

import android.content.ContentValues;
import android.net.Uri;

/**
 * Used to represent a request to ContentProvider.update, decoupling subtypes from a Uri input type.
 */
public interface UpdateRequest {
    /**
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, String, String[])
     */
    Uri getUri();

    /**
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, String, String[])
     */
    ContentValues getValues();

    /**
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, String, String[])
     */
    String getSelection();

    /**
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, String, String[])
     */
    String[] getSelectionArgs();
}
