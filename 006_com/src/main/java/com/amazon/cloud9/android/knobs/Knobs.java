package com.amazon.cloud9.android.knobs;

import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * This class helps your code read the value of system properties.
 *
 * By default, it simply defers to SystemProperties.get().
 *
 * However, if you use a KnobsInstrumentation instead of the default
 * Instrumentation, and provide the KnobsInstrumentation with whatever you
 * are reading from SystemProperties, then it will provide those values instead.
 *
 * If the following command is executed before running your instrumentation:
 *   adb shell setprop debug.foo.bar HELLO
 * Then
 *   Knobs.get("debug.foo.bar")
 * will return HELLO unless you've initialized Knobs using an arguments Bundle
 * that contains:
 * argBundle.putString("debug.foo.bar", "WORLD");
 *
 * This Class is NOT thread-safe; assuming that you initialize it only once from
 * an Instrumentation handler, however this should not cause weird behavior.
 */
public class Knobs {

  private static final String LOG_TAG = "AmazonCloud9.Knobs";

  /**
   * Shared by the whole process and not synchronized. Entries are only added or replaced, never
   * removed, so a later initialize call keeps keys from earlier ones.
   */
  private static final Map<String, String> overrides = new HashMap<String, String>();

  /// Retrieve a String value from the SystemProperties store
  /// or the inserted overrides.
  /// @arg name The name of the property to retrieve
  /// @return the value of the system property, or null if not set or empty
  @CheckForNull public static String get(String name) {
    // Passing "" as the default makes an unset property, an empty property and an empty override
    // all come back as null.
    @CheckForNull String ret = emptyToNull(get(name, ""));
    return ret;
  }

  /// Retrieve a String value from the SystemProperties store
  /// or the inserted overrides.
  /// @arg name The name of the property to retrieve
  /// @arg defaultValue The value to return if neither are set
  /// @return the value of the system property, or defaultValue if not set
  public static String get(String name, String defaultValue) {
    // An override takes precedence over any system property. A null override entry falls through
    // to SystemProperties.
    return firstNonNull(overrides.get(name), SystemProperties.get(name, defaultValue));
  }

  /// Retrieve a boolean value from the SystemProperties store
  /// or the inserted overrides.
  /// @arg name The name of the property to retrieve
  /// @arg defaultValue The value to use if neither are set
  /// @return true if the value is "true" (ignoring case), otherwise false
  public static boolean get(String name, boolean defaultValue) {
    // Any value other than "true" (in any case) gives false, so "1" or "yes" reads as false even
    // when defaultValue is true.
    return Boolean.parseBoolean(get(name, Boolean.toString(defaultValue)));
  }

  /// Retrieve an int value from the SystemProperties store
  /// or the inserted overrides.
  /// @arg name The name of the property to retrieve
  /// @arg defaultValue The value to return if neither are set
  /// @return the value of the system property, or defaultValue if not set
  public static int get(String name, int defaultValue) {
    // A value that is not a decimal integer, such as "0x10", throws NumberFormatException instead
    // of returning defaultValue.
    return Integer.parseInt(get(name, Integer.toString(defaultValue)));
  }

  /// Set the overrides using a bundle. Every key in the bundle will be
  /// interpreted as the name to look for, and the string value of the argument
  /// specified at that key will be returned from get().
  /// @arg arguments Instrumentation.Bundle containing the overrides
  public static void initialize(Bundle arguments) {
    for (String key : arguments.keySet()) {
      // getString gives null for values that are not Strings, so such keys fall back to
      // SystemProperties in get().
      overrides.put(key, arguments.getString(key));
    }
    for (String key : arguments.keySet()) {
      Log.i(LOG_TAG, "set " + key + " to " + arguments.getString(key));
    }
  }

  private static <E> E firstNonNull(@CheckForNull E first, E second) {
    if (first != null) {
      return first;
    } else {
      return second;
    }
  }

  @CheckForNull
  private static String emptyToNull(@CheckForNull String string) {
    if (string == null || string.isEmpty()) {
      return null;
    }
    return string;
  }

  private Knobs() {}
}
