package com.amazon.avod.client.views.hero;

import android.content.Context;

import com.amazon.avod.client.clicklistener.LinkActionResolver;
import com.amazon.avod.nitro.NitroController;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code AsinBasedHeroTileCreator}
 */
public final class AsinBasedHeroTileCreator$$InjectAdapter extends Binding<AsinBasedHeroTileCreator> implements Provider<AsinBasedHeroTileCreator> {
  private Binding<LinkActionResolver> linkActionResolver;
  private Binding<Context> context;
  private Binding<NitroController> nitroController;

  public AsinBasedHeroTileCreator$$InjectAdapter() {
    // The keys are the fully qualified class name. get() builds a new creator on every call.
    super("com.amazon.avod.client.views.hero.AsinBasedHeroTileCreator", "members/com.amazon.avod.client.views.hero.AsinBasedHeroTileCreator", false, AsinBasedHeroTileCreator.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key strings must match the keys the graph binds for these types, or linking fails.
    linkActionResolver = (Binding<LinkActionResolver>) linker.requestBinding("com.amazon.avod.client.clicklistener.LinkActionResolver", AsinBasedHeroTileCreator.class, getClass().getClassLoader());
    context = (Binding<Context>) linker.requestBinding("android.content.Context", AsinBasedHeroTileCreator.class, getClass().getClassLoader());
    nitroController = (Binding<NitroController>) linker.requestBinding("com.amazon.avod.nitro.NitroController", AsinBasedHeroTileCreator.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Reporting all three bindings lets the graph check them for cycles and missing providers.
    getBindings.add(linkActionResolver);
    getBindings.add(context);
    getBindings.add(nitroController);
  }

  /**
   * Returns a new instance of {@code AsinBasedHeroTileCreator} built from
   * its bound constructor dependencies.
   */
  @Override
  public AsinBasedHeroTileCreator get() {
    // Arguments follow the @Inject constructor's order: resolver, context, controller. Changing
    // that constructor needs this call changed too.
    AsinBasedHeroTileCreator result = new AsinBasedHeroTileCreator(linkActionResolver.get(), context.get(), nitroController.get());
    return result;
  }

}
