package com.amazon.avod.syncservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;

/** What the device's alarm manager holds for the app's scheduled services. */
public final class ScheduledServices {
    private ScheduledServices() {
    }

    /** @return whether an alarm is set to start the service. */
    public static boolean isScheduled(final Context context, final Class<? extends Service> service) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .anyMatch(alarm -> alarm.operation != null && service.getName().equals(
                        shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()));
    }
}
