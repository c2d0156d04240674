package dagger.internal;

import com.amazon.avod.perf.Profiler;
import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A {@link Binding} that hands every call on to another binding and traces how long its
 * {@link #get()} and {@link #injectMembers(Object)} take. Not part of the Dagger 1 release, so
 * it is kept here, in the package whose package-private members it needs.
 *
 * @param <T> the type the binding is for
 */
public class BindingWrapper<T> extends Binding<T> {
    private static final int TRACE_LEVEL = 3;

    private final Binding<T> mDelegate;
    private final String mTraceName;

    /**
     * @param delegate the binding to hand every call to
     */
    public BindingWrapper(@Nonnull final Binding<T> delegate) {
        super(Preconditions.checkNotNull(delegate, "delegate").provideKey, delegate.membersKey,
                delegate.isSingleton(), delegate.requiredBy);
        mDelegate = delegate;
        final String key = delegate.provideKey != null ? delegate.provideKey : delegate.membersKey;
        mTraceName = "DI:DaggerBinding:" + key;
    }

    @Override
    public void attach(final Linker linker) {
        mDelegate.attach(linker);
    }

    @Override
    public T get() {
        Profiler.beginTrace(mTraceName + ".get", TRACE_LEVEL);
        try {
            return mDelegate.get();
        } finally {
            Profiler.endTrace(mTraceName + ".get", TRACE_LEVEL);
        }
    }

    @Override
    public void injectMembers(final T t) {
        Profiler.beginTrace(mTraceName + ".injectMembers", TRACE_LEVEL);
        try {
            mDelegate.injectMembers(t);
        } finally {
            Profiler.endTrace(mTraceName + ".injectMembers", TRACE_LEVEL);
        }
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        mDelegate.getDependencies(getBindings, injectMembersBindings);
    }

    @Override
    void setLinked() {
        super.setLinked();
        mDelegate.setLinked();
    }

    @Override
    public boolean isLinked() {
        return mDelegate.isLinked();
    }

    @Override
    public void setLibrary(final boolean library) {
        super.setLibrary(library);
        mDelegate.setLibrary(library);
    }

    @Override
    public void setDependedOn(final boolean dependedOn) {
        super.setDependedOn(dependedOn);
        mDelegate.setDependedOn(dependedOn);
    }

    @Override
    public String toString() {
        return "BindingWrapper[" + mDelegate + "]";
    }
}
