// Stand-in for the device settings service (com.amazon.dcp.settings) of another product, which
// cannot be had. It holds no settings, so every setting reads as its default value.
package com.amazon.dcp.settings;

/**
 * A boolean device setting.
 */
public class SettingBoolean {
    private final SettingsNamespace mNamespace;
    private final String mKey;
    private final boolean mDefaultValue;

    public SettingBoolean(final SettingsNamespace namespace, final String key, final boolean defaultValue) {
        mNamespace = namespace;
        mKey = key;
        mDefaultValue = defaultValue;
    }

    /**
     * @return the default value: the stand-in's settings copy is always empty
     */
    public boolean getValue() {
        return mDefaultValue;
    }

    @Override
    public String toString() {
        return mNamespace + "/" + mKey + "=" + getValue();
    }
}
