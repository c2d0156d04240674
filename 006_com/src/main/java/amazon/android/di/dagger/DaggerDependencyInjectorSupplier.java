package amazon.android.di.dagger;

import amazon.android.di.DependencyInjector;
import amazon.android.di.dagger.internal.LoggingWrapperPlugin;
import amazon.android.di.impl.DependencyInjectorSupplier;

import android.content.Context;

import com.amazon.avod.perf.Profiler;
import com.google.common.annotations.VisibleForTesting;

import dagger.ObjectGraph;
import dagger.internal.FailoverLoader;
import dagger.internal.Loader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import javax.annotation.Nonnull;

/**
 * Supplies DependencyInjector backed by the Dagger dependency injection library
 */
public class DaggerDependencyInjectorSupplier implements DependencyInjectorSupplier {

    private static final boolean EMIT_INJECT_METRICS = false;
    private static final boolean EMIT_OBJECT_GRAPH_METRICS = false;
    private static final boolean LOG_REFLECTIVE_TYPES = false;
    private static final boolean USE_LOGGING_WRAPPER = EMIT_INJECT_METRICS || EMIT_OBJECT_GRAPH_METRICS || LOG_REFLECTIVE_TYPES;

    // The MODULE_IDENTIFIER_NAME and MODULE_IDENTIFIER_TYPE constants determine the android resource that is used to
    // instantiate the root set of DI modules.
    static final String MODULE_IDENTIFIER_NAME = "dagger_modules";
    static final String MODULE_IDENTIFIER_TYPE = "array";

    /**
     * Created eagerly when the class loads; the injector itself is built lazily in get().
     */
    private static DaggerDependencyInjectorSupplier SINGLETON = new DaggerDependencyInjectorSupplier();

    private DependencyInjector instance = null;

    private DaggerDependencyInjectorSupplier() { }

    /**
     * Get the singleton supplier instance.
     * @return Singleton
     */
   @Nonnull
    public static DaggerDependencyInjectorSupplier getSingleton() {
        return SINGLETON;
    }

    @Nonnull
    @Override
    public DependencyInjector get(@Nonnull final Context context) {
        // Unlocked fast path once the injector exists; initialize() checks again under the lock.
        if (instance == null) {
            initialize(context);
        }
        return instance;
    }

    private synchronized void initialize(@Nonnull final Context context) {
        // Second check under the lock, so two callers racing past the first check build only one
        // graph.
        if (instance == null) {
            // If any step below throws, instance stays null and the next get() tries the whole
            // build again.
            Profiler.beginTrace("DI:Dagger:createInjector", 2);
            final Object[] modules = createContextulizedModuleList(context);
            final ObjectGraph graph = createObjectGraph(modules);
            Profiler.beginTrace("DI:Dagger:injectStatics", 2);
            // Static injection runs before the injector is published, so statics are filled before
            // any caller can use it.
            graph.injectStatics();
            Profiler.endTrace("DI:Dagger:injectStatics", 2);
            // Assigned last, so a non-null instance always refers to a graph whose statics are
            // already injected.
            instance = new DaggerDependencyInjector(graph);
            Profiler.endTrace("DI:Dagger:createInjector", 2);
        }
    }

    /**
     * Performs the initialization of the Dagger based {@link ObjectGraph} based on the provided
     * list of modules.
     * @param modules Initialized module instances
     * @return Object graph used for DI
     */
    @Nonnull
    private ObjectGraph createObjectGraph(@Nonnull final Object[]  modules) {
        return ObjectGraph.create(modules);
    }

    /**
     * Builds a root {@link ObjectGraph} using Plugin loaders that provides some level of debug or metric logging around
     * some load events. The Plugin approach relies on the private static makeGraph method of Dagger's internal
     * DaggerObjectGraph class, which is reached through reflection.
     * @param modules Initialized module instances
     * @param emitObjectGraphMetrics Global toggle for getModuleAdapter & getStaticInjection operation traces
     * @param logReflectiveTypes Global toggle for logging the types those 2 methods are being loaded for (verbose)
     * @param emitInjectMetrics Global toggle for binding trace points (more traces/overhead, less verbose than load logging)
     * @return Object graph used for DI
     * @throws Exception if the graph can't be built through reflection
     */
    @VisibleForTesting
    ObjectGraph createObjectGraphWithMetrics(@Nonnull final Object[] modules, final boolean emitObjectGraphMetrics,
                                             final boolean logReflectiveTypes, final boolean emitInjectMetrics)
            throws Exception {
        // Reaches a Dagger internal class and private method by name. If the name or the parameter
        // types (graph class, Loader, Object[]) differ, this throws instead of building a graph.
        final Class<?> objectGraphClass = Class.forName("dagger.ObjectGraph$DaggerObjectGraph");
        final Method makeGraphMethod = objectGraphClass.getDeclaredMethod("makeGraph", objectGraphClass, Loader.class,
                modules.getClass());
        makeGraphMethod.setAccessible(true);
        final Loader rootLoader = new LoggingWrapperPlugin(new FailoverLoader(), emitObjectGraphMetrics,
                logReflectiveTypes, emitInjectMetrics);
        // The first null is the receiver for the static method, and the second fills the
        // graph-class parameter, giving a root graph. The wrapper delegates every load to
        // FailoverLoader.
        return (ObjectGraph) makeGraphMethod.invoke(null, null, rootLoader, modules);
    }

    /**
     * Creates a list of modules that Dagger should use when generating the object graph and resolving requests for
     * dependencies. This list is driven by an android resource in the form of a list of fully qualified module
     * implementation class names.
     * @param context Android context specific to our feature/app.
     * @return List of module class instances
     */
    @Nonnull
    @VisibleForTesting
    static Object[]  createContextulizedModuleList(@Nonnull final Context context) {
        // getIdentifier returns 0 when the app package has no "dagger_modules" array. The module
        // list is then empty and the graph is built with no modules.
        final int id = context.getResources().getIdentifier(MODULE_IDENTIFIER_NAME, MODULE_IDENTIFIER_TYPE,
                context.getPackageName());
        final String[] moduleNames;
        if (id > 0) {
            moduleNames = context.getResources().getStringArray(id);
        } else {
            moduleNames = new String[] { };
        }
        final Object[] modules = new Object[moduleNames.length];
        // Modules keep the resource's order. One unresolvable name fails the whole initialization
        // with an IllegalArgumentException that names the module.
        for (int i = 0; i < moduleNames.length; i++) {
            final Class<?> clazz;
            try {
                clazz = Class.forName(moduleNames[i]);
            } catch (final ClassNotFoundException cfne) {
                throw new IllegalArgumentException("Can't create module " + moduleNames[i], cfne);
            }
            modules[i] = newInstance(clazz, context);
        }

        return modules;
    }
    /**
     * Create instance of a class, preferring a constructor that takes a Context and falling back to the
     * default constructor.
     * @param clazz Class to create a new instance of
     * @param context Android Context to pass to the Context constructor, if the class has one.
     * @return New instance of class
     */
    private static Object newInstance(final Class<?> clazz, final Context context) {
        try {
            Object o;
            try {
                // getConstructor finds only public constructors. Only a missing (Context)
                // constructor falls back to the no-arg one; a Context constructor that throws is
                // not retried.
                final Constructor<?> contextConstructor = clazz.getConstructor(Context.class);
                o = contextConstructor.newInstance(context);
            } catch (final NoSuchMethodException e) {
                o = clazz.newInstance();
            }
            return o;
        } catch (final Exception e) {
            final String message = String.format("Couldnt create module for %s", clazz.getName());
            throw new IllegalArgumentException(message, e);
        }
    }
}
