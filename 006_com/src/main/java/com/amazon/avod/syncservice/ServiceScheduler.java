package com.amazon.avod.syncservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * A thread safe utility class which allows for scheduling and descheduling of a service
 *   (of type {@link Service}) in the provided context.
 *
 * This will generate an intent to the provided service class type and config the system to
 *   launch the service on the provided parameters when using the #startService method.
 *
 * Similarly, the #stopService function will stop the scheduled alarms for that same service
 *   class.
 *
 * This is a singleton instance, so that as the Services get added, a universal list can be kept
 *   of all the currently scheduled/running services. Also, this helps because we should avoid
 *   scheduling the same service twice when it's already scheduled.
 */
public class ServiceScheduler {

    /**
     * One PendingIntent per service class. A present key means the class is scheduled.
     */
    private final Map<Class<? extends Service>, PendingIntent> mIntentMap = Maps.newHashMap();
    private final Object mLock = new Object();
    
    /**
     * Set by shutdown and never reset. Afterwards scheduling records nothing and sets no alarm.
     */
    private boolean mIsShuttingDown = false;

    public static ServiceScheduler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @VisibleForTesting
    ServiceScheduler() { }

    private static class SingletonHolder {
        /**
         * Created on first getInstance; class initialisation makes that thread-safe.
         */
        private static ServiceScheduler INSTANCE = new ServiceScheduler();
    }

    /**
     * Schedule the service to run using the provided service class type, initial delay, and service
     *   invocation interval values.
     *
     * @param context A non-null context
     * @param service A subclass of {@link Service} that should be run the given parameters
     * @param initialDelayms Time to wait (in milliseconds) before initially invoking the service.
     *      This may be useful for when doing staggered background sync services,
     *      or to let a higher priority service complete initialization/bootstrap operations
     * @param serviceIntervalms Interval (in milliseconds) to invoke the service.
     */
    public void startService(@Nonnull final Context context, @Nonnull final Class<? extends Service> service,
                             @Nonnegative final long initialDelayms, @Nonnegative final long serviceIntervalms) {
        Preconditions.checkNotNull(context, "Context cannot be null");
        Preconditions.checkNotNull(service, "service class type cannot be null");
        // Zero is allowed for both delay and interval.
        Preconditions.checkArgument(initialDelayms >= 0);
        Preconditions.checkArgument(serviceIntervalms >= 0);
        
        // An already-scheduled class keeps its original delay and interval; a second call does not
        // reschedule it.
        if (!isServiceScheduled(service)) {
            scheduleService(context, service, initialDelayms, serviceIntervalms);
        }
    }

    /**
     * Uses the provided {@link Service} class type to determine if there's an existing pending
     *   intent already in the map of scheduled services.
     */
    private boolean isServiceScheduled(final Class<? extends Service> service) {
        return mIntentMap.containsKey(service);
    }

    /**
     * The main driver which uses the AlarmManager to set up repeating invocations for a particular
     *   service class type. This will generate a pending intent for the service.
     */
    private void scheduleService(final Context context, final Class<? extends Service> service,
                                 final long initialDelayms, final long serviceIntervalms) {
        final AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        final Intent serviceIntent = new Intent(context, service);
        // Request code 0 with the same intent returns the same PendingIntent per class.
        // FLAG_UPDATE_CURRENT refreshes its extras.
        final PendingIntent sender =
                PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        synchronized (mLock) {
            // Checked under the lock, so a shutdown running at the same time cannot be followed by
            // a new alarm.
            if (!mIsShuttingDown) {
                //Map the unique service class type to the intent allowing for
                // the calling code to stop the services later given a service class type
                mIntentMap.put(service, sender);
                DLog.logf("Scheduling %s service", service);
                
                //ELAPSED_REALTIME will tell the system when to try and
                // sync the repositories, which may not match exactly, but this will
                // be close to the requested time to sync the repository.
                alarm.setRepeating(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + initialDelayms,
                        serviceIntervalms, sender);
            }
        }
    }

    /**
     * Will stop the pending intents using the provided service class type.
     *
     * @param context A non-null context
     * @param service Subclass of {@link Service} type to stop
     * @see ServiceScheduler#startService(android.content.Context, Class, long, long)
     */
    public void stopService(@Nonnull final Context context, @Nonnull final Class<? extends Service> service) {
        Preconditions.checkNotNull(context, "Context cannot be null");
        Preconditions.checkNotNull(service, "Service cannot be null");
        final AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        synchronized (mLock) {
            // Removal returns null for a class that was never scheduled, and then nothing is
            // cancelled.
            final PendingIntent pendingIntent = mIntentMap.remove(service);
            if (pendingIntent != null) {
                DLog.logf("Descheduling %s service", service);
                alarm.cancel(pendingIntent);
            }
        }
    }
    
    public void shutdown(final Context context) {
        Preconditions.checkNotNull(context, "Context cannot be null");
        final AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        synchronized (mLock) {
            // Set before cancelling, so no scheduling can add an entry once this lock is released.
            mIsShuttingDown = true;
            
            for (Class<? extends Service> service : mIntentMap.keySet()) {
                DLog.logf("Descheduling %s service", service);
                alarm.cancel(mIntentMap.get(service));
            }
            
            // Cleared after every alarm has been cancelled.
            mIntentMap.clear();
        }
    }
}
