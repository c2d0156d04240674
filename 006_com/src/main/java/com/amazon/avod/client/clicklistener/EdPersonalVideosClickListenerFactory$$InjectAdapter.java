/*
 * Supplies Dagger with EdPersonalVideosClickListenerFactory instances. The constructor registers
 * this binding under the class's provider key and members key. get builds a new factory with its
 * no-argument constructor on each call and injects nothing.
 */
package com.amazon.avod.client.clicklistener;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A Dagger injection holder for instances of {@link EdPersonalVideosClickListenerFactory}.
 */
public final class EdPersonalVideosClickListenerFactory$$InjectAdapter extends Binding<EdPersonalVideosClickListenerFactory> implements Provider<EdPersonalVideosClickListenerFactory> {
  public EdPersonalVideosClickListenerFactory$$InjectAdapter() {
    super("com.amazon.avod.client.clicklistener.EdPersonalVideosClickListenerFactory", "members/com.amazon.avod.client.clicklistener.EdPersonalVideosClickListenerFactory", false, EdPersonalVideosClickListenerFactory.class);
  }

  @Override
  public EdPersonalVideosClickListenerFactory get() {
    EdPersonalVideosClickListenerFactory result = new EdPersonalVideosClickListenerFactory();
    return result;
  }
}
