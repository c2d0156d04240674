package com.amazon.avod.session;

import android.content.Context;

import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Gets a session ID by whatever means. Make sure you call {@link #initialize(Context)} before calling
 * {@link #retrieveSessionId()}.
 *
 */
interface SessionRetriever {

    /**
     * Initializes this retriever.  This should only be called once.
     *
     * @param context app context used for retriever initialization;
     */
    void initialize(@Nonnull Context context);

    /**
    * Retrieves and returns a session ID, possibly blocking; may return {@code null}.
    *
    */
    @Nullable
   String retrieveSessionId() throws InterruptedException, ExecutionException;
}
