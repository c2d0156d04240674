/*
 * Supplies YVLSyncService instances for Dagger and fills their injected fields. attach looks up
 * one binding per dependency through the Linker, plus the members binding of
 * AsyncDependencyInjectingService. getDependencies reports those bindings to the graph. get builds
 * a service and passes it to injectMembers, which copies each dependency onto the matching
 * package-private field. attach must run before get or injectMembers, because until then every
 * binding field is null.
 */
package com.amazon.avod.syncservice;

import amazon.android.di.AsyncDependencyInjectingService;

import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.graphics.download.ImageDownloadManager;
import com.amazon.avod.predictivecache.PredictiveCacheYVL;
import com.amazon.avod.service.GetLibraryServiceClient;
import com.amazon.avod.util.yvl.YVLImageDownloader;
import com.amazon.avod.util.yvl.YVLUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Serves both as the provider of whole YVLSyncService objects and as the members injector for
 * instances created elsewhere.
 */
public final class YVLSyncService$$InjectAdapter extends Binding<YVLSyncService> implements Provider<YVLSyncService>, MembersInjector<YVLSyncService> {
    private Binding<GetLibraryServiceClient> mGetLibraryServiceClient;
    private Binding<YVLUtils> mYVLUtils;
    private Binding<ClientDownloadManager> mDownloadManager;
    private Binding<ImageDownloadManager> mImageManager;
    private Binding<DBOpenHelperFactory> mDBOpenHelperFactory;
    private Binding<YVLImageDownloader> mYVLImageDownloader;
    private Binding<PredictiveCacheYVL> mPredictiveCacheYVL;
    private Binding<AsyncDependencyInjectingService> supertype;

    public YVLSyncService$$InjectAdapter() {
        // The first key lets callers ask for a YVLSyncService and the "members/" key asks only for
        // field injection; false marks the binding as not a singleton, so each get builds a new
        // service.
        super("com.amazon.avod.syncservice.YVLSyncService", "members/com.amazon.avod.syncservice.YVLSyncService", false, YVLSyncService.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each request uses the key string of the dependency type, with YVLSyncService as the
        // class that needs it, so the linker can report which class asked for a binding it cannot
        // find.
        mGetLibraryServiceClient = (Binding<GetLibraryServiceClient>) linker.requestBinding("com.amazon.avod.service.GetLibraryServiceClient", YVLSyncService.class, getClass().getClassLoader());
        mYVLUtils = (Binding<YVLUtils>) linker.requestBinding("com.amazon.avod.util.yvl.YVLUtils", YVLSyncService.class, getClass().getClassLoader());
        mDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", YVLSyncService.class, getClass().getClassLoader());
        mImageManager = (Binding<ImageDownloadManager>) linker.requestBinding("com.amazon.avod.graphics.download.ImageDownloadManager", YVLSyncService.class, getClass().getClassLoader());
        mDBOpenHelperFactory = (Binding<DBOpenHelperFactory>) linker.requestBinding("com.amazon.avod.db.DBOpenHelperFactory", YVLSyncService.class, getClass().getClassLoader());
        mYVLImageDownloader = (Binding<YVLImageDownloader>) linker.requestBinding("com.amazon.avod.util.yvl.YVLImageDownloader", YVLSyncService.class, getClass().getClassLoader());
        mPredictiveCacheYVL = (Binding<PredictiveCacheYVL>) linker.requestBinding("com.amazon.avod.predictivecache.PredictiveCacheYVL", YVLSyncService.class, getClass().getClassLoader());
        // The "members/" key asks for the parent class's field injector rather than a provider, so
        // fields injected into AsyncDependencyInjectingService are filled as well.
        supertype = (Binding<AsyncDependencyInjectingService>) linker.requestBinding("members/amazon.android.di.AsyncDependencyInjectingService", YVLSyncService.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the members set and none into the get set, because the service
        // takes its dependencies through fields, not through constructor arguments.
        injectMembersBindings.add(mGetLibraryServiceClient);
        injectMembersBindings.add(mYVLUtils);
        injectMembersBindings.add(mDownloadManager);
        injectMembersBindings.add(mImageManager);
        injectMembersBindings.add(mDBOpenHelperFactory);
        injectMembersBindings.add(mYVLImageDownloader);
        injectMembersBindings.add(mPredictiveCacheYVL);
        injectMembersBindings.add(supertype);
    }

    @Override
    public YVLSyncService get() {
        // Only the no-argument constructor is used; injected fields stay null until injectMembers
        // has run.
        YVLSyncService result = new YVLSyncService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(YVLSyncService object) {
        // Whether each get returns a new or a shared object depends on the binding behind it, not
        // on this adapter.
        object.mGetLibraryServiceClient = mGetLibraryServiceClient.get();
        object.mYVLUtils = mYVLUtils.get();
        object.mDownloadManager = mDownloadManager.get();
        object.mImageManager = mImageManager.get();
        object.mDBOpenHelperFactory = mDBOpenHelperFactory.get();
        object.mYVLImageDownloader = mYVLImageDownloader.get();
        object.mPredictiveCacheYVL = mPredictiveCacheYVL.get();
        // The parent class's fields are filled last, after every field declared on YVLSyncService.
        supertype.injectMembers(object);
    }

}
