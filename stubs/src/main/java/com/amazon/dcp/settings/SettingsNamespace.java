// Stand-in for the device settings service (com.amazon.dcp.settings) of another product, which
// cannot be had. It holds no settings, so every setting reads as its default value.
package com.amazon.dcp.settings;

/**
 * Where a setting lives.
 */
public enum SettingsNamespace {
    DeviceGlobal
}
