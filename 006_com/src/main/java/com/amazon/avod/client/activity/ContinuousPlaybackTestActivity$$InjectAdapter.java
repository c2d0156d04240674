/*
 * Dagger binding that builds a ContinuousPlaybackTestActivity and fills its two injected fields.
 * attach must run first, because get and injectMembers read the bindings it resolves, and those
 * fields are null until then. get creates a new activity on every call and then hands it to
 * injectMembers. injectMembers sets this class's own fields first and then passes the object to
 * the BaseClientActivity members binding.
 */
package com.amazon.avod.client.activity;

import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.YVLDataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ContinuousPlaybackTestActivity$$InjectAdapter extends Binding<ContinuousPlaybackTestActivity> implements Provider<ContinuousPlaybackTestActivity>, MembersInjector<ContinuousPlaybackTestActivity> {
  private Binding<YVLDataManager> mYVLDataManager;
  private Binding<GetAsinDetailsServiceClient> mGetAsinDetailsServiceClient;
  private Binding<BaseClientActivity> supertype;

  public ContinuousPlaybackTestActivity$$InjectAdapter() {
    // The first key is used for providing instances and the second for member injection; false is
    // the singleton flag, which matches get() building a new activity each time.
    super("com.amazon.avod.client.activity.ContinuousPlaybackTestActivity", "members/com.amazon.avod.client.activity.ContinuousPlaybackTestActivity", false, ContinuousPlaybackTestActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mYVLDataManager = (Binding<YVLDataManager>) linker.requestBinding("com.amazon.avod.util.YVLDataManager", ContinuousPlaybackTestActivity.class, getClass().getClassLoader());
    mGetAsinDetailsServiceClient = (Binding<GetAsinDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetAsinDetailsServiceClient", ContinuousPlaybackTestActivity.class, getClass().getClassLoader());
    // This is looked up by the members/ key, so it only injects BaseClientActivity's fields into
    // an existing object and never constructs one.
    supertype = (Binding<BaseClientActivity>) linker.requestBinding("members/com.amazon.avod.client.activity.BaseClientActivity", ContinuousPlaybackTestActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings go into the members set and none into the get set, because the activity
    // is created with a no-argument constructor.
    injectMembersBindings.add(mYVLDataManager);
    injectMembersBindings.add(mGetAsinDetailsServiceClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ContinuousPlaybackTestActivity get() {
    ContinuousPlaybackTestActivity result = new ContinuousPlaybackTestActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContinuousPlaybackTestActivity object) {
    object.mYVLDataManager = mYVLDataManager.get();
    object.mGetAsinDetailsServiceClient = mGetAsinDetailsServiceClient.get();
    supertype.injectMembers(object);
  }
}
