/*
 * Lets Dagger build DeleteExpiredContent through its injectable constructor. attach looks up four
 * bindings by type name. getDependencies lists them so the graph can validate and link them. get
 * asks each binding for an instance and passes them in constructor order, producing a new object
 * per call, so attach must run before get.
 */
package com.amazon.avod.client.activity.feature;

import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.licensing.LicenseQueryManager;
import com.amazon.avod.media.download.DownloadLoader;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation for classes which use constructor injection and no static injection.
 */
public final class DeleteExpiredContent$$InjectAdapter extends Binding<DeleteExpiredContent> implements Provider<DeleteExpiredContent> {
    private Binding<DialogsFactory> dialogFactory;
    private Binding<LicenseQueryManager> licenseQueryManager;
    private Binding<DownloadLoader> downloadLoader;
    private Binding<ClientDownloadManager> downloadManager;

    public DeleteExpiredContent$$InjectAdapter() {
        super("com.amazon.avod.client.activity.feature.DeleteExpiredContent", "members/com.amazon.avod.client.activity.feature.DeleteExpiredContent", false, DeleteExpiredContent.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each request keys on the dependency's fully qualified class name, names
        // DeleteExpiredContent as the requester and loads through this adapter's class loader.
        dialogFactory = (Binding<DialogsFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogsFactory", DeleteExpiredContent.class, getClass().getClassLoader());
        licenseQueryManager = (Binding<LicenseQueryManager>) linker.requestBinding("com.amazon.avod.licensing.LicenseQueryManager", DeleteExpiredContent.class, getClass().getClassLoader());
        downloadLoader = (Binding<DownloadLoader>) linker.requestBinding("com.amazon.avod.media.download.DownloadLoader", DeleteExpiredContent.class, getClass().getClassLoader());
        downloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", DeleteExpiredContent.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(dialogFactory);
        getBindings.add(licenseQueryManager);
        getBindings.add(downloadLoader);
        getBindings.add(downloadManager);
    }

    @Override
    public DeleteExpiredContent get() {
        // Argument order must match the injectable constructor: dialogs factory, license query
        // manager, download loader, download manager. The executor and warning helper are created
        // inside that constructor.
        DeleteExpiredContent result = new DeleteExpiredContent(dialogFactory.get(), licenseQueryManager.get(), downloadLoader.get(), downloadManager.get());
        return result;
    }
}
