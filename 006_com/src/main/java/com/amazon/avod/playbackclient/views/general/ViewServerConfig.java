package com.amazon.avod.playbackclient.views.general;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Server settings that hide or disable some views of the player: each setting is a comma separated
 * list of {@link ConfigurableView} names.
 */
public class ViewServerConfig extends ServerConfigBase {
    /**
     * The views the server can hide or disable.
     */
    public enum ConfigurableView {
        /**
         * The "learn more" button of ads.
         */
        LEARN_MORE
    }

    private final ConfigurationValue<Set<String>> mUnavailableViews =
            newStringSetConfigValue("playback_unavailableViews", "", ",");
    private final ConfigurationValue<Set<String>> mDisabledViews =
            newStringSetConfigValue("playback_disabledViews", "", ",");

    private static final class SingletonHolder {
        private static final ViewServerConfig INSTANCE = new ViewServerConfig();
    }

    public static ViewServerConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ViewServerConfig() {
        super();
    }

    /**
     * @return false if the server hides the view.
     */
    public boolean isServerConfiguredToBeAvailable(@Nonnull final ConfigurableView view) {
        Preconditions.checkNotNull(view, "view");
        return !mUnavailableViews.getValue().contains(view.name());
    }

    /**
     * @return true if the server disables the view.
     */
    public boolean isServerConfiguredToBeDisabled(@Nonnull final ConfigurableView view) {
        Preconditions.checkNotNull(view, "view");
        return mDisabledViews.getValue().contains(view.name());
    }
}
