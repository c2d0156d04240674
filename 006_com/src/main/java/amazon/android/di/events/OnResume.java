package amazon.android.di.events;

import android.app.Activity;

import javax.annotation.Nonnull;

/**
 * The activity came to the foreground ({@link Activity#onResume()}).
 */
public class OnResume extends LifecycleEvent {
    public OnResume(@Nonnull final Activity targetActivity) {
        super(targetActivity);
    }
}
