/*
 * Adapter that Dagger uses for the MainActivity_Dagger module: it names MainActivity's members as
 * the only injection target, lists no static injections or includes, marks the module incomplete
 * and a library like its annotation, and creates instances with the no-argument constructor.
 */
package com.amazon.aiv.blast.android.main;

import dagger.internal.ModuleAdapter;

/**
 * A manager of modules and provides a mechanism to access the binding methods defined in {@link MainActivity_Dagger
 * MainActivity_Dagger} module.
 */
public final class MainActivity_Dagger$$ModuleAdapter extends ModuleAdapter<MainActivity_Dagger> {
  private static final String[] INJECTS = { "members/com.amazon.aiv.blast.android.main.MainActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = {};
  private static final Class<?>[] INCLUDES = {};

  public MainActivity_Dagger$$ModuleAdapter() {
    super(MainActivity_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public MainActivity_Dagger newModule() {
    return new MainActivity_Dagger();
  }
}
