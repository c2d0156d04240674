/*
 * Builds the singleton DefaultYVLSyncServiceManagerImpl for Dagger by constructor injection.
 * attach resolves one binding for each of the six constructor arguments, getDependencies reports
 * them to the graph for linking, and get reads each binding and calls the constructor. attach must
 * run before get, because the binding fields stay null until then.
 */
package com.amazon.avod.util.yvl;

import android.content.Context;

import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.graphics.download.ImageDownloadManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.GetAsinDetailsServiceClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DefaultYVLSyncServiceManagerImpl$$InjectAdapter extends Binding<DefaultYVLSyncServiceManagerImpl> implements Provider<DefaultYVLSyncServiceManagerImpl> {
    private Binding<YVLUtils> yvlUtils;
    private Binding<Context> appContext;
    private Binding<GetAsinDetailsServiceClient> getAsinDetailsServiceClient;
    private Binding<ClientDownloadManager> downloadManager;
    private Binding<ImageDownloadManager> imageDownloadManager;
    private Binding<DataConnection> dataConnection;

    public DefaultYVLSyncServiceManagerImpl$$InjectAdapter() {
        // The first key names the provided type and the second the members-injection key. The true
        // flag marks the binding as a singleton, matching the @Singleton on the target class.
        super("com.amazon.avod.util.yvl.DefaultYVLSyncServiceManagerImpl", "members/com.amazon.avod.util.yvl.DefaultYVLSyncServiceManagerImpl", true,
                DefaultYVLSyncServiceManagerImpl.class);
    }

    @Override
    public void attach(final Linker linker) {
        // Each key is a bare fully qualified type name with no qualifier. Passing the target class
        // as the requester lets the linker say which class needed a binding it cannot find.
        yvlUtils = (Binding<YVLUtils>) linker.requestBinding("com.amazon.avod.util.yvl.YVLUtils", DefaultYVLSyncServiceManagerImpl.class, getClass().getClassLoader());
        appContext = (Binding<Context>) linker.requestBinding("android.content.Context", DefaultYVLSyncServiceManagerImpl.class, getClass().getClassLoader());
        getAsinDetailsServiceClient = (Binding<GetAsinDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetAsinDetailsServiceClient",
                DefaultYVLSyncServiceManagerImpl.class, getClass().getClassLoader());
        downloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager",
                DefaultYVLSyncServiceManagerImpl.class, getClass().getClassLoader());
        imageDownloadManager = (Binding<ImageDownloadManager>) linker.requestBinding("com.amazon.avod.graphics.download.ImageDownloadManager",
                DefaultYVLSyncServiceManagerImpl.class, getClass().getClassLoader());
        dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", DefaultYVLSyncServiceManagerImpl.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // All six go into the get set and none into the members-injection set, because the target
        // receives every dependency through its constructor and has no injected fields.
        getBindings.add(yvlUtils);
        getBindings.add(appContext);
        getBindings.add(getAsinDetailsServiceClient);
        getBindings.add(downloadManager);
        getBindings.add(imageDownloadManager);
        getBindings.add(dataConnection);
    }

    @Override
    public DefaultYVLSyncServiceManagerImpl get() {
        // The argument order must match the parameter order of the @Inject constructor, so a
        // change to either needs the same change to the other.
        final DefaultYVLSyncServiceManagerImpl result = new DefaultYVLSyncServiceManagerImpl(yvlUtils.get(), appContext.get(), getAsinDetailsServiceClient.get(), downloadManager.get(),
                imageDownloadManager.get(), dataConnection.get());
        return result;
    }
}
