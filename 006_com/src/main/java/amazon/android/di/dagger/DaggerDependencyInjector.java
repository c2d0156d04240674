package amazon.android.di.dagger;

import amazon.android.di.DependencyInjector;

import com.amazon.avod.perf.Profiler;

import dagger.ObjectGraph;

import javax.annotation.Nonnull;

/**
 * Dependency Injector backed by the Dagger library.
 */
public class DaggerDependencyInjector implements DependencyInjector {

    private final ObjectGraph mObjectGraph;

    /**
     * Constructs an object that injects dependencies using the Dagger library
     * @param graph Existing Dagger object graph to inject from.
     */
    public DaggerDependencyInjector(@Nonnull final ObjectGraph graph) {
        mObjectGraph = graph;
    }

    @Override
    public void injectMembers(@Nonnull final Object object) {
        // The trace name is built before the try so that begin and end use the same string, and
        // the finally closes the trace even when Dagger throws during injection.
        final String traceName = getTraceName("injectMembers", object.getClass());
        try {
            Profiler.beginTrace(traceName, 2);
            mObjectGraph.inject(object);
        } finally {
            Profiler.endTrace(traceName, 2);
        }
    }

    @Override
    public <T> T getInstance(@Nonnull final Class<T> clazz) {
        final String traceName = getTraceName("getInstance", clazz);
        try {
            Profiler.beginTrace(traceName, 2);
            return mObjectGraph.get(clazz);
        } finally {
            Profiler.endTrace(traceName, 2);
        }
    }

    /**
     * Creates a trace name that can be used with Profiler
     * @param name Name of operation happening
     * @param clazz Class operation is happening for
     * @return Trace string for Profiler
     */
    private static String getTraceName(final String name, @Nonnull final Class<? extends Object> clazz) {
        // For example, "getInstance" on Foo.class gives "DI:Dagger:getInstance:Foo". Only the
        // simple name is used, so same-named classes in different packages share one trace name.
        return String.format("DI:Dagger:%s:%s", name, clazz.getSimpleName());
    }
}
