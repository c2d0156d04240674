package amazon.android.di.events;

import android.app.Activity;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An activity lifecycle event, handed to the methods of the activity's features that
 * {@link ListensTo} it.
 */
public abstract class LifecycleEvent {
    private final Activity mTargetActivity;

    /**
     * @param targetActivity the activity the event happened to
     */
    protected LifecycleEvent(@Nonnull final Activity targetActivity) {
        mTargetActivity = Preconditions.checkNotNull(targetActivity, "targetActivity");
    }

    /**
     * @return the activity the event happened to
     */
    @Nonnull
    public Activity getTargetActivity() {
        return mTargetActivity;
    }

    @Override
    public String toString() {
        return String.format("%s[%s]", getClass().getSimpleName(), mTargetActivity);
    }
}
