/*
 * Dagger binding that constructs DBPrimaryUpgradeActionFrom13To14 with an AccountManager. attach
 * asks the linker for the AccountManager binding and getDependencies reports it. Each get call
 * creates a new action from the instance that binding supplies.
 */
package com.amazon.avod.db.upgrade;

import com.amazon.avod.identity.AccountManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation for {@link DBPrimaryUpgradeActionFrom13To14}.
 */
public final class DBPrimaryUpgradeActionFrom13To14$$InjectAdapter extends Binding<DBPrimaryUpgradeActionFrom13To14> implements Provider<DBPrimaryUpgradeActionFrom13To14> {
  
  
  private Binding<AccountManager> accountManager;

  
  public DBPrimaryUpgradeActionFrom13To14$$InjectAdapter() {
    super("com.amazon.avod.db.upgrade.DBPrimaryUpgradeActionFrom13To14", "members/com.amazon.avod.db.upgrade.DBPrimaryUpgradeActionFrom13To14", NOT_SINGLETON, DBPrimaryUpgradeActionFrom13To14.class);
  }
  
  @Override
public void attach(Linker linker) {
    // Must run before get, which dereferences this binding.
    accountManager = (Binding<AccountManager>) linker.requestBinding("com.amazon.avod.identity.AccountManager", DBPrimaryUpgradeActionFrom13To14.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(accountManager);
  }

  @Override
  public DBPrimaryUpgradeActionFrom13To14 get() {
    // Not cached, so each call yields a separate action object.
    DBPrimaryUpgradeActionFrom13To14 result = new DBPrimaryUpgradeActionFrom13To14(accountManager.get());
    return result;
  }


}
