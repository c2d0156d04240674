package com.amazon.avod.media.playback.android;

import com.amazon.avod.media.diagnostics.BaseDiagnosticsController;
import com.amazon.avod.media.framework.MediaSystemSharedContext;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * ClassLoader InjectAdapter for:
 * {@link AndroidVideoPlayerDiagnosticsController#AndroidVideoPlayerDiagnosticsController(com.amazon.avod.media.framework.MediaSystemSharedContext)}
 */
public final class AndroidVideoPlayerDiagnosticsController$$InjectAdapter extends Binding<AndroidVideoPlayerDiagnosticsController> implements Provider<AndroidVideoPlayerDiagnosticsController>, MembersInjector<AndroidVideoPlayerDiagnosticsController> {
  /**
   * Both bindings stay null until attach runs.
   */
  private Binding<MediaSystemSharedContext> sharedContext;
  private Binding<BaseDiagnosticsController> supertype;

  public AndroidVideoPlayerDiagnosticsController$$InjectAdapter() {
    // Keys the binding by the class name and the "members/" name. It is not a singleton, so each
    // get call creates a separate controller and text view.
    super("com.amazon.avod.media.playback.android.AndroidVideoPlayerDiagnosticsController", "members/com.amazon.avod.media.playback.android.AndroidVideoPlayerDiagnosticsController", false, AndroidVideoPlayerDiagnosticsController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    sharedContext = (Binding<MediaSystemSharedContext>) linker.requestBinding("com.amazon.avod.media.framework.MediaSystemSharedContext", AndroidVideoPlayerDiagnosticsController.class, getClass().getClassLoader());
    // Requested as a library binding without required injections, so the base controller links
    // even if it declares no injected fields.
    supertype = (Binding<BaseDiagnosticsController>) linker.requestBinding("members/com.amazon.avod.media.diagnostics.BaseDiagnosticsController", AndroidVideoPlayerDiagnosticsController.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reports the shared context as a construction dependency and the base class as a
    // member-injection dependency, which is used for cycle detection.
    getBindings.add(sharedContext);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override
  public AndroidVideoPlayerDiagnosticsController get() {
    // Built through the MediaSystemSharedContext constructor; injected base-class fields are set
    // only after construction.
    AndroidVideoPlayerDiagnosticsController result = new AndroidVideoPlayerDiagnosticsController(sharedContext.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * recursively injecting all of its superclasses and interfaces.
   */
  @Override
  public void injectMembers(AndroidVideoPlayerDiagnosticsController object) {
    supertype.injectMembers(object);
  }
}
