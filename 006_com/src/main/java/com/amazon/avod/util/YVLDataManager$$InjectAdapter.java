package com.amazon.avod.util;

import android.content.Context;

import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger adapter for the local YVL data manager.
 */
public final class YVLDataManager$$InjectAdapter extends Binding<YVLDataManager> implements Provider<YVLDataManager>, MembersInjector<YVLDataManager> {
    private Binding<Context> context;
    private Binding<DataConnection> dataConnection;
    private Binding<YVLSyncServiceManager> syncServiceManager;
    private Binding<DataManager> supertype;

      /**
       * Constructor for the component to inject a YVL data manager that accesses local data.
       */
      public YVLDataManager$$InjectAdapter() {
            // The true flag makes the binding a singleton, matching the @Singleton annotation on
            // YVLDataManager.
            super("com.amazon.avod.util.YVLDataManager", "members/com.amazon.avod.util.YVLDataManager", true, YVLDataManager.class);
        }
        
    /**
     * Attach the parameters to the data manager constructor for Dagger.
     * @param linker The component linker
     */
    @Override
    public void attach(final Linker linker) {
          // Keys are fully qualified class names and must match bindings the object graph
          // provides.
          this.context = (Binding<Context>) linker.requestBinding("android.content.Context", YVLDataManager.class, getClass().getClassLoader());
          this.dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", YVLDataManager.class, getClass().getClassLoader());
          this.syncServiceManager = (Binding<YVLSyncServiceManager>)linker.requestBinding("com.amazon.avod.util.yvl.YVLSyncServiceManager", YVLDataManager.class, getClass().getClassLoader());
          // Requests only the members binding of DataManager, so its injected fields are filled
          // after construction rather than through a constructor.
          this.supertype = (Binding<DataManager>) linker.requestBinding("members/com.amazon.avod.util.DataManager", YVLDataManager.class, getClass().getClassLoader(), false, true);
    }
        
    /**
     * Set dependencies between components.
     * @param getBindings The bindings to get instances
     * @param injectMembersBindings The bindings to inject members
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
          // Constructor arguments are get dependencies. The supertype is only a members
          // dependency, because it is used just for field injection.
          getBindings.add(this.context);
          getBindings.add(this.dataConnection);
          getBindings.add(this.syncServiceManager);
          injectMembersBindings.add(this.supertype);
    }
        
    /**
     * Get the data manager instance from this binding and inject it.
     * @return A new instance of the data manager for this binding.
     */
    @Override
    public YVLDataManager get() {
        // The constructor runs before injectMembers, so DataManager's injected fields are not yet
        // set while the constructor runs.
        final YVLDataManager result = new YVLDataManager(this.context.get(), this.dataConnection.get(), this.syncServiceManager.get());
        injectMembers(result);
        return result;
    }
    
    /**
     * Inject the dependencies.
     * @param object the data manager to inject.
     */
    @Override
    public void injectMembers(final YVLDataManager object) {
          // Only DataManager's fields are injected, since YVLDataManager declares no injected
          // fields of its own.
          this.supertype.injectMembers(object);
    }
}
