// Stand-in for the device utilities SDK (com.amazon.device.utils), which cannot be had.
package com.amazon.device.utils;

/**
 * Supplies an OAuth access token to device services.
 */
public interface OAuthHelper {
    String getAccessToken();
}
