/*
 * Performs field injection for PrimeSignUpActivity through Dagger's binding API. attach looks up
 * bindings for the dialog builder factory, the parental controls and the BaseActivity members.
 * getDependencies lists them as members-injection dependencies. injectMembers assigns the two
 * fields and then hands the object to the supertype binding. get() creates and injects a new
 * activity on each call.
 */
package com.amazon.avod.client.activity;

import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.dialog.PrimeDialogBuilderFactory;
import com.amazon.avod.contentrestriction.ParentalControls;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PrimeSignUpActivity$$InjectAdapter extends Binding<PrimeSignUpActivity> implements Provider<PrimeSignUpActivity>, MembersInjector<PrimeSignUpActivity> {
  private Binding<PrimeDialogBuilderFactory> mPrimeDialogBuilderFactory;
  private Binding<ParentalControls> mParentalControls;
  private Binding<BaseActivity> supertype;

  public PrimeSignUpActivity$$InjectAdapter() {
    // The false flag registers the adapter as not a singleton, under both the type key and the
    // members/ key.
    super("com.amazon.avod.client.activity.PrimeSignUpActivity", "members/com.amazon.avod.client.activity.PrimeSignUpActivity", false, PrimeSignUpActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names, so moving or renaming these types also means updating
    // the strings here.
    mPrimeDialogBuilderFactory = (Binding<PrimeDialogBuilderFactory>)linker.requestBinding("com.amazon.avod.client.dialog.PrimeDialogBuilderFactory", PrimeSignUpActivity.class, getClass().getClassLoader());
    mParentalControls = (Binding<ParentalControls>)linker.requestBinding("com.amazon.avod.contentrestriction.ParentalControls", PrimeSignUpActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseActivity>)linker.requestBinding("members/com.amazon.avod.client.BaseActivity", PrimeSignUpActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPrimeDialogBuilderFactory);
    injectMembersBindings.add(mParentalControls);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PrimeSignUpActivity get() {
    PrimeSignUpActivity result = new PrimeSignUpActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PrimeSignUpActivity object) {
    // Both fields are filled before supertype.injectMembers fills the inherited BaseActivity
    // members.
    object.mPrimeDialogBuilderFactory = mPrimeDialogBuilderFactory.get();
    object.mParentalControls = mParentalControls.get();
    supertype.injectMembers(object);
  }
}
