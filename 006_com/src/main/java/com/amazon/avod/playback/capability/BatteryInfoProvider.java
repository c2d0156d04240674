package com.amazon.avod.playback.capability;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Reads the battery's current state from the system's sticky battery broadcast.
 */
public class BatteryInfoProvider implements Provider<BatteryInfo> {
    private final Context mContext;

    @Inject
    public BatteryInfoProvider(@Nonnull final Context context) {
        mContext = Preconditions.checkNotNull(context, "context");
    }

    @Override
    @Nonnull
    public BatteryInfo get() {
        final Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return new BatteryInfo(BatteryInfo.Health.UNKNOWN, BatteryInfo.PowerSource.UNKNOWN,
                    BatteryInfo.Status.UNKNOWN, -1, 0, 0);
        }
        final int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        final int percent = (level >= 0 && scale > 0) ? level * 100 / scale : -1;
        return new BatteryInfo(
                toHealth(battery.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)),
                toPowerSource(battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)),
                toStatus(battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)),
                percent,
                // Reported in tenths of a degree.
                battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f,
                battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
    }

    private static BatteryInfo.Health toHealth(final int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return BatteryInfo.Health.GOOD;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return BatteryInfo.Health.OVERHEAT;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return BatteryInfo.Health.DEAD;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return BatteryInfo.Health.OVER_VOLTAGE;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return BatteryInfo.Health.UNSPECIFIED_FAILURE;
            case BatteryManager.BATTERY_HEALTH_COLD:
                return BatteryInfo.Health.COLD;
            default:
                return BatteryInfo.Health.UNKNOWN;
        }
    }

    private static BatteryInfo.PowerSource toPowerSource(final int plugged) {
        switch (plugged) {
            case 0:
                return BatteryInfo.PowerSource.BATTERY;
            case BatteryManager.BATTERY_PLUGGED_AC:
                return BatteryInfo.PowerSource.AC;
            case BatteryManager.BATTERY_PLUGGED_USB:
                return BatteryInfo.PowerSource.USB;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return BatteryInfo.PowerSource.WIRELESS;
            default:
                return BatteryInfo.PowerSource.UNKNOWN;
        }
    }

    private static BatteryInfo.Status toStatus(final int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return BatteryInfo.Status.CHARGING;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return BatteryInfo.Status.DISCHARGING;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return BatteryInfo.Status.NOT_CHARGING;
            case BatteryManager.BATTERY_STATUS_FULL:
                return BatteryInfo.Status.FULL;
            default:
                return BatteryInfo.Status.UNKNOWN;
        }
    }
}
