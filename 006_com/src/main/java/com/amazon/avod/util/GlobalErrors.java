/*
 * Holds one public static error code string, usable without creating an instance.
 */
package com.amazon.avod.util;

public class GlobalErrors {
    public static final String INVALID_GEO_IP = "CDP.Authorization.InvalidGeoIP";
}
