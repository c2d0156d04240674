package com.amazon.bolthttp;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** A built request keeps the event listeners its builder had when it was built. */
public class RequestTest {
    @Test
    public void listenersAddedAfterBuildGoOnlyToLaterRequests() {
        final EventListener first = new EventListener() { };
        final EventListener second = new EventListener() { };
        final Request.Builder<String> builder = Request.<String>builder()
                .setUrl("http://127.0.0.1/cdp/title")
                .setResponseHandler(response -> "title")
                .addEventListener(first);

        final Request<String> earlier = builder.build();
        builder.addEventListener(second);
        final Request<String> later = builder.build();

        assertEquals(Collections.singletonList(first), earlier.getEventListeners());
        assertEquals(Arrays.asList(first, second), later.getEventListeners());
    }
}
