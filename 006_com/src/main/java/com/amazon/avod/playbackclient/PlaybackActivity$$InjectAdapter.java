/*
 * Supplies PlaybackActivity instances and fills their injected fields through Dagger's Binding
 * protocol. attach must run first: it asks the Linker for one binding per injected field, plus a
 * members binding for BasePlaybackActivity, and stores them in the fields below. getDependencies
 * reports each of these as a members-injection dependency. get builds the activity with its
 * no-argument constructor and passes it to injectMembers, which assigns this class's fields and
 * then hands the object to the parent's binding.
 */
package com.amazon.avod.playbackclient;

import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.contentrestriction.PinCheckFeature;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.PeekTiltManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Acts as provider and members injector at once. Every Binding field stays null until attach runs,
 * so calling get or injectMembers before that throws NullPointerException.
 */
public final class PlaybackActivity$$InjectAdapter extends Binding<PlaybackActivity> implements Provider<PlaybackActivity>, MembersInjector<PlaybackActivity> {
  private Binding<DialogBuilderFactory> mDialogBuilderFactory;
  private Binding<PinCheckFeature> mPinCheckFeature;
  private Binding<PeekTiltManager> mPeekTiltManager;
  private Binding<OfflineTransitionFeature> mOfflineTransitionFeature;
  private Binding<MarketplaceResourceProvider> mMarketplaceResourceProvider;
  private Binding<ClickListenerFactory> mClickListenerFactory;
  private Binding<DrawableSupplierFactory> mDrawableSupplierFactory;
  private Binding<GetAsinDetailsServiceClient> mGetAsinDetailsServiceClient;
  /**
   * Binding for the fields BasePlaybackActivity declares, so the parent's injections go through
   * its own binding instead of being repeated here.
   */
  private Binding<BasePlaybackActivity> supertype;

  public PlaybackActivity$$InjectAdapter() {
    // Keys the provided type by its class name and its members under a members/ prefix. The false
    // argument marks the binding as not a singleton, so every get call builds a new activity.
    super("com.amazon.avod.playbackclient.PlaybackActivity", "members/com.amazon.avod.playbackclient.PlaybackActivity", false, PlaybackActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mDialogBuilderFactory = (Binding<DialogBuilderFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogBuilderFactory", PlaybackActivity.class, getClass().getClassLoader());
    mPinCheckFeature = (Binding<PinCheckFeature>) linker.requestBinding("com.amazon.avod.contentrestriction.PinCheckFeature", PlaybackActivity.class, getClass().getClassLoader());
    mPeekTiltManager = (Binding<PeekTiltManager>) linker.requestBinding("com.amazon.avod.util.PeekTiltManager", PlaybackActivity.class, getClass().getClassLoader());
    mOfflineTransitionFeature = (Binding<OfflineTransitionFeature>) linker.requestBinding("com.amazon.avod.client.activity.offline.OfflineTransitionFeature", PlaybackActivity.class, getClass().getClassLoader());
    mMarketplaceResourceProvider = (Binding<MarketplaceResourceProvider>) linker.requestBinding("com.amazon.avod.client.resource.MarketplaceResourceProvider", PlaybackActivity.class, getClass().getClassLoader());
    mClickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", PlaybackActivity.class, getClass().getClassLoader());
    mDrawableSupplierFactory = (Binding<DrawableSupplierFactory>) linker.requestBinding("com.amazon.avod.graphics.supplier.DrawableSupplierFactory", PlaybackActivity.class, getClass().getClassLoader());
    mGetAsinDetailsServiceClient = (Binding<GetAsinDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetAsinDetailsServiceClient", PlaybackActivity.class, getClass().getClassLoader());
    // Looked up by the members key, not the provide key, because only the parent's fields are
    // injected. The two extra flags are passed only for this parent lookup.
    supertype = (Binding<BasePlaybackActivity>) linker.requestBinding("members/com.amazon.avod.playbackclient.BasePlaybackActivity", PlaybackActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing is added to getBindings because the constructor takes no injected arguments; all
    // nine bindings are members dependencies.
    injectMembersBindings.add(mDialogBuilderFactory);
    injectMembersBindings.add(mPinCheckFeature);
    injectMembersBindings.add(mPeekTiltManager);
    injectMembersBindings.add(mOfflineTransitionFeature);
    injectMembersBindings.add(mMarketplaceResourceProvider);
    injectMembersBindings.add(mClickListenerFactory);
    injectMembersBindings.add(mDrawableSupplierFactory);
    injectMembersBindings.add(mGetAsinDetailsServiceClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PlaybackActivity get() {
    // A fresh instance on every call, filled exactly the way an existing activity would be by
    // injectMembers.
    PlaybackActivity result = new PlaybackActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PlaybackActivity object) {
    object.mDialogBuilderFactory = mDialogBuilderFactory.get();
    object.mPinCheckFeature = mPinCheckFeature.get();
    object.mPeekTiltManager = mPeekTiltManager.get();
    object.mOfflineTransitionFeature = mOfflineTransitionFeature.get();
    object.mMarketplaceResourceProvider = mMarketplaceResourceProvider.get();
    object.mClickListenerFactory = mClickListenerFactory.get();
    object.mDrawableSupplierFactory = mDrawableSupplierFactory.get();
    object.mGetAsinDetailsServiceClient = mGetAsinDetailsServiceClient.get();
    // Parent fields are filled last, after the eight fields declared on PlaybackActivity.
    supertype.injectMembers(object);
  }
}
