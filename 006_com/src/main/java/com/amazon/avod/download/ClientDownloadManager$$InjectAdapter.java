/*
 * Supplies Dagger with a way to build ClientDownloadManager: attach looks up one binding per
 * constructor argument, getDependencies reports those bindings to the graph, and get asks each for
 * its value and calls the @Inject constructor with them. attach must run before either of the
 * other two methods, because until then every binding field is null. Construction itself holds no
 * state beyond these eight bindings.
 */
package com.amazon.avod.download;

import android.content.Context;

import com.amazon.avod.cms.ExternalLauncherNotifier;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.download.internal.DownloadStageChainFactory;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadLoader;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.playbackclient.resume.internal.BookmarkCacheProxy;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding<ClientDownloadManager>} implementation which satisfies
 * Dagger's compile-time resolution of {@link javax.inject.Inject} dependencies,
 * suffixed to prevent conflict with the normal {@link ClientDownloadManager}
 * class.
 */
public final class ClientDownloadManager$$InjectAdapter extends Binding<ClientDownloadManager>
        implements Provider<ClientDownloadManager> {
    /**
     * Each field holds the binding for one constructor argument of ClientDownloadManager and stays
     * null until attach fills it.
     */
    private Binding<DownloadManager> downloadManager;
    private Binding<DownloadLoader> downloadLoader;
    private Binding<AccountManager> accountManager;
    private Binding<ExternalLauncherNotifier> launcherNotifier;
    private Binding<DBOpenHelperFactory> dbOpenHelperFactory;
    private Binding<BookmarkCacheProxy> bookmarkCacheProxy;
    private Binding<DownloadStageChainFactory> downloadStageChainFactory;
    private Binding<Context> context;

    public ClientDownloadManager$$InjectAdapter() {
        // The provide key is the class name and the members key is that name with a "members/"
        // prefix; the true flag marks the binding as singleton, matching the @Singleton annotation
        // on the class.
        super("com.amazon.avod.download.ClientDownloadManager", "members/com.amazon.avod.download.ClientDownloadManager", true, ClientDownloadManager.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(final Linker linker) {
        // Each lookup keys on the fully qualified type name and uses this adapter's class loader.
        // The cast from the linker's untyped result is why the method suppresses unchecked
        // warnings.
        downloadManager = (Binding<DownloadManager>)linker.requestBinding("com.amazon.avod.media.download.DownloadManager", ClientDownloadManager.class, getClass().getClassLoader());
        downloadLoader = (Binding<DownloadLoader>)linker.requestBinding("com.amazon.avod.media.download.DownloadLoader", ClientDownloadManager.class, getClass().getClassLoader());
        accountManager = (Binding<AccountManager>)linker.requestBinding("com.amazon.avod.identity.AccountManager", ClientDownloadManager.class, getClass().getClassLoader());
        launcherNotifier = (Binding<ExternalLauncherNotifier>)linker.requestBinding("com.amazon.avod.cms.ExternalLauncherNotifier", ClientDownloadManager.class, getClass().getClassLoader());
        dbOpenHelperFactory = (Binding<DBOpenHelperFactory>)linker.requestBinding("com.amazon.avod.db.DBOpenHelperFactory", ClientDownloadManager.class, getClass().getClassLoader());
        bookmarkCacheProxy = (Binding<BookmarkCacheProxy>)linker.requestBinding("com.amazon.avod.playbackclient.resume.internal.BookmarkCacheProxy", ClientDownloadManager.class, getClass().getClassLoader());
        downloadStageChainFactory = (Binding<DownloadStageChainFactory>)linker.requestBinding("com.amazon.avod.download.internal.DownloadStageChainFactory", ClientDownloadManager.class, getClass().getClassLoader());
        context = (Binding<Context>)linker.requestBinding("android.content.Context", ClientDownloadManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // All eight bindings are constructor arguments, so they all go into getBindings; there is
        // no field or method injection, so injectMembersBindings is left untouched.
        getBindings.add(downloadManager);
        getBindings.add(downloadLoader);
        getBindings.add(accountManager);
        getBindings.add(launcherNotifier);
        getBindings.add(dbOpenHelperFactory);
        getBindings.add(bookmarkCacheProxy);
        getBindings.add(downloadStageChainFactory);
        getBindings.add(context);
    }

    @Override
    public ClientDownloadManager get() {
        // The values are fetched in the same order as the parameters of the @Inject constructor,
        // and each call to get builds a new manager from whatever its bindings return.
        final ClientDownloadManager result = new ClientDownloadManager(downloadManager.get(), downloadLoader.get(), accountManager.get(), launcherNotifier.get(), dbOpenHelperFactory.get(), bookmarkCacheProxy.get(), downloadStageChainFactory.get(), context.get());
        return result;
    }
}
