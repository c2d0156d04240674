package com.amazon.avod.http;

import org.apache.http.client.HttpClient;

/**
 * The shared HTTP clients that service calls go through.
 */
public interface HttpClientsFacade {

    /**
     * @return the client that repeats a request after I/O failures.
     */
    HttpClient getRetryingHttpClient();

    /**
     * @return the client that sends each request once.
     */
    HttpClient getNoRetryHttpClient();
}
