package amazon.android.di.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The activity was created ({@link Activity#onCreate(Bundle)}). Its intent data is the intent
 * that started the activity.
 */
public class OnCreate extends LifecycleEventWithIntentData {
    private final Bundle mSavedInstanceState;

    public OnCreate(@Nonnull final Activity targetActivity, @Nullable final Bundle savedInstanceState) {
        super(targetActivity);
        mSavedInstanceState = savedInstanceState;
    }

    /**
     * @return the state saved by an earlier instance, or null on a fresh start
     */
    @Nullable
    public Bundle getSavedInstanceState() {
        return mSavedInstanceState;
    }

    @Override
    @Nullable
    public Intent getIntentData() {
        return getTargetActivity().getIntent();
    }
}
