package com.amazon.avod.provider.request;

import android.net.Uri;

/**
 * Used to represent a query request to ContentProvider.query, decoupling subtypes from a Uri input type.
 *
 * It is important that implementations of this interface differentiate when their hash is generated, otherwise they will
 * not work properly within Guava caches.
 */
public interface QueryRequest {
    /**
     * @see android.content.ContentResolver#query(android.net.Uri, String[], String, String[], String)
     */
    Uri getUri();

    /**
     * @see android.content.ContentResolver#query(android.net.Uri, String[], String, String[], String)
     */
    String[] getProjection();

    /**
     * @see android.content.ContentResolver#query(android.net.Uri, String[], String, String[], String)
     */
    String getSelection();

    /**
     * @see android.content.ContentResolver#query(android.net.Uri, String[], String, String[], String)
     */
    String[] getSelectionArgs();

    /**
     * @see android.content.ContentResolver#query(android.net.Uri, String[], String, String[], String)
     */
    String getSortOrder();
}
