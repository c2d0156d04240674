package com.amazon.avod.http;

import com.amazon.avod.http.service.HttpServiceClientRequest;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Turns the parameters of a service call into an HTTP request for one service endpoint.
 */
public interface RequestBuilder {

    /**
     * @param clientRequest the query parameters, headers and body of the call.
     * @return the HTTP request to send.
     * @throws HttpException if the request cannot be built.
     * @throws UnsupportedOperationException if the builder's request type is not supported.
     */
    HttpRequestBase createRequest(HttpServiceClientRequest clientRequest)
            throws HttpException, UnsupportedOperationException;
}
