package com.amazon.avod.playback.capability;

import android.os.Build;

import com.amazon.avod.util.DLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Reads the processor's capabilities from the system: the core count from the runtime, the
 * highest frequency from cpufreq, and NEON support from the ABI and /proc/cpuinfo.
 */
public final class DeviceCapabilityReader {
    private static final String MAX_FREQUENCY_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    private static final String CPU_INFO_FILE = "/proc/cpuinfo";

    private DeviceCapabilityReader() {
    }

    /**
     * @param hardwareAcceleration whether the renderer in use decodes in hardware
     */
    @Nonnull
    public static DeviceCapability read(final boolean hardwareAcceleration) {
        return new DeviceCapability(Runtime.getRuntime().availableProcessors(), readMaxFrequencyMHz(),
                hasNeon(), hardwareAcceleration);
    }

    private static int readMaxFrequencyMHz() {
        final String line = readFirstLine(new File(MAX_FREQUENCY_FILE));
        if (line != null) {
            try {
                // The file holds kHz.
                return (int) (Long.parseLong(line.trim()) / 1000L);
            } catch (final NumberFormatException e) {
                DLog.warnf("Unreadable CPU frequency '%s'", line);
            }
        }
        return 0;
    }

    private static boolean hasNeon() {
        for (final String abi : Build.SUPPORTED_ABIS) {
            if ("arm64-v8a".equals(abi)) {
                // NEON is part of every ARMv8 processor.
                return true;
            }
        }
        final File cpuInfo = new File(CPU_INFO_FILE);
        if (!cpuInfo.canRead()) {
            return false;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(cpuInfo))) {
            String line;
            while ((line = reader.readLine()) != null) {
                final String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("features") && lower.contains(" neon")) {
                    return true;
                }
            }
        } catch (final IOException e) {
            DLog.warnf("Could not read %s: %s", CPU_INFO_FILE, e.getMessage());
        }
        return false;
    }

    private static String readFirstLine(@Nonnull final File file) {
        if (!file.canRead()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return reader.readLine();
        } catch (final IOException e) {
            DLog.warnf("Could not read %s: %s", file, e.getMessage());
            return null;
        }
    }
}
