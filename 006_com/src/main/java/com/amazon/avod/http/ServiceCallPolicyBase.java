package com.amazon.avod.http;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpResponse;

/**
 * This class interprets the high-level policy for retry. Uses the {@link
 * GeometricBackoffCalculator} and {@link SimpleRetryCalculator} to make calculations
 * to back off the endpoints and to prevent too many retries.
 *
 * A policy can also run one or more ServiceCallPolicyPlugins before and after every
 * service call.
 *
 */
public class ServiceCallPolicyBase implements ServiceCallPolicy {
    /**
     * nextInt gives 0 to 49, so each sleep is the backoff delay plus 0 to 49 ms; e.g. a 1000 ms
     * delay becomes 1000 to 1049 ms. The spread keeps clients that failed together from retrying
     * in step.
     */
    private static final int JITTER_RANGE_MILLISECONDS = 50;
    private static final int JITTER_MINIMUM_MILLISECONDS = 0;
    /**
     * One Random is shared by all instances. java.util.Random can be used from several threads.
     */
    private static final Random random = new Random();

    private final SimpleRetryCalculator mRetryCalculator;
    private final GeometricBackoffCalculator mBackoffCalculator;

    private final Set<ServiceCallPolicyPlugin> mPlugins;

    /**
     * A set of class names of the plugins we have in this policy. It is used internally to determine if
     * two {@link ServiceCallPolicyBase} are the same, since the plugins will usually perform class-/method-specific
     * things (like Metrics) and we don't want that to affect {@link #equals(Object)}
     * {@link #hashCode()}
     */
    private final Set<Class<? extends ServiceCallPolicyPlugin>> mPluginsClazz;

    public ServiceCallPolicyBase(final SimpleRetryCalculator retryCalc, final GeometricBackoffCalculator backoffCalc,
            final ServiceCallPolicyPlugin... plugins) {
        mRetryCalculator = Preconditions.checkNotNull(retryCalc, "RetryCalculator cannot be null");
        mBackoffCalculator = Preconditions.checkNotNull(backoffCalc, "BackoffCalculator cannot be null");
        // Plugin instances that are equal collapse into one. The order in which plugins run is not
        // fixed.
        mPlugins = Collections.unmodifiableSet(Sets.newHashSet(Arrays.asList(plugins)));
        mPluginsClazz = buildPluginClassSet();
    }

    /**
     * Builds the plug-in class set, used to determine {@link #equals(Object)}/{@link #hashCode()}
     */
    private ImmutableSet<Class<? extends ServiceCallPolicyPlugin>> buildPluginClassSet() {

        final ImmutableSet.Builder<Class<? extends ServiceCallPolicyPlugin>> builder = ImmutableSet.builder();

        for (final ServiceCallPolicyPlugin plugin : mPlugins) {
            // Null plugins are left out of the class set.
            if (plugin != null) {
                builder.add(plugin.getClass());
            }
        }

        return builder.build();
    }


    /**
     * Block the thread until the time is right to run another retry.
     */
    @Override
    public void sleepUntilNextRetry(
            final Exception lastException,
            final HttpResponse lastResponse,
            final int timesCallAttempted) throws InterruptedException {
        // An interruption during the sleep propagates to the caller as InterruptedException.
        Thread.sleep(mBackoffCalculator.getDelay(lastException, lastResponse, timesCallAttempted) + getJitter());
    }

    /**
     * @return a random amount of jitter which we can add to the sleep time.
     */
    private static int getJitter() {
        return random.nextInt(JITTER_RANGE_MILLISECONDS) + JITTER_MINIMUM_MILLISECONDS;
    }

    /**
     * Given the exception and our previous attempts to retry,
     * should we terminate early. Return whether we are working
     * against a backoff or not.
     */
    @Override
    public boolean allowRetry(
            final Exception lastException,
            final int timesCallAttempted,
            final HTTPStateTracker serverBackOff) {

        // allow retry based on retry calculator calculations
        boolean allowRetry = mRetryCalculator.shouldRetry(lastException, timesCallAttempted);

        // verify how fast we retry if in server blackout
        if (allowRetry && serverBackOff.inServerBackOff()) {

            // extract remaining retries from calculation
            final int remainingRetries = mRetryCalculator.getRemainingRetries(lastException, timesCallAttempted);

            // During a server backoff, the backoff calculator has the final say. It gets the
            // attempts made and the total attempts allowed; e.g. 2 made with 3 remaining passes 5.
            allowRetry = mBackoffCalculator.allowBackoffDuringBlackout(
                    timesCallAttempted,
                    timesCallAttempted + remainingRetries,
                    serverBackOff.getEndOfBackOff());
        }

        return allowRetry;
    }

    @Override
    public void runPluginsBeforeCall() {
        for (final ServiceCallPolicyPlugin plugin : mPlugins) {
            if (plugin != null) {
                plugin.beforeCall();
            }
        }
    }

    @Override
    public void runPluginsAfterCall() {
        for (final ServiceCallPolicyPlugin plugin : mPlugins) {
            if (plugin != null) {
                plugin.afterCall();
            }
        }
    }

    @Override
    public boolean equals(final Object o) {

        // using if/else so we can see why it's not equal (easier to find bugs)
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {

            final ServiceCallPolicyBase that = (ServiceCallPolicyBase) o;

            if (!mBackoffCalculator.equals(that.mBackoffCalculator)) {
                return false;
            } else if (!mRetryCalculator.equals(that.mRetryCalculator)) {
                return false;
            } else if (!mPluginsClazz.equals(that.mPluginsClazz)) {
                // Plugins count by class only, so two policies holding different instances of the
                // same plugin classes are equal.
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode(){
        // Uses the same three fields as equals, so equal policies hash alike.
        return Objects.hashCode(mRetryCalculator, mBackoffCalculator, mPluginsClazz);
    }
}
