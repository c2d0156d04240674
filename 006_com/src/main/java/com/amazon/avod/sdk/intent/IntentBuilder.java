package com.amazon.avod.sdk.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that carries out a request made through a content URI.
 */
public interface IntentBuilder {
    /**
     * @param context the context to build the intent with.
     * @param uri the URI of the request; its path and query give the details (such as the ASIN).
     * @return the intent that carries out the request.
     */
    Intent build(Context context, Uri uri);
}
