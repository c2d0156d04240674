/*
 * Dagger 1 binding that builds and injects BasicTestPlaybackActivity. attach() looks up one
 * binding for each injected field plus a members binding for BasePlaybackActivity. get() and
 * injectMembers() then use them: this class's fields are set first, then injection is handed to
 * the superclass binding.
 */
package com.amazon.avod.playbackclient.test;

import com.amazon.avod.playbackclient.BasePlaybackActivity;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.service.GetAsinDetailsServiceClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BasicTestPlaybackActivity$$InjectAdapter extends Binding<BasicTestPlaybackActivity> implements Provider<BasicTestPlaybackActivity>, MembersInjector<BasicTestPlaybackActivity> {
  private Binding<GetAsinDetailsServiceClient> mGetAsinDetailsServiceClient;
  private Binding<PlaybackManager> mPlaybackManager;
  private Binding<BasePlaybackActivity> supertype;

  public BasicTestPlaybackActivity$$InjectAdapter() {
    // Arguments are the provide key, the members key, a non-singleton flag and the class that
    // needs the binding; the keys are the class name, with "members/" in front for members
    // injection.
    super("com.amazon.avod.playbackclient.test.BasicTestPlaybackActivity", "members/com.amazon.avod.playbackclient.test.BasicTestPlaybackActivity", false, BasicTestPlaybackActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mGetAsinDetailsServiceClient = (Binding<GetAsinDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetAsinDetailsServiceClient", BasicTestPlaybackActivity.class, getClass().getClassLoader());
    mPlaybackManager = (Binding<PlaybackManager>) linker.requestBinding("com.amazon.avod.playbackclient.PlaybackManager", BasicTestPlaybackActivity.class, getClass().getClassLoader());
    // Gets the superclass's members binding so that fields declared in BasePlaybackActivity are
    // injected too.
    supertype = (Binding<BasePlaybackActivity>) linker.requestBinding("members/com.amazon.avod.playbackclient.BasePlaybackActivity", BasicTestPlaybackActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set, since they are used only by injectMembers and not by a
    // constructor.
    injectMembersBindings.add(mGetAsinDetailsServiceClient);
    injectMembersBindings.add(mPlaybackManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public BasicTestPlaybackActivity get() {
    BasicTestPlaybackActivity result = new BasicTestPlaybackActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BasicTestPlaybackActivity object) {
    object.mGetAsinDetailsServiceClient = mGetAsinDetailsServiceClient.get();
    object.mPlaybackManager = mPlaybackManager.get();
    // Runs after this class's fields are set, so superclass injection sees them already filled.
    supertype.injectMembers(object);
  }

}
