/*
 * Runs background dependency injection for an application, service or content provider and lets
 * other threads block until injection, or full initialization, is done. startInjection submits a
 * single task and shuts the executor down. The task can wait for application injection, then runs
 * the component's pre-injection hook, injection and post-injection hook, opens the injection
 * latch, and can wait for application initialization. Its onPostExecute calls
 * onInitalizationComplete and then opens the initialization latch. The application variant skips
 * both application waits, while services and content providers perform them.
 */
package amazon.android.di.internal;

import amazon.android.di.AsyncDependencyInjectingApplication;
import amazon.android.di.AsyncDependencyInjectingContentProvider;
import amazon.android.di.AsyncDependencyInjectingService;
import amazon.android.di.DependencyInjector;
import amazon.android.di.DependencyInjectorFactory;

import android.content.Context;

import com.amazon.avod.perf.Profiler;

import java.util.concurrent.CountDownLatch;

public class DependencyInjectingInitializer {
    private static final boolean WAIT_FOR_APPLICATION = true;
    private static final boolean DONT_WAIT_FOR_APPLICATION = false;

    private final SingleAsyncTaskExecutor mTaskExecutor;
    private final Context mContext;
    /**
     * True for services and content providers, false for the application, per the factory methods
     * below.
     */
    private final boolean mWaitForApp;
    /**
     * Opened after the post-injection hook and before any wait for application initialization.
     */
    private final CountDownLatch mWaitOnInjection = new CountDownLatch(1);
    /**
     * Opened only after onInitalizationComplete returns; if that call throws, this latch never
     * opens.
     */
    private final CountDownLatch mWaitOnInitialization = new CountDownLatch(1);

    DependencyInjectingInitializer(final Context context, final SingleAsyncTaskExecutor taskExecutor, final boolean waitForApp) {
        mContext = context;
        mTaskExecutor = taskExecutor;
        mWaitForApp = waitForApp;
    }

    public static DependencyInjectingInitializer forService(final AsyncDependencyInjectingService asyncDependencyInjectingService) {
        final Class<?> targetOfInjection = asyncDependencyInjectingService.getClass();
        return new DependencyInjectingInitializer(asyncDependencyInjectingService, SingleThreadedAsyncTaskExecutors.getExecutor(targetOfInjection.getSimpleName()), DependencyInjectingInitializer.WAIT_FOR_APPLICATION);
    }

    public static DependencyInjectingInitializer forContentProvider(final AsyncDependencyInjectingContentProvider asyncDependencyInjectingContentProvider) {
        final Class<?> targetOfInjection = asyncDependencyInjectingContentProvider.getClass();
        // A ContentProvider is not itself a Context, so its getContext() is used for injector
        // lookup and application waits.
        return new DependencyInjectingInitializer(asyncDependencyInjectingContentProvider.getContext(), SingleThreadedAsyncTaskExecutors.getExecutor(targetOfInjection.getSimpleName()), DependencyInjectingInitializer.WAIT_FOR_APPLICATION);
    }

    public static DependencyInjectingInitializer forApplication(final AsyncDependencyInjectingApplication asyncDependencyInjectingApplication) {
        final Class<?> targetOfInjection = asyncDependencyInjectingApplication.getClass();
        return new DependencyInjectingInitializer(asyncDependencyInjectingApplication, SingleThreadedAsyncTaskExecutors.getExecutor(targetOfInjection.getSimpleName()), DependencyInjectingInitializer.DONT_WAIT_FOR_APPLICATION);
    }

    public void startInjection(InitializingAndroidComponent component) {
        DependencyInjectingInitializerTask task = new DependencyInjectingInitializerTask(component);
        mTaskExecutor.execute(task, new Void[0]);
        // Shut down right after submitting the one task; no other work is sent to this executor
        // here.
        mTaskExecutor.shutdown();
    }

    /**
     * Blocks until the injection latch opens and returns true, or returns false if the wait is
     * interrupted.
     */
    public boolean waitUntilAfterInjection() {
        boolean completed = true;

        try {
            mWaitOnInjection.await();
        } catch (InterruptedException e) {
            completed = false;
            Thread.interrupted();
        }

        return completed;
    }

    /**
     * Same contract as waitUntilAfterInjection but for the later latch, opened after
     * onInitalizationComplete.
     */
    public boolean waitUntilAfterInitialization() {
        boolean completed = true;

        try {
            mWaitOnInitialization.await();
        } catch (InterruptedException e) {
            completed = false;
            Thread.interrupted();
        }

        return completed;
    }

    private class DependencyInjectingInitializerTask implements IAsyncTask<Void, Void, InitializingAndroidComponent> {
        private final InitializingAndroidComponent mComponent;

        public DependencyInjectingInitializerTask(InitializingAndroidComponent component) {
            mComponent = component;
        }

        @Override
        public InitializingAndroidComponent doInBackground(Void... params) {
            String traceName = "DI:initComponent:" + mComponent.getClass().getSimpleName();
            Profiler.beginTrace(traceName, 2);

            injectAndInitialize();

            Profiler.endTrace(traceName, 2);

            return mComponent;
        }

        private void injectAndInitialize() {
            String traceName;
            // The class name is appended after the placeholder, so for MyService the injection
            // step is traced as DI:initComponent:inject:MyService.
            String baseTraceName = "DI:initComponent:%s:" + mComponent.getClass().getSimpleName();

            // Only services and content providers wait for application injection before their own.
            if (mWaitForApp) {
                traceName = String.format(baseTraceName, "waitForAppInject");
                Profiler.beginTrace(traceName, 3);

                AsyncDependencyInjectingApplication.waitForAppInjection(mContext);

                Profiler.endTrace(traceName, 3);
            }

            traceName = String.format(baseTraceName, "preInjectInit");
            Profiler.beginTrace(traceName, 3);
            mComponent.preInjectionInitializeInBackground();
            Profiler.endTrace(traceName, 3);

            traceName = String.format(baseTraceName, "inject");
            Profiler.beginTrace(traceName, 3);
            // The injector is looked up from mContext: the application itself, the service, or the
            // provider's context.
            final DependencyInjector injector = DependencyInjectorFactory.getDependencyInjector(mContext);
            injector.injectMembers(mComponent);
            Profiler.endTrace(traceName, 3);

            traceName = String.format(baseTraceName, "postInjectInit");
            Profiler.beginTrace(traceName, 3);
            mComponent.postInjectionInitializeInBackground();
            Profiler.endTrace(traceName, 3);

            // Released before waiting for application initialization, so waitUntilAfterInjection
            // callers proceed even while the application is still initializing.
            mWaitOnInjection.countDown();

            if (mWaitForApp) {
                traceName = String.format(baseTraceName, "waitForAppInitialization");
                Profiler.beginTrace(traceName, 3);

                AsyncDependencyInjectingApplication.waitForAppInitialization(mContext);

                Profiler.endTrace(traceName, 3);
            }
        }

        @Override
        public void onPostExecute(final InitializingAndroidComponent component) {
            // No separator is added here, so MyService gives
            // DI:initComponent:onInitalizationCompleteMyService.
            final String traceName = "DI:initComponent:onInitalizationComplete" + mComponent.getClass().getSimpleName();
            Profiler.beginTrace(traceName, 2);

            component.onInitalizationComplete();

            Profiler.endTrace(traceName, 2);

            mWaitOnInitialization.countDown();
        }
    }
}
