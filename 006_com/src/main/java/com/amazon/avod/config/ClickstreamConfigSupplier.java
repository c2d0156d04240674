package com.amazon.avod.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.util.ClickstreamConfigJSON;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Supplies ClickstreamConfig based on what the server instructs us to do in terms of batching/
 * sending behavior.
 */
@ThreadSafe
public class ClickstreamConfigSupplier extends ConfigBase {
    private static final ClickstreamConfigSupplier INSTANCE = new ClickstreamConfigSupplier();

    /**
     * The server string that mConfig was last built from. It starts as null, which equals the null
     * default, so the default config is kept until the server sends a value.
     */
    private String mLastServerValue;
    private final ConfigurationValue<String> mConfigValue =
                newStringConfigValue("ClickstreamConfig", null, ConfigType.SERVER);

    /**
     * The default config, returned until a non-null server value arrives.
     */
    private ClickstreamConfig mConfig = new ClickstreamConfigJSON();

    /**
     * Returns a singleton instance of the supplier.
     *
     * @return the {@link ClickstreamConfigSupplier} instance.
     */
    public static final ClickstreamConfigSupplier getInstance() {
        return INSTANCE;
    }

    private ClickstreamConfigSupplier() {
        super("com.amazon.avod.config.annotate.PrefsEditorForClickstreamConfig");
    }

    /**
     * Returns the current ClickstreamConfig.
     *
     * @return the config instance.
     */
    @Nonnull
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "IS2_INCONSISTENT_SYNC", justification = "SYnc on setting the two values")
    public ClickstreamConfig get() {
        final String newServerValue = mConfigValue.getValue();
        // Rebuild the config only when the server value has changed
        if (!Objects.equal(newServerValue, mLastServerValue)) {
            // Both fields are written together under the lock, so the config always matches the
            // string it was built from.
            synchronized (this) {
                mConfig = new ClickstreamConfigJSON(newServerValue);
                mLastServerValue = newServerValue;
            }
        }
        return mConfig;
    }
}
