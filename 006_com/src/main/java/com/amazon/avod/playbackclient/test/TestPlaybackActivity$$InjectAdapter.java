/*
 * Supplies field injection for TestPlaybackActivity through the Dagger binding API. attach looks
 * up one binding for each injected dependency by its key, plus a members binding for
 * BasicTestPlaybackActivity. getDependencies then reports all of them as members-injection
 * dependencies. get builds the activity with its no-argument constructor and calls injectMembers.
 * That method fills each field from its binding and then lets the supertype binding fill the
 * parent's fields. attach must run before get or injectMembers; until then every binding field is
 * null, and dereferencing it throws.
 */
package com.amazon.avod.playbackclient.test;

import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheUtils;
import com.amazon.avod.util.DiskUtils;
import com.amazon.avod.util.PeekTiltManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * THIS CODE WAS AUTOMATICALLY GENERATED. DO NOT MODIFY.
 *
 * This provides static dependency injection for types annotated with @Inject.
 */
public final class TestPlaybackActivity$$InjectAdapter extends Binding<TestPlaybackActivity> implements Provider<TestPlaybackActivity>, MembersInjector<TestPlaybackActivity> {
  /**
   * Each Binding field mirrors the activity field with the same name and is filled by attach.
   */
  private Binding<DiskUtils> mDiskUtils;
  private Binding<ItemFactory> mItemFactory;
  private Binding<ClientDownloadManager> mClientDownloadManager;
  private Binding<WhisperCacheUtils> mWhisperCacheUtils;
  private Binding<ClickListenerFactory> mClickListenerFactory;
  private Binding<DrawableSupplierFactory> mDrawableSupplierFactory;
  /**
   * Both this and mPeekTiltManager request the key of PeekTiltManager, so the two activity fields
   * get whatever that one binding supplies.
   */
  private Binding<PeekTiltManager> mTiltPeekManager;
  private Binding<OfflineTransitionFeature> mOfflineTransitionFeature;
  private Binding<MarketplaceResourceProvider> mMarketplaceResourceProvider;
  private Binding<NetworkConnectionManager> mNetworkConnectionManager;
  private Binding<DownloadService> mDownloadService;
  private Binding<DialogBuilderFactory> mDialogBuilderFactory;
  private Binding<PeekTiltManager> mPeekTiltManager;
  /**
   * The supertype binding covers the fields that BasicTestPlaybackActivity declares, so injection
   * reaches the whole class chain.
   */
  private Binding<BasicTestPlaybackActivity> supertype;

  /**
   * The first key is used for provision and the second, prefixed with "members/", for members
   * injection. The last argument records the activity class as the one requiring the binding.
   */
  public TestPlaybackActivity$$InjectAdapter() {
    super("com.amazon.avod.playbackclient.test.TestPlaybackActivity", "members/com.amazon.avod.playbackclient.test.TestPlaybackActivity", false, TestPlaybackActivity.class);
  }

  /**
   * Each dependency is looked up by its fully qualified type name and recorded as required by
   * TestPlaybackActivity, using this adapter's class loader.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mDiskUtils = (Binding<DiskUtils>) linker.requestBinding("com.amazon.avod.util.DiskUtils", TestPlaybackActivity.class, getClass().getClassLoader());
    mItemFactory = (Binding<ItemFactory>) linker.requestBinding("com.amazon.avod.core.ItemFactory", TestPlaybackActivity.class, getClass().getClassLoader());
    mClientDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", TestPlaybackActivity.class, getClass().getClassLoader());
    mWhisperCacheUtils = (Binding<WhisperCacheUtils>) linker.requestBinding("com.amazon.avod.playbackclient.whispercache.WhisperCacheUtils", TestPlaybackActivity.class, getClass().getClassLoader());
    mClickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", TestPlaybackActivity.class, getClass().getClassLoader());
    mDrawableSupplierFactory = (Binding<DrawableSupplierFactory>) linker.requestBinding("com.amazon.avod.graphics.supplier.DrawableSupplierFactory", TestPlaybackActivity.class, getClass().getClassLoader());
    mTiltPeekManager = (Binding<PeekTiltManager>) linker.requestBinding("com.amazon.avod.util.PeekTiltManager", TestPlaybackActivity.class, getClass().getClassLoader());
    mOfflineTransitionFeature = (Binding<OfflineTransitionFeature>) linker.requestBinding("com.amazon.avod.client.activity.offline.OfflineTransitionFeature", TestPlaybackActivity.class, getClass().getClassLoader());
    mMarketplaceResourceProvider = (Binding<MarketplaceResourceProvider>) linker.requestBinding("com.amazon.avod.client.resource.MarketplaceResourceProvider", TestPlaybackActivity.class, getClass().getClassLoader());
    mNetworkConnectionManager = (Binding<NetworkConnectionManager>) linker.requestBinding("com.amazon.avod.connectivity.NetworkConnectionManager", TestPlaybackActivity.class, getClass().getClassLoader());
    mDownloadService = (Binding<DownloadService>) linker.requestBinding("com.amazon.avod.media.downloadservice.DownloadService", TestPlaybackActivity.class, getClass().getClassLoader());
    mDialogBuilderFactory = (Binding<DialogBuilderFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogBuilderFactory", TestPlaybackActivity.class, getClass().getClassLoader());
    mPeekTiltManager = (Binding<PeekTiltManager>) linker.requestBinding("com.amazon.avod.util.PeekTiltManager", TestPlaybackActivity.class, getClass().getClassLoader());
    // The supertype uses a members key and two extra flags, unlike the plain keys above.
    supertype = (Binding<BasicTestPlaybackActivity>) linker.requestBinding("members/com.amazon.avod.playbackclient.test.BasicTestPlaybackActivity", TestPlaybackActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Nothing goes into getBindings because construction takes no injected arguments. All fourteen
   * bindings, including the supertype, are members-injection dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDiskUtils);
    injectMembersBindings.add(mItemFactory);
    injectMembersBindings.add(mClientDownloadManager);
    injectMembersBindings.add(mWhisperCacheUtils);
    injectMembersBindings.add(mClickListenerFactory);
    injectMembersBindings.add(mDrawableSupplierFactory);
    injectMembersBindings.add(mTiltPeekManager);
    injectMembersBindings.add(mOfflineTransitionFeature);
    injectMembersBindings.add(mMarketplaceResourceProvider);
    injectMembersBindings.add(mNetworkConnectionManager);
    injectMembersBindings.add(mDownloadService);
    injectMembersBindings.add(mDialogBuilderFactory);
    injectMembersBindings.add(mPeekTiltManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TestPlaybackActivity get() {
    // Plain construction does no injection, so the result is only usable after injectMembers
    // returns.
    TestPlaybackActivity result = new TestPlaybackActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns this class's fields first and then delegates to the supertype binding. Fields of
   * BasicTestPlaybackActivity are therefore filled after those of TestPlaybackActivity.
   */
  @Override
  public void injectMembers(TestPlaybackActivity object) {
    object.mDiskUtils = mDiskUtils.get();
    object.mItemFactory = mItemFactory.get();
    object.mClientDownloadManager = mClientDownloadManager.get();
    object.mWhisperCacheUtils = mWhisperCacheUtils.get();
    object.mClickListenerFactory = mClickListenerFactory.get();
    object.mDrawableSupplierFactory = mDrawableSupplierFactory.get();
    object.mTiltPeekManager = mTiltPeekManager.get();
    object.mOfflineTransitionFeature = mOfflineTransitionFeature.get();
    object.mMarketplaceResourceProvider = mMarketplaceResourceProvider.get();
    object.mNetworkConnectionManager = mNetworkConnectionManager.get();
    object.mDownloadService = mDownloadService.get();
    object.mDialogBuilderFactory = mDialogBuilderFactory.get();
    object.mPeekTiltManager = mPeekTiltManager.get();
    supertype.injectMembers(object);
  }

}
