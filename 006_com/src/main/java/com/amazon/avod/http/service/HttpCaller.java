package com.amazon.avod.http.service;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.ServiceClientException;
import com.amazon.avod.http.RequestBuilder;
import com.amazon.avod.net.ATVServiceResponseParser;

import org.apache.http.HttpException;

/**
 * Provides a way for a client of a {@link HttpServiceClient} to execute a
 * request.
 *
 * On execution, will return the {@link ExecutionResponse} which includes
 * the parsed response object, along with the response string, prior to parsing.
 *
 * Executions can result in AVODRemoteException or HttpException.
 *
 * @param <T> the type of the parsed HTTP response
 */
public interface HttpCaller<T> {
    ExecutionResponse<T> execute(HttpServiceClientRequest request)
            throws AVODRemoteException, HttpException;

    ATVServiceResponseParser<T> getResponseParser();

    /**
     * Carries the parsed object alongside the raw response text the parser saw. Neither value is
     * null-checked.
     */
    class ExecutionResponse<T> {
        private final T mParsedResponse;
        private final String mUnparsedResponse;

        public ExecutionResponse(final T parsedResponse, final String unparsedResponse) {
            mParsedResponse = parsedResponse;
            mUnparsedResponse = unparsedResponse;
        }

        public T getParsedResponse() {
            return mParsedResponse;
        }

        public String getUnparsedResponse() {
            return mUnparsedResponse;
        }
    }

    /**
     * Supplies the RequestBuilder on demand. Building it can fail with ServiceClientException.
     */
    interface RequestBuilderSpec {
        RequestBuilder getRequestBuilder() throws ServiceClientException;
    }
}
