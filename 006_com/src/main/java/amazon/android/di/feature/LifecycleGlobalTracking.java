package amazon.android.di.feature;

import android.app.Activity;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Tracks activity counts across the app.  One instance of this class contains the counts across
 * the whole app.
 *
 * Activity instances are tracked in two ways: 1) Sequential creation count, 2) Net living
 * instance count.
 */
@NotThreadSafe
public class LifecycleGlobalTracking {

    /**
     * Holder idiom: INSTANCE is created on the first getInstance() call. Class initialization
     * makes this creation thread-safe, but the counters themselves are not.
     */
    private static class SingletonHolder {
        public static final LifecycleGlobalTracking INSTANCE = new LifecycleGlobalTracking();
    }

    /**
     * Get the value of LifecycleGlobalTracking.SingletonHolder.INSTANCE
     *
     * @return LifecycleGlobalTracking the value of LifecycleGlobalTracking.SingletonHolder.INSTANCE
     */
    public static LifecycleGlobalTracking getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Records are never removed, so counts last as long as this singleton.
     */
    final Map<Class<? extends Activity>, ActivityTypeRecord> mActivityTypeRecordMap =
            Maps.newHashMap();

    private LifecycleGlobalTracking()
    {
        //public constructor removed so that getInstance is the only way to get our object.
    }

    /**
     * Increments the number of Activities of this Activity Type that have been created and
     * the number that are currently live.
     *
     * @param activityType the value of activityType
     */
    public void trackOnCreate(final Class<? extends Activity> activityType) {
        final ActivityTypeRecord record = ensureActivityRecord(activityType);
        // mNumberCreated only ever increases; mNumberLive also goes down in trackOnDestroy.
        record.mNumberCreated++;
        record.mNumberLive++;
    }

    /**
     * Decrements the number of Activities of this Activity Type that are currently live.
     *
     * @param activityType the value of activityType
     */
    public void trackOnDestroy(final Class<? extends Activity> activityType) {
        final ActivityTypeRecord record = ensureActivityRecord(activityType);
        // No lower bound. A destroy with no tracked create leaves mNumberLive at -1.
        --record.mNumberLive;
    }

    /**
     * Returns the ActivityTypeRecord that we have tracked for this activityType, creating
     * a new one if none exists yet.
     *
     * @param activityType the value of activityType
     * @return ActivityTypeRecord the record for this activityType.
     */
    public ActivityTypeRecord getActivityTypeRecord(final Class<? extends Activity> activityType) {
        // Querying a type not seen before stores a new record with 0 created and 0 live.
        return ensureActivityRecord(activityType);
    }

    private ActivityTypeRecord ensureActivityRecord(
            final Class<? extends Activity> activityType) {
        // HashMap can contain null values, so first test to see if we have an entry.
        final ActivityTypeRecord activityRecord;

        if (mActivityTypeRecordMap.containsKey(activityType))
        {
            activityRecord = mActivityTypeRecordMap.get(activityType);
        }
        else
        {
            activityRecord = new ActivityTypeRecord(activityType);
            mActivityTypeRecordMap.put(activityType, activityRecord);
        }
        return activityRecord;
    }

    /**
     * Container class for holding the tracked number of created / live instance of an
     * Activity subclass.
     * This class exists for easy logging, readability, and testability.
     */
    public static class ActivityTypeRecord {
        private final Class<? extends Activity> mActivityType;
        private int mNumberCreated;
        private int mNumberLive;

        private ActivityTypeRecord(final Class<? extends Activity> activityType) {
            mActivityType = activityType;
            mNumberCreated = 0;
            mNumberLive = 0;
        }

        /**
         * Get the Activity subclass that this record is for.
         *
         * @return Class the Activity subclass that this record is for.
         */
        public Class<? extends Activity> getType() {
            return mActivityType;
        }

        /**
         * Get the number of Activity instances of this type that have been created since
         * tracking started.
         *
         * @return int the number of Activity instances of this type that have been created
         */
        public int getNumberCreated() {
            return mNumberCreated;
        }

        /**
         * Get the number of Activity instances of this type that are currently live in memory.
         *
         * @return int number of Activity instances of this type that are currently live in memory
         */
        public int getNumberLive() {
            return mNumberLive;
        }

        @Override
        public String toString()
        {
            // For example: "Totals for type MainActivity: 3 created; 1 currently alive."
            return String.format(
                    "Totals for type %s: %d created; %d currently alive.",
                    mActivityType.getSimpleName(),
                    mNumberCreated,
                    mNumberLive);

        }
    }
}
