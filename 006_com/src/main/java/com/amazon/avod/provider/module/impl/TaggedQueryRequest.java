package com.amazon.avod.provider.module.impl;

/**
 * A request for a list of titles: the service path to ask (null for the browse service), the query
 * to send, and an id that names the request.
 */
public interface TaggedQueryRequest {

    /**
     * @return the service path to send the query to; null for the default browse service.
     */
    String getUri();

    /**
     * @return the query string of the request.
     */
    String getQuery();

    /**
     * @return an id naming the request, derived from its path and query.
     */
    String getRequestId();
}
