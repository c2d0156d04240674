/*
 * Coordinates an activity's background dependency injection with the after-inject lifecycle
 * callbacks that must wait for it. startInjectionAndQueue builds the first callback and submits an
 * InjectTask to an executor obtained for the activity's class. That task waits for the
 * application, runs the activity's pre-injection hook, injection, post-injection hook and feature
 * registration, then waits for application initialization. When it finishes it opens a shared
 * latch and invokes the first callback. Later queue calls either run their callback at once, when
 * injection is flagged complete and no executor work is pending, or submit a task that blocks on
 * the latch and then invokes the callback.
 */
package amazon.android.di.internal;

import amazon.android.di.AsyncDependencyInjectingActivity;
import amazon.android.di.AsyncDependencyInjectingApplication;
import amazon.android.di.DependencyInjector;
import amazon.android.di.DependencyInjectorFactory;
import amazon.android.di.events.LifecycleEvent;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class handles the synchronization without blocking the UI thread and is
 * responsible for running the post injection methods ({@link LifecycleEvent}s)
 * callbacks on the UI thread.
 */
public class AsyncThreadSynchronizationHelper {
    /**
     * Counted down once, by InjectTask.onPostExecute, and only when the activity is still
     * reachable and not finishing; otherwise any WaitOnInjectionAsyncTask stays blocked on it.
     */
    private final CountDownLatch mDependenciesInitializing = new CountDownLatch(1);
    /**
     * Set only through onInjectionComplete and never by the tasks here, so it is independent of
     * the latch and gates only the immediate path in queue.
     */
    private final AtomicBoolean mHasInjectionCompleted = new AtomicBoolean(false);

    private final SingleAsyncTaskExecutor mEventExecutor;
    /**
     * One factory per helper, so the early-exit flag it keeps covers only the callbacks of this
     * helper's activity.
     */
    private final PostInjectionInvocationFactory mCallbackFactory;

    AsyncThreadSynchronizationHelper(SingleAsyncTaskExecutor eventExecutor) {
        mCallbackFactory = new EarlyLifecycleExitingPostInvocationFactory();
        mEventExecutor = eventExecutor;
    }

    public AsyncThreadSynchronizationHelper(Class<?> targetOfInjection) {
        // The executor is requested by the target class's simple name only, not its fully
        // qualified name.
        this(SingleThreadedAsyncTaskExecutors.getExecutor(targetOfInjection.getSimpleName()));
    }

    public void onInjectionComplete() {
        mHasInjectionCompleted.set(true);
    }

    // inject in the background and then queue the post injection method.
    public void startInjectionAndQueue(AsyncDependencyInjectingActivity activity, Class<? extends LifecycleEvent> event, Object... args) {
        // Each entry point checks the UI-thread precondition through ThreadUtils before building a
        // callback or touching the executor.
        ThreadUtils.throwIfNotOnUIThread();

        // The callback is built now on the UI thread and is not run until
        // InjectTask.onPostExecute, after injection.
        final PostInjectionInvocationFactory.PostInjectionInvocation callback = mCallbackFactory.getPostInjectionInvocation(event, activity, args);
        // The task holds the activity weakly but this helper strongly, so it can reach the latch
        // and shutdownNow later.
        final InjectTask task = new InjectTask(activity, this, callback);
        mEventExecutor.execute(task, new Void[0]);
    }

    // wait for injection in the background then queue the post injection method.
    public void queue(AsyncDependencyInjectingActivity activity, Class<? extends LifecycleEvent> event, Object... args) {
        ThreadUtils.throwIfNotOnUIThread();

        final PostInjectionInvocationFactory.PostInjectionInvocation callback = mCallbackFactory.getPostInjectionInvocation(event, activity, args);

        // if dependencies finished initializing, execute the callback immediately.
        // if the callback does not execute immediately, and the executor is not shutdown, queue it.
        if (isInjectionComplete() && !mEventExecutor.isWorkPending()) {
            // Only shutdown if the event executor won't be used anymore
            mEventExecutor.shutdown();
            // Runs synchronously on the UI thread, after the executor is shut down because no
            // queued work needs it.
            callback.invoke();
        } else if (!mEventExecutor.isShutdown()) {
            // Reached while the executor is live and the immediate path does not apply; if the
            // executor is already shut down, neither branch runs and the callback is discarded.
            final WaitOnInjectionAsyncTask task = new WaitOnInjectionAsyncTask(mDependenciesInitializing, callback);
            mEventExecutor.execute(task, new Void[0]);
        }
    }

    public boolean isInjectionComplete() {
        return mHasInjectionCompleted.get();
    }

    public void shutdown() {
        mEventExecutor.shutdown();
    }

    public void shutdownNow() {
        mEventExecutor.shutdownNow();
    }

    /**
     * Uses a background thread only to wait, so the UI thread never blocks on the latch; the
     * callback itself runs from onPostExecute.
     */
    private static class WaitOnInjectionAsyncTask implements IAsyncTask<Void, Void, Void> {
        private final PostInjectionInvocationFactory.PostInjectionInvocation mOnPostExecute;
        private final CountDownLatch mOnInjectionLatch;

        public WaitOnInjectionAsyncTask(CountDownLatch onInjectionLatch, PostInjectionInvocationFactory.PostInjectionInvocation onPostExecute) {
            mOnPostExecute = onPostExecute;
            mOnInjectionLatch = onInjectionLatch;
        }

        @Override
        public Void doInBackground(Void ... args) throws InterruptedException{
            // Returns once InjectTask opens the latch; an InterruptedException is thrown out to
            // the executor and onPostExecute is not reached here.
            mOnInjectionLatch.await();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            mOnPostExecute.invoke();
        }
    }

    private static class InjectTask implements IAsyncTask<Void, Void, Void> {
        private final WeakReference<AsyncDependencyInjectingActivity> mWeakActivity;
        private final AsyncThreadSynchronizationHelper mSynchronizationHelper;
        private final PostInjectionInvocationFactory.PostInjectionInvocation mPostInjectionInvocation;

        public InjectTask(AsyncDependencyInjectingActivity activity, AsyncThreadSynchronizationHelper synchronizationHelper, PostInjectionInvocationFactory.PostInjectionInvocation postInjectionInvocation) {
            // A weak reference keeps queued work from holding the activity; if it has been
            // collected, both doInBackground and onPostExecute do nothing.
            mWeakActivity = new WeakReference<AsyncDependencyInjectingActivity>(activity);
            mSynchronizationHelper = synchronizationHelper;
            mPostInjectionInvocation = postInjectionInvocation;
        }

        @Override
        public Void doInBackground(Void... args) {
            final AsyncDependencyInjectingActivity activity = mWeakActivity.get();
            if (activity != null) {
                String traceName = "DI:initComponent:" + activity.getClass().getSimpleName();
                Profiler.beginTrace(traceName, 2);

                initalizeActivity(activity);

                Profiler.endTrace(traceName, 2);
            }

            return null;
        }

        private void initalizeActivity(AsyncDependencyInjectingActivity activity) {
            String traceName;
            // The step name fills the %s and the class name is appended, so for MainActivity the
            // injection step is traced as DI:initComponent:inject:MainActivity.
            String baseTraceName = "DI:initComponent:%s:" + activity.getClass().getSimpleName();

            traceName = String.format(baseTraceName, "waitForAppInject");
            Profiler.beginTrace(traceName, 3);
            // The order of these steps matters: application injection is awaited before the
            // activity's pre-injection hook and its own injection.
            AsyncDependencyInjectingApplication.waitForAppInjection(activity);
            Profiler.endTrace(traceName, 3);

            traceName = String.format(baseTraceName, "preInjectInit");
            Profiler.beginTrace(traceName, 3);
            activity.preInjectionInitializeInBackground();
            Profiler.endTrace(traceName, 3);

            traceName = String.format(baseTraceName, "inject");
            Profiler.beginTrace(traceName, 3);
            final DependencyInjector injector = DependencyInjectorFactory.getDependencyInjector(activity);
            injector.injectMembers(activity);
            Profiler.endTrace(traceName, 3);

            traceName = String.format(baseTraceName, "postInjectInit");
            Profiler.beginTrace(traceName, 3);
            activity.postInjectionInitializeInBackground();
            Profiler.endTrace(traceName, 3);

            traceName = String.format(baseTraceName, "registerFeatures");
            Profiler.beginTrace(traceName, 3);
            activity.registerFeatures();
            Profiler.endTrace(traceName, 3);

            traceName = String.format(baseTraceName, "waitForAppInitialization");
            Profiler.beginTrace(traceName, 3);
            // Waiting for application initialization here delays onPostExecute, and with it the
            // latch and every callback, until the application is fully initialized.
            AsyncDependencyInjectingApplication.waitForAppInitialization(activity);
            Profiler.endTrace(traceName, 3);
        }

        @Override
        public void onPostExecute(Void result) {
            final AsyncDependencyInjectingActivity activity = mWeakActivity.get();

            if (activity != null) {
                // A finishing activity gets neither the latch release nor the callback;
                // shutdownNow stops the executor instead.
                if (activity.isFinishing()) {
                    // Activity is finishing while work was queued to run on the UI thread.
                    // Therefore, shutdown immediately, but don't trigger the callback
                    mSynchronizationHelper.shutdownNow();
                } else {
                    // Flag dependency initialization completion and trigger any outstanding callbacks
                    mSynchronizationHelper.mDependenciesInitializing.countDown();
                    // Invoked after the latch opens, so waiting tasks may be released at the same
                    // time as this first callback.
                    mPostInjectionInvocation.invoke();
                }
            }
        }
    }
}
