package com.amazon.avod.upgrade;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

/**
 * An {@link UpgradeManager} made of steps, each registered under the version it upgrades from.
 * An upgrade applies, in order, the step of every version from the old version up to (not
 * including) the new one. A version without a step needs none and is passed over.
 *
 * @param <T> the type of the thing upgraded
 */
public class SequentialUpgradeManager<T> implements UpgradeManager<T> {
    private final Map<Integer, UpgradeAction<T>> mActions = new TreeMap<Integer, UpgradeAction<T>>();

    /**
     * Registers the step that upgrades from the given version to the next.
     *
     * @param fromVersion the version the step starts from
     * @param action the step
     */
    protected final void register(final int fromVersion, @Nonnull final UpgradeAction<T> action) {
        Preconditions.checkNotNull(action, "action");
        Preconditions.checkState(!mActions.containsKey(fromVersion),
                "An upgrade from version %s is already registered", fromVersion);
        mActions.put(fromVersion, action);
    }

    @Override
    public void upgrade(@Nonnull final T instance, final int fromVersion, final int toVersion) {
        Preconditions.checkNotNull(instance, "instance");
        Preconditions.checkArgument(fromVersion <= toVersion, "Cannot downgrade from version %s to %s",
                fromVersion, toVersion);
        for (int version = fromVersion; version < toVersion; version++) {
            final UpgradeAction<T> action = mActions.get(version);
            if (action == null) {
                DLog.devf("%s: no upgrade step from version %s", getClass().getSimpleName(), version);
                continue;
            }
            DLog.logf("%s: upgrading from version %s to %s", getClass().getSimpleName(), version, version + 1);
            action.applyUpgrade(instance);
        }
    }
}
