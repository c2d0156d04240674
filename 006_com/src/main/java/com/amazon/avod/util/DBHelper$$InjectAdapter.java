/*
 * Lets Dagger build and fill DBHelper objects. attach asks the Linker for two bindings: the
 * DBOpenHelperFactory binding and the members binding of BaseContentProvider. getDependencies
 * reports both bindings as member-injection dependencies. get creates a DBHelper with its
 * no-argument constructor and then runs injectMembers, which sets the factory field and passes the
 * object on to the supertype binding. attach must run before get or injectMembers, because both
 * binding fields stay null until it does.
 */
package com.amazon.avod.util;

import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.provider.BaseContentProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<com.amazon.avod.util.DBHelper>} implementation which satisfies
 * Dagger's infrastructure requirements: <ul> <li>Injected constructor of
 * {@code com.amazon.avod.util.DBHelper}</li> <li>Injected fields of
 * {@code com.amazon.avod.util.DBHelper}</li> <li>Members injections of
 * supertypes of {@code com.amazon.avod.util.DBHelper}</li> </ul>
 */
public final class DBHelper$$InjectAdapter extends Binding<DBHelper>
                                           implements Provider<DBHelper>, MembersInjector<DBHelper> {
  private Binding<DBOpenHelperFactory> mDBOpenHelperFactory;
  private Binding<BaseContentProvider> supertype;

  public DBHelper$$InjectAdapter() {
    // The first key names the provided type and the second is the members-injection key;
    // NOT_SINGLETON means each get call builds a new DBHelper.
    super("com.amazon.avod.util.DBHelper", "members/com.amazon.avod.util.DBHelper", NOT_SINGLETON, DBHelper.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mDBOpenHelperFactory = (Binding<DBOpenHelperFactory>) linker.requestBinding("com.amazon.avod.db.DBOpenHelperFactory", DBHelper.class, getClass().getClassLoader());
    supertype = (Binding<BaseContentProvider>) linker.requestBinding("members/com.amazon.avod.provider.BaseContentProvider", DBHelper.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDBOpenHelperFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DBHelper get() {
    DBHelper result = new DBHelper();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DBHelper object) {
    object.mDBOpenHelperFactory = mDBOpenHelperFactory.get();
    supertype.injectMembers(object);
  }

}
