/*
 * Builds SoftwarePlayReadyDrmFramework instances for the Dagger object graph by constructor
 * injection. attach looks up the bindings for Context, FileSystem and
 * PlaybackNativeLibrariesLoader through the Linker and stores them in the three fields.
 * getDependencies reports those same bindings so the graph can check and link them. get asks each
 * stored binding for an instance and passes the three to the constructor. attach must run first,
 * because the fields stay null until it does.
 */
package com.amazon.avod.drm;

import android.content.Context;

import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.platform.FileSystem;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code SoftwarePlayReadyDrmFramework}.
 *
 * @see SoftwarePlayReadyDrmFramework
 */
public final class SoftwarePlayReadyDrmFramework$$InjectAdapter
    extends Binding<SoftwarePlayReadyDrmFramework>
    implements Provider<SoftwarePlayReadyDrmFramework> {
  private Binding<Context> context;
  private Binding<FileSystem> fileSystem;
  private Binding<PlaybackNativeLibrariesLoader> nativeLibrariesLoader;

  /**
   * Creates a new binding for {@code SoftwarePlayReadyDrmFramework}.
   */
  public SoftwarePlayReadyDrmFramework$$InjectAdapter() {
    // The first key is used for constructor injection and the second for members injection. false
    // marks the binding as not a singleton, so each get call builds a new framework.
    super("com.amazon.avod.drm.SoftwarePlayReadyDrmFramework", "members/com.amazon.avod.drm.SoftwarePlayReadyDrmFramework", false, SoftwarePlayReadyDrmFramework.class);
  }

  /**
   * Links this binding with the bindings that it requires.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(final Linker linker) {
    // Each dependency is requested by its fully qualified class name as the key. The framework
    // class is passed so a failed lookup can name the type that needed it, and this adapter's
    // class loader is used to find the dependency's own adapter.
    this.context = (Binding<Context>) linker.requestBinding("android.content.Context", SoftwarePlayReadyDrmFramework.class, getClass().getClassLoader());
    this.fileSystem = (Binding<FileSystem>) linker.requestBinding("com.amazon.avod.media.framework.platform.FileSystem", SoftwarePlayReadyDrmFramework.class, getClass().getClassLoader());
    this.nativeLibrariesLoader = (Binding<PlaybackNativeLibrariesLoader>) linker.requestBinding("com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader", SoftwarePlayReadyDrmFramework.class, getClass().getClassLoader());
  }

  /**
   * Collects the transitive dependencies for this binding.
   */
  @Override
  public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
    getBindings.add(this.context);
    getBindings.add(this.fileSystem);
    getBindings.add(this.nativeLibrariesLoader);
  }

  /**
   * Creates a new instance for this binding.
   */
  @Override
  public SoftwarePlayReadyDrmFramework get() {
    // Arguments are passed in the constructor's parameter order: context, file system, native
    // libraries loader.
    final SoftwarePlayReadyDrmFramework result = new SoftwarePlayReadyDrmFramework(this.context.get(), this.fileSystem.get(), this.nativeLibrariesLoader.get());
    return result;
  }
}
