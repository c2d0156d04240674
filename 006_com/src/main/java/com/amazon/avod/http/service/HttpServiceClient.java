package com.amazon.avod.http.service;

import com.amazon.avod.core.AVODRemoteException;

import java.util.Map;

import org.apache.http.HttpException;

/**
 * Allows a client of an HTTP service to send HTTP requests and
 * receive the response.
 * @param <T> the type of the parsed HTTP response.
 */
public interface HttpServiceClient<T> {

    /**
     * Sends an HTTP request to the configured endpoint, with no query arguments,
     * headers, or request entity.
     * @return T parsed response object, based on the specific response type
     * @throws AVODRemoteException if the remote service call fails.
     * @throws HttpException if there is an HTTP error talking to the API.
     */
    T execute() throws HttpException, AVODRemoteException;

    /**
     * Sends an HTTP request to the configured endpoint, incorporating parameters,
     * headers, and request entity from the HttpServiceClientRequest given to the
     * method.
     * @param request provides any query arguments, headers, or request entity
     * to the final request sent to the service.
     * @return T parsed response object, based on the specific response type
     * @throws AVODRemoteException if the remote service call fails.
     * @throws HttpException if there is an HTTP error talking to the API.
     */
    T execute(HttpServiceClientRequest request) throws AVODRemoteException, HttpException;

    /**
     * Sends an HTTP request to the configured endpoint, specifying query parameters
     * for the request as a map.
     * @param urlParameterMap a map of URL parameters to include in the
     * query portion of the request URL.
     * @return T parsed response object, based on the specific response type
     * @throws AVODRemoteException if the remote service call fails.
     * @throws HttpException if there is an HTTP error talking to the API.
     */
    T execute(Map<String, String> urlParameterMap) throws AVODRemoteException, HttpException;

    /**
     * Sends an HTTP request with headers to the configured endpoint, specifying query parameters
     * for the request as a map.
     * @param urlParameterMap a map of URL parameters to include in the
     * query portion of the request URL.
     * @param headerParameterMap a map of header parameters to include in the http headers
     * @return T parsed response object, based on the specific response type
     * @throws AVODRemoteException if the remote service call fails.
     * @throws HttpException if there is an HTTP error talking to the API.
     */
    T execute(Map<String, String> urlParameterMap,
            Map<String, String> headerParameterMap) throws AVODRemoteException, HttpException;
}
