package amazon.android.di.dagger.internal;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import dagger.internal.Binding;
import dagger.internal.BindingWrapper;
import dagger.internal.Loader;
import dagger.internal.ModuleAdapter;
import dagger.internal.StaticInjection;

import javax.annotation.Nonnull;

/**
 * Wrapper plugin for Dagger injection loading for debugging or metrics purposes
 */
public class LoggingWrapperPlugin extends Loader {

    private static final String GET_AT_INJECT_BINDING_TRACE = "getAtInjectBinding";
    private static final String GET_MODULE_ADAPTER_TRACE = "getModuleAdapter";
    private static final String GET_STATIC_INJECTION_TRACE = "getStaticInjection";

    private final Loader mLoader;
    private final String mName;
    private final boolean mLogMetrics;
    private final boolean mLogTypes;
    private final boolean mInjectMetrics;

    /**
     * Construct a new logging wrapper plugin
     * @param loader Existing Loader to use for actual load operations
     * @param logMetrics Imply metric collection
     * @param logTypes Imply type logging (could be verbose)
     */
    public LoggingWrapperPlugin(@Nonnull final Loader loader, final boolean logMetrics, final boolean logTypes) {
        // Leaves injectMetrics off, so bindings are returned unwrapped.
        this(loader, logMetrics, logTypes, false);
    }

    /**
     * Construct a new logging wrapper plugin
     * @param loader Existing Loader to use for actual load operations
     * @param logMetrics Imply metric collection
     * @param logTypes Imply type logging (could be verbose)
     * @param injectMetrics Dagger binding metrics
     */
    public LoggingWrapperPlugin(@Nonnull final Loader loader, final boolean logMetrics, final boolean logTypes,
                                final boolean injectMetrics) {
        Preconditions.checkNotNull(loader, "Loader may not be null");
        mLoader = loader;
        // The wrapped loader's simple name appears in every trace and log line, for example
        // "DI:DaggerPlugin:FailoverLoader.getModuleAdapter".
        mName = loader.getClass().getSimpleName();
        mLogMetrics = logMetrics;
        mLogTypes = logTypes;
        mInjectMetrics = injectMetrics;
    }

    @Override
    public Binding<?> getAtInjectBinding(final String key, final String className, final ClassLoader classLoader,
                                         final boolean mustHaveInjections) {
        // Begin is outside the try and end is in the finally, so each trace pair closes even when
        // the delegate throws.
        beginTrace(GET_AT_INJECT_BINDING_TRACE, className);
        try {
            logType(GET_AT_INJECT_BINDING_TRACE, className);
            Binding<?> binding = mLoader.getAtInjectBinding(key, className, classLoader, mustHaveInjections);
            // Only @Inject bindings are wrapped; module adapters and static injections are
            // returned as the delegate gives them.
            if (mInjectMetrics) {
                binding = wrapBinding(binding);
            }
            return binding;
        } finally {
            endTrace(GET_AT_INJECT_BINDING_TRACE, className);
        }
    }

    /**
     * Wraps a binding when this plugin is set to emit injection metrics. Subclasses can override this to
     * intercept each Dagger binding.
     * @param binding Binding to wrap
     * @param <T> Type of object the binding is for
     * @return Wrapped version of provided Binding
     */
    public <T> Binding<T> wrapBinding(@Nonnull final Binding<T> binding) {
        // Called only when injectMetrics is set.
        return new BindingWrapper<>(binding);
    }

    @Override
    @Nonnull
    public <T> ModuleAdapter<T> getModuleAdapter(@Nonnull final Class<T> type) {
        beginTrace(GET_MODULE_ADAPTER_TRACE, type.getName());
        try {
            logType(GET_MODULE_ADAPTER_TRACE, type.getName());
            return mLoader.getModuleAdapter(type);
        } finally {
            endTrace(GET_MODULE_ADAPTER_TRACE, type.getName());
        }
    }

    @Override
    @Nonnull
    public StaticInjection getStaticInjection(@Nonnull final Class<?> injectedClass) {
        beginTrace(GET_STATIC_INJECTION_TRACE, injectedClass.getName());
        try {
            logType(GET_STATIC_INJECTION_TRACE, injectedClass.getName());
            return mLoader.getStaticInjection(injectedClass);
        } finally {
            endTrace(GET_STATIC_INJECTION_TRACE, injectedClass.getName());
        }
    }

    private void logType(@Nonnull final String method, @Nonnull final String type) {
        if (mLogTypes) {
            // Type logging is independent of mLogMetrics; either can be on alone.
            DLog.log("DI:DaggerPlugin:" + mName + "." + method + ":" + type);
        }
    }

    /**
     * Opens two nested traces: one per method and one per method and type, such as
     * ".getModuleAdapter" and ".getModuleAdapter:FooModule".
     */
    private void beginTrace(@Nonnull final String methodName, @Nonnull final String type) {
        if (mLogMetrics) {
            Profiler.beginTrace(getTraceName(methodName), 3);
            Profiler.beginTrace(getTraceName(methodName) + ":" + type, 3);
        }
    }

    private void endTrace(@Nonnull final String methodName, @Nonnull final String type) {
        if (mLogMetrics) {
            // Closes in reverse of beginTrace, inner per-type trace first, to keep the nesting.
            Profiler.endTrace(getTraceName(methodName) + ":" + type, 3);
            Profiler.endTrace(getTraceName(methodName), 3);
        }
    }

    @Nonnull
    private String getTraceName(@Nonnull final String methodName) {
        return "DI:DaggerPlugin:" + mName + "." + methodName;
    }
}
