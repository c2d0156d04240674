package com.amazon.avod.clickstream.util;

import android.view.View;

import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.RefMarkable;
import com.amazon.avod.clickstream.RefMarkerSource;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import edu.umd.cs.findbugs.annotations.Nullable;

import javax.annotation.Nonnull;

/**
 * Utility around {@link RefMarkerSource} and {@link RefMarkable} to read and modify refMarker and
 * PageAction on any Object seamlessly together.
 * 
 * <p>Is generally the preferred way to set refMarker on any given object.</p>
 */
public class RefMarkerUtils {
    
    /**
     * These are the tag keys for View.setTag(int, Object). They stay 0 until initialize runs, and
     * Android rejects keys that are not app resource ids, so initialize must run before any View
     * is used here.
     */
    private static volatile int sRefMarkerId;
    private static volatile int sPageActionId;
    
    private RefMarkerUtils() {
        //prevent class instantiation
    }
    
    /**
     * Initializes the refMarkerUtils with the tag keys used to store refMarker and PageAction on views.
     */
    public static void initialize(final int refMarkerId, final int pageActionId) {
        sRefMarkerId = refMarkerId;
        sPageActionId = pageActionId;
    }
    
    /**
     * Joins two components of RefMarker name for convenience.
     * 
     * <p>The main goals of this method are:</p> 
     * <ul>
     *   <li>Handle nulls and empty components.</li>
     *   <li>Concatenate components with underscore but only when necessary.</li>
     *   <li>Drop a trailing underscore of the start and a leading underscore of the end so the
     *       separator is not doubled.</li>
     * </ul>
     */
    public static @Nonnull String join(@Nullable final String start, @Nullable final String end) {
        // Only one separator is stripped from each side. join("a_", "_b") gives "a_b", but
        // join("a__", "b") gives "a__b".
        String cleanStart = start != null && start.endsWith("_") ? start.substring(0, start.length() - 1) : start;
        String cleanEnd = end != null && end.startsWith("_") ? end.substring(1, end.length()) : end;
        // Empty parts become null and are skipped. join(null, "b") is "b", join("_", "b") is "b",
        // and two null or empty parts give "", never null.
        return Joiner.on("_").skipNulls().join(Strings.emptyToNull(cleanStart),
                                               Strings.emptyToNull(cleanEnd)); 
    }

    /** 
     * Sets refMarker to the view.
     * 
     * @param encodedRefMarker a raw reference tag. May be null.
     * 
     * @exception IllegalArgumentException if unable to find a way to set refMarker on the given objects
     */
    public static void setRefMarker(final Object view, final String encodedRefMarker) {
        // RefMarkable is checked before View, so a view that implements it stores the marker
        // itself and its tag is not touched.
        if (view instanceof RefMarkable) {
            ((RefMarkable) view).setRefMarker(encodedRefMarker);
        } else if (view instanceof View) {
            ((View) view).setTag(sRefMarkerId, encodedRefMarker);
        } else {
            throw new IllegalArgumentException(
                    "Cannot set refMarker on " + (view == null ? "null" : view.getClass()));
        }
    }
    
    /**
     * Reads the refMarker of an object regardless of its constructs.
     *  
     * @return the refMarker. May be null. 
     */
    public static String getRefMarker(final Object possibleRefMarkerSource) {
        String refMarker = null;
        if (possibleRefMarkerSource instanceof RefMarkerSource) {
            refMarker = ((RefMarkerSource) possibleRefMarkerSource).getRefMarker();
        } else if (possibleRefMarkerSource instanceof View) {
            // The tag is cast to String, so this key must only hold values put there by
            // setRefMarker.
            refMarker = (String) ((View) possibleRefMarkerSource).getTag(sRefMarkerId);
        }

        return refMarker;
    }
    
    /**
     * Sets PageAction to a view.
     * 
     * <p>This method allows setting of pageAction on instances of {@link RefMarkable} or {@link View}.</p>
     * 
     * @exception IllegalArgumentException if unable to find a way to set PageAction on the given objects
     */
    public static void setPageAction(final Object view, final PageAction pageAction) {
        if (view instanceof RefMarkable) {
            ((RefMarkable) view).setPageAction(pageAction);
        } else if (view instanceof View) {
            ((View) view).setTag(sPageActionId, pageAction);
        } else {
            throw new IllegalArgumentException(
                    "Cannot set PageAction on " + (view == null ? "null" : view.getClass()));
        }
    }
    
    /**
     * Reads the PageAction of an object regardless of its constructs.
     *  
     * @return the PageAction, or {@link PageAction#CLICK} if none is set. Never null.
     */
    public static PageAction getPageAction(final Object possiblePageActionSource) {
        PageAction pageAction;
        // RefMarkerSource is checked before View, so such a view's own value is used and its tag
        // is ignored.
        if (possiblePageActionSource instanceof RefMarkerSource) {
            pageAction = ((RefMarkerSource) possiblePageActionSource).getPageAction();
            if (pageAction == null) {
                pageAction = PageAction.CLICK;
            }
        } else if (possiblePageActionSource instanceof View) {
            Object pageActionObj = ((View) possiblePageActionSource).getTag(sPageActionId); //may be null
            // A missing tag or any tag that is not a PageAction falls back to CLICK. A null or
            // unsupported object also falls back to CLICK.
            if (pageActionObj instanceof PageAction) {
                pageAction = (PageAction) pageActionObj;
            } else {
                pageAction = PageAction.CLICK;
            }
        } else {
            pageAction = PageAction.CLICK;
        }

        return pageAction;
    }
}
