package com.amazon.avod.provider.request;

import android.content.ContentValues;
import android.net.Uri;

/**
 * Used to represent a request to ContentProvider.insert, decoupling subtypes from a Uri input type.
 */
public interface InsertRequest {
    /**
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    Uri getUri();

    /**
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    ContentValues getValues();
}
