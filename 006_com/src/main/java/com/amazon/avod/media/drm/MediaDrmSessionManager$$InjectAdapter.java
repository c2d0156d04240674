/*
 * Dagger binding that builds a MediaDrmSessionManager with its no-argument constructor, then fills
 * its injected members by delegating to the members binding of its NoopDrmSystem superclass.
 * attach() must run before get() or injectMembers(), because it sets the supertype binding that
 * both of them use.
 */
package com.amazon.avod.media.drm;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MediaDrmSessionManager$$InjectAdapter extends Binding<MediaDrmSessionManager>
    implements Provider<MediaDrmSessionManager>, MembersInjector<MediaDrmSessionManager> {
  private Binding<NoopDrmSystem> supertype;
  
  public MediaDrmSessionManager$$InjectAdapter() {
    // Registers the provider key and the members key and marks the binding as not a singleton, so
    // each get() returns a new instance.
    super("com.amazon.avod.media.drm.MediaDrmSessionManager", "members/com.amazon.avod.media.drm.MediaDrmSessionManager", false, MediaDrmSessionManager.class);
  }
  
  public void attach(Linker linker) {
    this.supertype = (Binding<NoopDrmSystem>)linker.requestBinding("members/com.amazon.avod.media.drm.NoopDrmSystem", MediaDrmSessionManager.class, getClass().getClassLoader(), false, true);
  }
  
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(this.supertype);
  }
  
  public MediaDrmSessionManager get() {
    MediaDrmSessionManager result = new MediaDrmSessionManager();
    injectMembers(result);
    return result;
  }
  
  public void injectMembers(MediaDrmSessionManager object) {
    this.supertype.injectMembers(object);
  }
}
