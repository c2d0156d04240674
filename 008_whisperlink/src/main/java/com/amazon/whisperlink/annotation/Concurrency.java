package com.amazon.whisperlink.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documentation annotations about threading.
 */
public final class Concurrency {

    private Concurrency() {
    }

    /**
     * The field is read and written only while holding the named lock.
     */
    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target({ElementType.FIELD, ElementType.METHOD})
    public @interface GuardedBy {
        String value();
    }

    /**
     * Instances must not be used from several threads at once.
     */
    @Documented
    @Retention(RetentionPolicy.CLASS)
    @Target(ElementType.TYPE)
    public @interface NotThreadSafe {
    }
}
