package amazon.android.di.events;

import android.app.Activity;

import javax.annotation.Nonnull;

/**
 * The activity became visible ({@link Activity#onStart()}).
 */
public class OnStart extends LifecycleEvent {
    public OnStart(@Nonnull final Activity targetActivity) {
        super(targetActivity);
    }
}
