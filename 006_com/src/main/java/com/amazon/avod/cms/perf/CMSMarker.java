package com.amazon.avod.cms.perf;

import com.amazon.avod.perf.Marker;

/**
 * Markers for CMS-related actions.
 */
public class CMSMarker {

    /**
     * Time that a client request has been picked up by the CMS in order to be handled.
     */
    public static final Marker VERB_RECEIVED = new Marker("CMS_VERB_RECEIVED");

    /**
     * Time that a CMS request has finished being handled.
     */
    public static final Marker VERB_HANDLED = new Marker("CMS_VERB_HANDLED");

}
