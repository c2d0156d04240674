package com.amazon.avod.perf.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to denote {@link java.lang.reflect.Method}s that AspectJ is required to hook into.
 * 
 * <br /><br />
 * Different methods need to be denoted via different {@code Aspectified} annotations; see below:
 * 
 * <pre>
 * <code>
 * &#064;Aspectified MarkerType.ActivityStart
 *  
 * &#064;Aspectified MetricType.ActivityTime1, MetricType.ActivityTime2, ..., MetricType.ActivityTimeN 
 * </code>
 * </pre>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.SOURCE)
@Deprecated
public @interface Aspectified {
    /**
     * SOURCE retention means the compiler discards this annotation, so it is not visible through
     * reflection at runtime.
     */
    String value() default "";
}
