package com.amazon.avod.rightpanel;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

public class RightPanelConfig extends ConfigBase {

    public static final String NAMESPACE = "RightPanelConfig";

    public enum RightPanelState {
        NONE,
        GCL,
        CONTEXTUAL,
    }

    public static RightPanelConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Server-driven choice of panel type; CONTEXTUAL when no server value applies.
     */
    private final ConfigurationValue<RightPanelState> mRightPannelState =
            newEnumConfigValue("rightPanelState", RightPanelState.CONTEXTUAL, ConfigType.SERVER);

    /**
     * Defaults to prefetching when the ATF loads.
     */
    private final ConfigurationValue<Boolean> mShouldPrefetchRightPanel =
            newBooleanConfigValue("shouldPrefetchRightPanel", true, ConfigType.SERVER);


    private RightPanelConfig() {
        super(NAMESPACE);
    }

    public RightPanelState getRightPanelState() {
        return mRightPannelState.getValue();
    }

    /**
     * Determines if we prefetch the right panel or wait to load it until the right panel is opened.
     * @return true if we prefetch on ATF
     */
    public boolean shouldPrefetchRightPanel() {
        return mShouldPrefetchRightPanel.getValue();
    }

    /**
     * Holder class defers creating the instance until first getInstance call; JVM class
     * initialization makes this thread-safe.
     */
    private static final class SingletonHolder {
        public static final RightPanelConfig INSTANCE = new RightPanelConfig();
    }
}
