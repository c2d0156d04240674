package amazon.android.di.events;

import android.app.Activity;
import android.content.Intent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A lifecycle event that brings an {@link Intent} with it: the activity's starting intent, a new
 * intent, or an activity result's data.
 */
public abstract class LifecycleEventWithIntentData extends LifecycleEvent {
    protected LifecycleEventWithIntentData(@Nonnull final Activity targetActivity) {
        super(targetActivity);
    }

    /**
     * @return the intent the event brought, or null if it brought none
     */
    @Nullable
    public abstract Intent getIntentData();
}
