package com.amazon.avod.clickstream.annotate;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a click handler that deliberately reports no clickstream event of its own, and says why
 * (for example because the event is reported elsewhere).
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface SuppressClickstreamReason {
    /**
     * @return why no clickstream event is reported here.
     */
    String value();
}
