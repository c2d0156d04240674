package com.amazon.avod.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.amazon.avod.perf.Profiler;

/**
 * Wrapper class that abstracts methods calls to perform profiling on all inflation methods
 * provided by {@link LayoutInflater}.
 */
public class ProfiledLayoutInflater {
    
    private final Context mContext;
    /**
     * Trace level passed to each Profiler call; from() uses 2.
     */
    private final int mTraceLevel;
    
    protected ProfiledLayoutInflater(final Context context, final int traceLevel) {
        mContext = context;
        mTraceLevel = traceLevel;
    }
    
    /**
     * Obtains ProfiledLayoutInflater from the given context.
     */
    public static ProfiledLayoutInflater from(final Context context) {
        return new ProfiledLayoutInflater(context, 2);
    }
    
    /**
     * Inflate a new view hierarchy from the specified xml resource. Throws {@link InflateException}
     * if there is an error.
     *
     * @param resource ID for an XML layout resource to load (e.g., <code>R.layout.main_page</code>)
     * @param root Optional view to be the parent of the generated hierarchy.
     * @return The root View of the inflated hierarchy. If root was supplied, this is the root View;
     * otherwise it is the root of the inflated XML file.
     */
    public View inflate(final int resource, final ViewGroup root) {
        // The trace name is the layout's resource entry name. An unknown id makes this lookup
        // throw Resources.NotFoundException before inflation starts.
        final String traceString = "View:" + mContext.getResources().getResourceEntryName(resource);
        Profiler.beginTrace(traceString, mTraceLevel);
        // A LayoutInflater is obtained from the stored context on every call, so the context
        // decides theming and factories.
        final View returnView = android.view.LayoutInflater.from(mContext).inflate(resource, root);
        Profiler.endTrace(traceString, mTraceLevel);
        return returnView;
    }
    
    /**
     * Inflate a new view hierarchy from the specified xml resource. Throws
     * {@link InflateException} if there is an error.
     *
     * @param resource ID for an XML layout resource to load (e.g., <code>R.layout.main_page</code>)
     * @param root Optional view to be the parent of the generated hierarchy (if <em>attachToRoot</em> 
     * is true), or else simply an object that provides a set of LayoutParams values for root of the 
     * returned hierarchy (if <em>attachToRoot</em> is false.)
     * @param attachToRoot Whether the inflated hierarchy should be attached to the root parameter? 
     * If false, {@link LayoutParams} must be specified.
     * @return The root View of the inflated hierarchy. If root was supplied and attachToRoot is true, 
     * this is root; otherwise it is the root of the inflated XML file.
     */
    public View inflate(final int resource, final ViewGroup root, final boolean attachToRoot) {
        // Same tracing as the two-argument form. attachToRoot decides whether root or the inflated
        // view is returned.
        final String traceString = "View:" + mContext.getResources().getResourceEntryName(resource);
        Profiler.beginTrace(traceString, mTraceLevel);
        final View returnView = android.view.LayoutInflater.from(mContext).inflate(resource, root, attachToRoot);
        Profiler.endTrace(traceString, mTraceLevel);
        return returnView;
    }
    
    /**
     * Inflate the layout specified for this ViewStub.
     * Does the same as {@link ViewStub#inflate()} but also logs a profiling trace message.
     * See {@link ViewStub#inflate()} for details.
     */
    public static View inflate(final ViewStub viewStub) {
        // This static variant checks Profiler.TRACE_LV_2 itself and uses the level-less begin and
        // end calls. The resource-name lookup is skipped entirely when that level is off.
        String traceString = null;
        if (Profiler.TRACE_LV_2) {
            traceString = "View:" + viewStub.getContext().getResources()
                    .getResourceEntryName(viewStub.getLayoutResource());
            Profiler.beginTrace(traceString);
        }
        // ViewStub.inflate replaces the stub in its parent, so it can succeed only once per stub.
        final View returnView = viewStub.inflate();
        if (Profiler.TRACE_LV_2) {
            Profiler.endTrace(traceString);
        }
        return returnView;
    }
}
