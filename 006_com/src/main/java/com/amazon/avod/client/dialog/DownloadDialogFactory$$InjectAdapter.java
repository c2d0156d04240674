package com.amazon.avod.client.dialog;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DownloadDialogFactory$$InjectAdapter extends Binding<DownloadDialogFactory> implements Provider<DownloadDialogFactory> {
  private Binding<DialogBuilderFactory> dialogBuilderFactory;
  private Binding<Context> context;

  public DownloadDialogFactory$$InjectAdapter() {
    // The false flag marks the binding as not a singleton. The last argument names the class
    // requiring this binding.
    super("com.amazon.avod.client.dialog.DownloadDialogFactory", "members/com.amazon.avod.client.dialog.DownloadDialogFactory", false, DownloadDialogFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names and must match the keys other modules provide.
    // Otherwise linking fails.
    dialogBuilderFactory = (Binding<DialogBuilderFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogBuilderFactory", DownloadDialogFactory.class, getClass().getClassLoader());
    context = (Binding<Context>) linker.requestBinding("android.content.Context", DownloadDialogFactory.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve bindings from a linker.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are constructor bindings. No members are injected.
    getBindings.add(dialogBuilderFactory);
    getBindings.add(context);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract
   * for {@code Provider<DownloadDialogFactory>}.
   */
  @Override
  public DownloadDialogFactory get() {
    // Each get() builds a new DownloadDialogFactory from the current bound values.
    DownloadDialogFactory result = new DownloadDialogFactory(dialogBuilderFactory.get(), context.get());
    return result;
  }

}
