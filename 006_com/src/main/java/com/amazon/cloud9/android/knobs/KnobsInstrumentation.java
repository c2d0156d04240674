/*
 * Copies each instrumentation argument into the Knobs overrides on creation, so those values take
 * precedence over system properties.
 */
package com.amazon.cloud9.android.knobs;

import android.app.Instrumentation;
import android.os.Bundle;

public class KnobsInstrumentation extends Instrumentation {
  @Override
  public void onCreate(Bundle arguments) {
    Knobs.initialize(arguments);
  }
}
