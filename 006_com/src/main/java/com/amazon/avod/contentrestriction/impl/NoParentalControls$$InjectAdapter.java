/*
 * Dagger binding for NoParentalControls: its constructor registers provider and members keys,
 * marks it as not a singleton, and get builds a new instance on each call.
 */
package com.amazon.avod.contentrestriction.impl;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class NoParentalControls$$InjectAdapter extends Binding<NoParentalControls> implements Provider<NoParentalControls> {
  public NoParentalControls$$InjectAdapter() {
    super("com.amazon.avod.contentrestriction.impl.NoParentalControls", "members/com.amazon.avod.contentrestriction.impl.NoParentalControls", false, NoParentalControls.class);
  }

  @Override
  public NoParentalControls get() {
    NoParentalControls result = new NoParentalControls();
    return result;
  }
}
