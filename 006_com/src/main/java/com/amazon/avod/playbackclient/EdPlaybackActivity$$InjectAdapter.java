/*
 * Dagger binding that injects EdPlaybackActivity. attach resolves the item cache binding and the
 * PlaybackActivity members binding from the linker, getDependencies reports both as
 * member-injection dependencies, and injectMembers fills the subclass field before delegating to
 * the superclass injector. attach must run before get or injectMembers, since both bindings start
 * null.
 */
package com.amazon.avod.playbackclient;

import com.amazon.avod.core.ItemCache;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for android.app.Activity subclasses.
 *
 * On Android, Activities must be constructed by the framework. We let the
 * framework do so, and then we inject its members.
 */
public final class EdPlaybackActivity$$InjectAdapter extends Binding<EdPlaybackActivity> implements Provider<EdPlaybackActivity>, MembersInjector<EdPlaybackActivity> {
  private Binding<ItemCache> mItemCache;
  private Binding<PlaybackActivity> supertype;

  public EdPlaybackActivity$$InjectAdapter() {
    // Registers the binding under both the plain provide key and the members-injection key for the
    // activity class.
    super("com.amazon.avod.playbackclient.EdPlaybackActivity", "members/com.amazon.avod.playbackclient.EdPlaybackActivity", false, EdPlaybackActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mItemCache = (Binding<ItemCache>) linker.requestBinding("com.amazon.avod.core.ItemCache", EdPlaybackActivity.class, getClass().getClassLoader());
    // The members/ key requests the superclass's field injector rather than a provider of
    // PlaybackActivity instances.
    supertype = (Binding<PlaybackActivity>) linker.requestBinding("members/com.amazon.avod.playbackclient.PlaybackActivity", EdPlaybackActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mItemCache);
    injectMembersBindings.add(supertype);
  }

  @Override
  public EdPlaybackActivity get() {
    // Unlike a framework-created activity, this path builds the instance itself and then runs the
    // same member injection.
    EdPlaybackActivity result = new EdPlaybackActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(EdPlaybackActivity object) {
    // The subclass's own field is set first, then the superclass injector fills the inherited
    // fields.
    object.mItemCache = mItemCache.get();
    supertype.injectMembers(object);
  }

}
