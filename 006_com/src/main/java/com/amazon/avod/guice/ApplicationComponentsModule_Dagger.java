package com.amazon.avod.guice;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.network.DataConnection;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Binds the application-wide components that live outside the object graph (the identity, the
 * network connection manager and the service clients' shared parts) into it, so that classes
 * can have them injected. Each binding hands out the process-wide instance.
 */
@dagger.Module(complete = false, library = true)
public class ApplicationComponentsModule_Dagger {

    @Provides
    @Singleton
    NetworkConnectionManager provideNetworkConnectionManager() {
        return NetworkConnectionManager.getInstance();
    }

    // The app's data connection is the network connection manager itself.
    @Provides
    @Singleton
    DataConnection provideDataConnection(final NetworkConnectionManager networkConnectionManager) {
        return networkConnectionManager;
    }

    @Provides
    @Singleton
    Identity provideIdentity() {
        return Identity.getInstance();
    }

    @Provides
    @Singleton
    AccountManager provideAccountManager(final Identity identity) {
        return identity.getAccountManager();
    }

    @Provides
    @Singleton
    MarketplaceManager provideMarketplaceManager(final Identity identity) {
        return identity.getMarketplaceManager();
    }

    @Provides
    @Singleton
    DeviceProperties provideDeviceProperties(final Identity identity) {
        return identity.getDeviceProperties();
    }

    @Provides
    @Singleton
    ServiceClientSharedComponents provideServiceClientSharedComponents() {
        return ServiceClientSharedComponents.getInstance();
    }
}
