/*
 * Supplies WatchlistGridActivity to a Dagger object graph. attach looks up bindings for the three
 * injected fields and for the superclass members. getDependencies reports all four as
 * member-injection dependencies, and get or injectMembers then use them to fill an instance.
 * attach has to run before get or injectMembers, because the binding fields stay null until it
 * does.
 */
package com.amazon.avod.client.activity;

import com.amazon.avod.client.activity.feature.DeleteExpiredContent;
import com.amazon.avod.client.clicklistener.LinkActionResolver;
import com.amazon.avod.util.WatchlistDataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * The four Binding fields are set only in attach and are read in injectMembers.
 */
public final class WatchlistGridActivity$$InjectAdapter extends Binding<WatchlistGridActivity> implements Provider<WatchlistGridActivity>, MembersInjector<WatchlistGridActivity> {
  private Binding<WatchlistDataManager> mWatchlistDataManager;
  private Binding<LinkActionResolver> mLinkActionResolver;
  private Binding<DeleteExpiredContent> mDeleteExpiredContentFeature;
  private Binding<BaseGridWithOverlayActivity> supertype;

  public WatchlistGridActivity$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get call builds a new activity.
    super("com.amazon.avod.client.activity.WatchlistGridActivity", "members/com.amazon.avod.client.activity.WatchlistGridActivity", false, WatchlistGridActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mWatchlistDataManager = (Binding<WatchlistDataManager>) linker.requestBinding("com.amazon.avod.util.WatchlistDataManager", WatchlistGridActivity.class, getClass().getClassLoader());
    mLinkActionResolver = (Binding<LinkActionResolver>) linker.requestBinding("com.amazon.avod.client.clicklistener.LinkActionResolver", WatchlistGridActivity.class, getClass().getClassLoader());
    mDeleteExpiredContentFeature = (Binding<DeleteExpiredContent>) linker.requestBinding("com.amazon.avod.client.activity.feature.DeleteExpiredContent", WatchlistGridActivity.class, getClass().getClassLoader());
    // Requests the members-only key of the superclass, so that the superclass's own injected
    // fields can be filled on the same object.
    supertype = (Binding<BaseGridWithOverlayActivity>) linker.requestBinding("members/com.amazon.avod.client.activity.BaseGridWithOverlayActivity", WatchlistGridActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mWatchlistDataManager);
    injectMembersBindings.add(mLinkActionResolver);
    injectMembersBindings.add(mDeleteExpiredContentFeature);
    injectMembersBindings.add(supertype);
  }

  @Override
  public WatchlistGridActivity get() {
    WatchlistGridActivity result = new WatchlistGridActivity();
    // get builds the activity with its no-argument constructor and fills its fields before
    // returning it.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(WatchlistGridActivity object) {
    object.mWatchlistDataManager = mWatchlistDataManager.get();
    object.mLinkActionResolver = mLinkActionResolver.get();
    object.mDeleteExpiredContentFeature = mDeleteExpiredContentFeature.get();
    // The superclass fields are injected last, after this class's three fields have been set from
    // their bindings.
    supertype.injectMembers(object);
  }

}
