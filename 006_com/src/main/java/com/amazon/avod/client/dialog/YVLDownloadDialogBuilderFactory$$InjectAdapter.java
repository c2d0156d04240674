/*
 * Supplies YVLDownloadDialogBuilderFactory instances to a Dagger 1 object graph. attach asks the
 * Linker for one binding per argument of the factory's injected constructor. getDependencies
 * reports those same bindings so the graph can link and check them. get resolves each binding and
 * passes the values to that constructor. attach has to run before get, because the binding fields
 * stay null until it does.
 */
package com.amazon.avod.client.dialog;

import android.content.Context;

import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.service.SmartlistContentActionServiceClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class YVLDownloadDialogBuilderFactory$$InjectAdapter extends Binding<YVLDownloadDialogBuilderFactory>
implements Provider<YVLDownloadDialogBuilderFactory> {
    /**
     * One binding for each of the seven injected constructor parameters; attach fills each one and
     * get reads it.
     */
    private Binding<ClientDownloadManager> downloadManager;
    private Binding<GetAsinDetailsServiceClient> getAsinDetailsServiceClient;
    private Binding<DialogsFactory> dialogsFactory;
    private Binding<Context> context;
    private Binding<AccountManager> accountManager;
    private Binding<DataConnection> dataConnection;
    private Binding<SmartlistContentActionServiceClient> smartlistContentActionServiceClient;

    public YVLDownloadDialogBuilderFactory$$InjectAdapter() {
        // The arguments are the provide key, the members-injection key, false for non-singleton,
        // and the class that requires the binding; non-singleton means every get call builds a
        // fresh factory.
        super("com.amazon.avod.client.dialog.YVLDownloadDialogBuilderFactory", "members/com.amazon.avod.client.dialog.YVLDownloadDialogBuilderFactory", false, YVLDownloadDialogBuilderFactory.class);
    }

    @Override
    public void attach(final Linker linker) {
        // Each request names its dependency by fully qualified type name, so moving or renaming a
        // parameter type means changing the matching string here.
        this.downloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", YVLDownloadDialogBuilderFactory.class, this.getClass().getClassLoader());
        this.getAsinDetailsServiceClient = (Binding<GetAsinDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetAsinDetailsServiceClient", YVLDownloadDialogBuilderFactory.class, this.getClass().getClassLoader());
        this.dialogsFactory = (Binding<DialogsFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogsFactory", YVLDownloadDialogBuilderFactory.class, this.getClass().getClassLoader());
        this.context = (Binding<Context>) linker.requestBinding("android.content.Context", YVLDownloadDialogBuilderFactory.class, this.getClass().getClassLoader());
        this.accountManager = (Binding<AccountManager>) linker.requestBinding("com.amazon.avod.identity.AccountManager", YVLDownloadDialogBuilderFactory.class, this.getClass().getClassLoader());
        this.dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", YVLDownloadDialogBuilderFactory.class, this.getClass().getClassLoader());
        this.smartlistContentActionServiceClient = (Binding<SmartlistContentActionServiceClient>) linker.requestBinding("com.amazon.avod.service.SmartlistContentActionServiceClient", YVLDownloadDialogBuilderFactory.class, this.getClass().getClassLoader());
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the get set and none into the members-injection set, because the
        // factory receives all its dependencies through its constructor.
        getBindings.add((Binding<?>) this.downloadManager);
        getBindings.add((Binding<?>) this.getAsinDetailsServiceClient);
        getBindings.add((Binding<?>) this.dialogsFactory);
        getBindings.add((Binding<?>) this.context);
        getBindings.add((Binding<?>) this.accountManager);
        getBindings.add((Binding<?>) this.dataConnection);
        getBindings.add((Binding<?>) this.smartlistContentActionServiceClient);
    }

    @Override
    public YVLDownloadDialogBuilderFactory get() {
        // Arguments are passed in the constructor's parameter order; reordering that constructor's
        // parameters needs the same change here.
        final YVLDownloadDialogBuilderFactory result = new YVLDownloadDialogBuilderFactory(this.downloadManager.get(), this.getAsinDetailsServiceClient.get(), this.dialogsFactory.get(), this.context.get(), this.accountManager.get(), this.dataConnection.get(), this.smartlistContentActionServiceClient.get());
        return result;
    }
}
