package amazon.android.di.events;

import android.app.Activity;
import android.content.res.Configuration;

import javax.annotation.Nonnull;

/**
 * The device configuration changed while the activity runs
 * ({@link Activity#onConfigurationChanged(Configuration)}).
 */
public class OnConfigurationChanged extends LifecycleEvent {
    private final Configuration mNewConfig;

    public OnConfigurationChanged(@Nonnull final Activity targetActivity, @Nonnull final Configuration newConfig) {
        super(targetActivity);
        mNewConfig = newConfig;
    }

    /**
     * @return the new configuration
     */
    @Nonnull
    public Configuration getNewConfig() {
        return mNewConfig;
    }
}
