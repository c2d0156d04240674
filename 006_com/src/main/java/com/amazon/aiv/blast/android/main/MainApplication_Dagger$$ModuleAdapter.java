/*
 * Adapts the MainApplication_Dagger module for Dagger's runtime graph. It declares that the module
 * injects the members of MainApplication and has no static injections or included modules. It also
 * builds a fresh module instance whenever one is requested.
 */
package com.amazon.aiv.blast.android.main;

import dagger.internal.ModuleAdapter;

/**
 * A manager of modules and plugger of holes.
 * 
 */

public final class MainApplication_Dagger$$ModuleAdapter extends ModuleAdapter<MainApplication_Dagger> {
  private static final String[] INJECTS = { "members/com.amazon.aiv.blast.android.main.MainApplication" };
  private static final Class<?>[] STATIC_INJECTIONS = {};
  private static final Class<?>[] INCLUDES = {};

  public MainApplication_Dagger$$ModuleAdapter() {
    // The flags mark the module as non-overriding, incomplete (unresolved bindings are allowed)
    // and a library (unused bindings are not reported).
    super(MainApplication_Dagger.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, true /*library*/);
  }

  @Override public MainApplication_Dagger newModule() {
    return new MainApplication_Dagger();
  }
}
