package amazon.android.di.events;

import android.app.Activity;

import javax.annotation.Nonnull;

/**
 * The activity is no longer visible ({@link Activity#onStop()}).
 */
public class OnStop extends LifecycleEvent {
    public OnStop(@Nonnull final Activity targetActivity) {
        super(targetActivity);
    }
}
