/*
 * Creates and fills YVLGridActivity instances for the Dagger object graph. The constructor
 * registers the provide key and the members key. attach asks the Linker for one binding per
 * injected field, plus the members binding of BaseGridWithOverlayActivity. getDependencies reports
 * all six bindings as members-injection dependencies. attach must run before get or injectMembers,
 * because both read the binding fields that attach sets.
 */
package com.amazon.avod.client.activity;

import com.amazon.avod.client.activity.feature.DeleteExpiredContent;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadLoader;
import com.amazon.avod.util.YVLDataManager;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that injects the members of {@link YVLGridActivity}.
 */
public final class YVLGridActivity$$InjectAdapter extends Binding<YVLGridActivity> implements Provider<YVLGridActivity>, MembersInjector<YVLGridActivity> {
  private Binding<YVLDataManager> mYvlDataManager;
  private Binding<AccountManager> mAccountManager;
  private Binding<DeleteExpiredContent> mDeleteExpiredContentFeature;
  private Binding<DownloadLoader> mDownloadLoader;
  private Binding<YVLSyncServiceManager> mYVLSyncServiceManager;
  /**
   * Members binding of the superclass, so fields declared in BaseGridWithOverlayActivity are
   * injected as well.
   */
  private Binding<BaseGridWithOverlayActivity> supertype;

  public YVLGridActivity$$InjectAdapter() {
    // The false flag marks the binding as non-singleton, so each get call builds a new activity.
    super("com.amazon.avod.client.activity.YVLGridActivity", "members/com.amazon.avod.client.activity.YVLGridActivity", false, YVLGridActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mYvlDataManager = (Binding<YVLDataManager>) linker.requestBinding("com.amazon.avod.util.YVLDataManager", YVLGridActivity.class, getClass().getClassLoader());
    mAccountManager = (Binding<AccountManager>) linker.requestBinding("com.amazon.avod.identity.AccountManager", YVLGridActivity.class, getClass().getClassLoader());
    mDeleteExpiredContentFeature = (Binding<DeleteExpiredContent>) linker.requestBinding("com.amazon.avod.client.activity.feature.DeleteExpiredContent", YVLGridActivity.class, getClass().getClassLoader());
    mDownloadLoader = (Binding<DownloadLoader>) linker.requestBinding("com.amazon.avod.media.download.DownloadLoader", YVLGridActivity.class, getClass().getClassLoader());
    mYVLSyncServiceManager = (Binding<YVLSyncServiceManager>) linker.requestBinding("com.amazon.avod.util.yvl.YVLSyncServiceManager", YVLGridActivity.class, getClass().getClassLoader());
    // The extra flags request only the superclass's members binding; a superclass with no
    // injectable fields of its own does not fail linking.
    supertype = (Binding<BaseGridWithOverlayActivity>) linker.requestBinding("members/com.amazon.avod.client.activity.BaseGridWithOverlayActivity", YVLGridActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mYvlDataManager);
    injectMembersBindings.add(mAccountManager);
    injectMembersBindings.add(mDeleteExpiredContentFeature);
    injectMembersBindings.add(mDownloadLoader);
    injectMembersBindings.add(mYVLSyncServiceManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public YVLGridActivity get() {
    // Uses the no-argument constructor and then injects fields; nothing is injected through the
    // constructor.
    YVLGridActivity result = new YVLGridActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(YVLGridActivity object) {
    object.mYvlDataManager = mYvlDataManager.get();
    object.mAccountManager = mAccountManager.get();
    object.mDeleteExpiredContentFeature = mDeleteExpiredContentFeature.get();
    object.mDownloadLoader = mDownloadLoader.get();
    object.mYVLSyncServiceManager = mYVLSyncServiceManager.get();
    // The superclass fields are filled after this class's own five fields.
    supertype.injectMembers(object);
  }

}
