package com.amazon.avod.clickstream;

/**
 * The ID of one instance of a page type, for example the ASIN of a detail page. Callers supply
 * the reportable string.
 */
public interface PageTypeID extends ClickstreamParam {
}
