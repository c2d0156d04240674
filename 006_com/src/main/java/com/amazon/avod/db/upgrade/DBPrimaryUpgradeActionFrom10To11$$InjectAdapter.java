/*
 * Dagger binding that builds DBPrimaryUpgradeActionFrom10To11 through constructor injection. In
 * attach, the linker resolves the ImageFileFormatUpgradeActionHelper binding, and getDependencies
 * reports it. Each get call then creates a new action around the helper that binding provides.
 */
package com.amazon.avod.db.upgrade;

import com.amazon.avod.db.upgrade.util.ImageFileFormatUpgradeActionHelper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} implementation for {@link DBPrimaryUpgradeActionFrom10To11}.
 */
public final class DBPrimaryUpgradeActionFrom10To11$$InjectAdapter extends Binding<DBPrimaryUpgradeActionFrom10To11> implements Provider<DBPrimaryUpgradeActionFrom10To11> {
  
  
  private Binding<ImageFileFormatUpgradeActionHelper> upgradeActionHelper;

  
  public DBPrimaryUpgradeActionFrom10To11$$InjectAdapter() {
    // Passes the provider key, the members-injection key, the NOT_SINGLETON flag and the class, so
    // the binding is not cached as a singleton.
    super("com.amazon.avod.db.upgrade.DBPrimaryUpgradeActionFrom10To11", "members/com.amazon.avod.db.upgrade.DBPrimaryUpgradeActionFrom10To11", NOT_SINGLETON, DBPrimaryUpgradeActionFrom10To11.class);
  }
  
  @Override
public void attach(Linker linker) {
    // attach must run before get, because get dereferences this field.
    upgradeActionHelper = (Binding<ImageFileFormatUpgradeActionHelper>) linker.requestBinding("com.amazon.avod.db.upgrade.util.ImageFileFormatUpgradeActionHelper", DBPrimaryUpgradeActionFrom10To11.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed among get bindings, not members-injection bindings, because the helper is a
    // constructor argument.
    getBindings.add(upgradeActionHelper);
  }

  @Override
  public DBPrimaryUpgradeActionFrom10To11 get() {
    DBPrimaryUpgradeActionFrom10To11 result = new DBPrimaryUpgradeActionFrom10To11(upgradeActionHelper.get());
    return result;
  }


}
