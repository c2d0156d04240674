/*
 * Connects BasePlaybackActivity to the dagger object graph and fills its injected fields. The
 * linker first calls attach, which looks up one binding per injected field by its key string, plus
 * a members binding for the AsyncDependencyInjectingActivity superclass. getDependencies then
 * reports all fifteen bindings as members-injection dependencies, so the graph can link and check
 * them. injectMembers reads each binding's instance into the matching activity field and then
 * passes the same activity to the superclass binding. attach must run before the other two
 * methods, because every binding field stays null until it does.
 */
package com.amazon.avod.playbackclient;

import amazon.android.di.AsyncDependencyInjectingActivity;

import com.amazon.avod.client.activity.feature.NetworkStateHandlerFeature;
import com.amazon.avod.cms.ExternalLauncherNotifier;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchStateMachine;
import com.amazon.avod.playbackclient.creators.PlaybackUserControlsWindowFactory;
import com.amazon.avod.playbackclient.resume.heartbeat.PlaybackHeartbeatFactory;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheUtils;
import com.amazon.avod.playbackclient.windows.ScreenModeProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding Binding} implementation which injects objects into {@link
 * BasePlaybackActivity BasePlaybackActivity}.
 */
public final class BasePlaybackActivity$$InjectAdapter extends Binding<BasePlaybackActivity>
        implements MembersInjector<BasePlaybackActivity> {
    /**
     * Each field holds the binding for the activity field of the same name. All of them are null
     * until attach runs, and getDependencies and injectMembers read them afterwards.
     */
    private Binding<NetworkStateHandlerFeature> mNetworkStateHandler;
    private Binding<PlaybackManager> mPlaybackManager;
    private Binding<ExternalLauncherNotifier> mLauncherNotifier;
    private Binding<DBOpenHelperFactory> mDBOpenHelperFactory;
    private Binding<VideoDispatchStateMachine> mDispatchMachine;
    private Binding<DownloadManager> mDownloadManager;
    private Binding<PlaybackUserControlsWindowFactory> mPlaybackUserControlsWindowFactory;
    private Binding<MobileVideoInfoActivityProvider> mMobileVideoInfoActivityProvider;
    private Binding<PlaybackHeartbeatFactory> mPlaybackHeartbeatFactory;
    private Binding<WhisperCacheUtils> mWhisperCacheUtils;
    private Binding<ScreenModeProvider> mScreenModeProvider;
    private Binding<ItemFactory> mItemFactory;
    private Binding<ClientDownloadManager> mClientDownloadManager;
    private Binding<DownloadService> mDownloadService;
    /**
     * This binding injects the members declared by AsyncDependencyInjectingActivity, so the
     * superclass's fields are filled on the same instance as this class's fields.
     */
    private Binding<AsyncDependencyInjectingActivity> supertype;

    /**
     * The provide key is null because this binding only injects members into an activity that
     * already exists. The members/ key names it in the graph, false marks it as not a singleton,
     * and the class is passed as what requires it.
     */
    public BasePlaybackActivity$$InjectAdapter() {
        super(null, "members/com.amazon.avod.playbackclient.BasePlaybackActivity", false,
                BasePlaybackActivity.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is a fully qualified class name. The linker resolves it against the graph using
        // the class loader that loaded this adapter, and records BasePlaybackActivity as the type
        // that requested it.
        mNetworkStateHandler = (Binding<NetworkStateHandlerFeature>) linker.requestBinding("com.amazon.avod.client.activity.feature.NetworkStateHandlerFeature", BasePlaybackActivity.class, getClass().getClassLoader());
        mPlaybackManager = (Binding<PlaybackManager>) linker.requestBinding("com.amazon.avod.playbackclient.PlaybackManager", BasePlaybackActivity.class, getClass().getClassLoader());
        mLauncherNotifier = (Binding<ExternalLauncherNotifier>) linker.requestBinding("com.amazon.avod.cms.ExternalLauncherNotifier", BasePlaybackActivity.class, getClass().getClassLoader());
        mDBOpenHelperFactory = (Binding<DBOpenHelperFactory>) linker.requestBinding("com.amazon.avod.db.DBOpenHelperFactory", BasePlaybackActivity.class, getClass().getClassLoader());
        mDispatchMachine = (Binding<VideoDispatchStateMachine>) linker.requestBinding("com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchStateMachine", BasePlaybackActivity.class, getClass().getClassLoader());
        mDownloadManager = (Binding<DownloadManager>) linker.requestBinding("com.amazon.avod.media.download.DownloadManager", BasePlaybackActivity.class, getClass().getClassLoader());
        mPlaybackUserControlsWindowFactory = (Binding<PlaybackUserControlsWindowFactory>) linker.requestBinding("com.amazon.avod.playbackclient.creators.PlaybackUserControlsWindowFactory", BasePlaybackActivity.class, getClass().getClassLoader());
        mMobileVideoInfoActivityProvider = (Binding<MobileVideoInfoActivityProvider>) linker.requestBinding("com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider", BasePlaybackActivity.class, getClass().getClassLoader());
        mPlaybackHeartbeatFactory = (Binding<PlaybackHeartbeatFactory>) linker.requestBinding("com.amazon.avod.playbackclient.resume.heartbeat.PlaybackHeartbeatFactory", BasePlaybackActivity.class, getClass().getClassLoader());
        mWhisperCacheUtils = (Binding<WhisperCacheUtils>) linker.requestBinding("com.amazon.avod.playbackclient.whispercache.WhisperCacheUtils", BasePlaybackActivity.class, getClass().getClassLoader());
        mScreenModeProvider = (Binding<ScreenModeProvider>) linker.requestBinding("com.amazon.avod.playbackclient.windows.ScreenModeProvider", BasePlaybackActivity.class, getClass().getClassLoader());
        mItemFactory = (Binding<ItemFactory>) linker.requestBinding("com.amazon.avod.core.ItemFactory", BasePlaybackActivity.class, getClass().getClassLoader());
        mClientDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", BasePlaybackActivity.class, getClass().getClassLoader());
        mDownloadService = (Binding<DownloadService>) linker.requestBinding("com.amazon.avod.media.downloadservice.DownloadService", BasePlaybackActivity.class, getClass().getClassLoader());
        // Unlike the field keys, the superclass uses a members/ key and passes mustHaveInjections
        // false and library true. A superclass with no injectable fields therefore still resolves,
        // and the binding counts as a library binding.
        supertype = (Binding<AsyncDependencyInjectingActivity>) linker.requestBinding("members/amazon.android.di.AsyncDependencyInjectingActivity", BasePlaybackActivity.class, getClass().getClassLoader(), /* mustHaveInjections = */ false, /* library = */ true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the members-injection set and none into getBindings, because the
        // activity is never built through an injectable constructor.
        injectMembersBindings.add(mNetworkStateHandler);
        injectMembersBindings.add(mPlaybackManager);
        injectMembersBindings.add(mLauncherNotifier);
        injectMembersBindings.add(mDBOpenHelperFactory);
        injectMembersBindings.add(mDispatchMachine);
        injectMembersBindings.add(mDownloadManager);
        injectMembersBindings.add(mPlaybackUserControlsWindowFactory);
        injectMembersBindings.add(mMobileVideoInfoActivityProvider);
        injectMembersBindings.add(mPlaybackHeartbeatFactory);
        injectMembersBindings.add(mWhisperCacheUtils);
        injectMembersBindings.add(mScreenModeProvider);
        injectMembersBindings.add(mItemFactory);
        injectMembersBindings.add(mClientDownloadManager);
        injectMembersBindings.add(mDownloadService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(BasePlaybackActivity object) {
        // Each get() asks the graph for an instance, so the module that provides the type decides
        // whether the field receives a shared object or a new one.
        object.mNetworkStateHandler = mNetworkStateHandler.get();
        object.mPlaybackManager = mPlaybackManager.get();
        object.mLauncherNotifier = mLauncherNotifier.get();
        object.mDBOpenHelperFactory = mDBOpenHelperFactory.get();
        object.mDispatchMachine = mDispatchMachine.get();
        object.mDownloadManager = mDownloadManager.get();
        object.mPlaybackUserControlsWindowFactory = mPlaybackUserControlsWindowFactory.get();
        object.mMobileVideoInfoActivityProvider = mMobileVideoInfoActivityProvider.get();
        object.mPlaybackHeartbeatFactory = mPlaybackHeartbeatFactory.get();
        object.mWhisperCacheUtils = mWhisperCacheUtils.get();
        object.mScreenModeProvider = mScreenModeProvider.get();
        object.mItemFactory = mItemFactory.get();
        object.mClientDownloadManager = mClientDownloadManager.get();
        object.mDownloadService = mDownloadService.get();
        // Superclass members are injected after this class's fields, on the same activity
        // instance.
        supertype.injectMembers(object);
    }

}
