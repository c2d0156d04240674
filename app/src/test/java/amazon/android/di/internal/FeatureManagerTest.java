package amazon.android.di.internal;

import static org.junit.Assert.assertEquals;

import amazon.android.di.events.Feature;
import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnPause;
import amazon.android.di.events.OnResume;
import amazon.android.di.events.OnStop;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An activity's lifecycle events reach the listening methods of its features, inherited ones included. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeatureManagerTest {
    private static final List<String> HEARD = new ArrayList<>();

    public static class Softkeys {
        @ListensTo({OnCreate.class, OnResume.class})
        public void configure(final LifecycleEvent event) {
            HEARD.add(getClass().getSimpleName() + " configures on " + event.getClass().getSimpleName());
        }
    }

    public static class OtterSoftkeys extends Softkeys {
        @ListensTo(OnPause.class)
        public void deregister(final OnPause event) {
            HEARD.add("OtterSoftkeys deregisters");
        }
    }

    public static class Logger {
        @ListensTo(LifecycleEvent.class)
        public void log(final LifecycleEvent event) {
            HEARD.add("Logger logs " + event.getClass().getSimpleName());
        }
    }

    static class BaseScreen {
        @Feature final Logger mLogger = new Logger();
        @Feature Softkeys mNotInjected;
    }

    static class Screen extends BaseScreen {
        @Feature final Softkeys mSoftkeys = new OtterSoftkeys();
        @Feature final Logger mSameLogger = mLogger;
    }

    @Test
    public void eventsReachTheFeaturesThatListen() {
        final Activity activity = Robolectric.buildActivity(Activity.class).get();
        final FeatureManager features = new FeatureManager();
        features.register(new Screen());

        features.invoke(new OnResume(activity));
        features.invoke(new OnPause(activity));
        features.invoke(new OnStop(activity));

        assertEquals(Arrays.asList("Logger logs OnResume", "OtterSoftkeys configures on OnResume",
                "Logger logs OnPause", "OtterSoftkeys deregisters", "Logger logs OnStop"), HEARD);
    }
}
