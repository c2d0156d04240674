/*
 * Wraps the invocations from the shared caching factory so that, once an activity is found
 * finishing right after its OnCreate after-inject method, its later after-inject callbacks are
 * suppressed. OnCreate callbacks are wrapped to set a flag shared by all invocations from this
 * factory. OnDestroy callbacks are returned unwrapped, and every other event gets a guard that
 * checks the flag at invoke time.
 */
package amazon.android.di.internal;

import amazon.android.di.AsyncDependencyInjectingActivity;
import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnDestroy;

import com.google.common.base.Objects;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link PostInjectionInvocationFactory} that creates invocations which
 * can be invoked but will not execute an AfterInject lifecycle method if the
 * Activity started finishing during its onCreate callback.
 */
public class EarlyLifecycleExitingPostInvocationFactory implements PostInjectionInvocationFactory {
    /**
     * Shared by every invocation this factory creates; it is set to true only by an OnCreate
     * invocation and nothing here clears it.
     */
    private final AtomicBoolean mActivityIsInEarlyExitMode;
    private final PostInjectionInvocationFactory mCallbackFactory;

    public EarlyLifecycleExitingPostInvocationFactory() {
        this.mActivityIsInEarlyExitMode = new AtomicBoolean(false);
        this.mCallbackFactory = CachingPostInjectionInvocationFactory.getInstance();
    }

    @Override
    public PostInjectionInvocation getPostInjectionInvocation(
            Class<? extends LifecycleEvent> eventType, AsyncDependencyInjectingActivity target,
            Object[] args) {
        // The delegate resolves the method first, so an event with no after-inject method throws
        // IllegalArgumentException before any wrapping.
        PostInjectionInvocation callback = mCallbackFactory.getPostInjectionInvocation(eventType, target, args);
        if (Objects.equal(eventType, OnCreate.class)) {
            callback = new SkipLifecyclePostInjectionInvocation(callback, target, mActivityIsInEarlyExitMode);
        } else if (!Objects.equal(eventType, OnDestroy.class)) {
            callback = new GuardedPostInjectionInvocation(callback, mActivityIsInEarlyExitMode);
        }

        return callback;
    }

    private static class GuardedPostInjectionInvocation implements PostInjectionInvocation {
        private final PostInjectionInvocation mPostInjectionInvocation;
        private final AtomicBoolean mInEarlyOnCreateExitMode;

        public GuardedPostInjectionInvocation(PostInjectionInvocation postInjectionInvocation,
                AtomicBoolean inEarlyOnCreateExitMode) {
            mPostInjectionInvocation = postInjectionInvocation;
            mInEarlyOnCreateExitMode = inEarlyOnCreateExitMode;
        }
        @Override
        public void invoke() {
            // The flag is read when the callback runs rather than when it is built, so callbacks
            // queued before OnCreate finished are still suppressed.
            if (!mInEarlyOnCreateExitMode.get()) {
                mPostInjectionInvocation.invoke();
            }
        }
    }

    private static class SkipLifecyclePostInjectionInvocation implements PostInjectionInvocation {
        private final PostInjectionInvocation mPostInjectionInvocation;
        private final AsyncDependencyInjectingActivity mActivity;
        private final AtomicBoolean mInEarlyOnCreateExitMode;

        public SkipLifecyclePostInjectionInvocation(PostInjectionInvocation postInjectionInvocation,
                AsyncDependencyInjectingActivity activity,
                AtomicBoolean inEarlyOnCreateExitMode) {
            mPostInjectionInvocation = postInjectionInvocation;
            mActivity = activity;
            mInEarlyOnCreateExitMode = inEarlyOnCreateExitMode;
        }
        @Override
        public void invoke() {
            // The flag is checked after the OnCreate method runs, so if that method calls
            // finish(), isFinishing is true and later guarded callbacks are skipped.
            mPostInjectionInvocation.invoke();
            if (mActivity.isFinishing()) {
                mInEarlyOnCreateExitMode.set(true);
            }
        }
    }

}
