/*
 * Retriever that needs no setup and whose retrieveSessionId returns null;
 * TypedSessionRetrieverProvider supplies it for type NONE.
 */
package com.amazon.avod.session;

import android.content.Context;

import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A {@link SessionRetriever} that does nothing.
 *
 */
@ThreadSafe
public class NoopSessionRetriever implements SessionRetriever {
    @Override
    public void initialize(@Nonnull final Context context) {
    }

    @Override
    public String retrieveSessionId() throws InterruptedException, ExecutionException {
        // SessionManager stores this null as its current session id.
        return null;
    }
}
