/*
 * Lets Dagger build or fill in a CompanionModeActivity by resolving fourteen field dependencies by
 * the names of their types, plus the member bindings of BaseActivity. The linker first calls
 * attach, which looks up each binding and stores it in a field. getDependencies then reports all
 * fifteen bindings as member-injection dependencies, so the graph can check them before use.
 * injectMembers pulls one value from each binding into the activity's fields and then hands the
 * same object to BaseActivity's member binding; get() only puts a no-argument construction in
 * front of that injection.
 */
package com.amazon.avod.secondscreen.activity;

import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.cms.ExternalLauncherNotifier;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchStateMachine;
import com.amazon.avod.playbackclient.creators.PlaybackUserControlsWindowFactory;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.PeekTiltManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Serves both as a Provider, which makes a new activity, and as a MembersInjector, which fills an
 * activity that already exists; both paths end in injectMembers.
 */
public final class CompanionModeActivity$$InjectAdapter extends Binding<CompanionModeActivity>
        implements Provider<CompanionModeActivity>, MembersInjector<CompanionModeActivity>
{
    /**
     * One binding per injected activity field, each null until attach runs; injectMembers
     * dereferences every one, so calling it before attach fails with a NullPointerException.
     */
    private Binding<PlaybackUserControlsWindowFactory> mPlaybackUserControlsWindowFactory;
    private Binding<GetAsinDetailsServiceClient> mGetAsinDetailsServiceClient;
    private Binding<MarketplaceManager> mMarketplaceManager;
    private Binding<UnifiedDialogsFactory> mDialogFactory;
    private Binding<DialogBuilderFactory> mDialogBuilderFactory;
    private Binding<DownloadService> mDownloadService;
    private Binding<ItemFactory> mItemFactory;
    private Binding<ClickListenerFactory> mClickListenerFactory;
    private Binding<DrawableSupplierFactory> mDrawableSupplierFactory;
    private Binding<ClientDownloadManager> mClientDownloadManager;
    private Binding<VideoDispatchStateMachine> mDispatchMachine;
    private Binding<ExternalLauncherNotifier> mLauncherNotifier;
    private Binding<DBOpenHelperFactory> mDBOpenHelperFactory;
    private Binding<PeekTiltManager> mPeekTiltManager;
    /**
     * Keyed with the members/ prefix, so it injects BaseActivity's fields into an object that
     * already exists rather than providing a new BaseActivity.
     */
    private Binding<BaseActivity> supertype;

    public CompanionModeActivity$$InjectAdapter()
    {
        // The first key is the one a provision request uses, and the members/ key is the one a
        // request to inject an existing object uses. false marks the binding as not a singleton,
        // so each get() yields a new activity, and the class is recorded as the type that needs
        // this binding.
        super("com.amazon.avod.secondscreen.activity.CompanionModeActivity", "members/com.amazon.avod.secondscreen.activity.CompanionModeActivity", false,
                CompanionModeActivity.class);
    }

    /**
     * Must run before getDependencies, get or injectMembers, because those read the fields filled
     * here.
     */
    @Override
    public void attach(Linker linker)
    {
        // Each key is the fully qualified name of the field's declared type. requestBinding
        // returns an untyped binding, so this cast trusts that key and type match; a mismatch is
        // not caught here and only surfaces as a ClassCastException when injectMembers assigns the
        // value.
        mPlaybackUserControlsWindowFactory =
                (Binding<PlaybackUserControlsWindowFactory>) linker.requestBinding(
                        "com.amazon.avod.playbackclient.creators.PlaybackUserControlsWindowFactory",
                        CompanionModeActivity.class,
                        getClass().getClassLoader());
        mGetAsinDetailsServiceClient =
                (Binding<GetAsinDetailsServiceClient>) linker.requestBinding(
                        "com.amazon.avod.service.GetAsinDetailsServiceClient",
                        CompanionModeActivity.class,
                        getClass().getClassLoader());
        mMarketplaceManager =
                (Binding<MarketplaceManager>) linker.requestBinding(
                        "com.amazon.avod.identity.MarketplaceManager",
                        CompanionModeActivity.class,
                        getClass().getClassLoader());
        mDialogFactory =
                (Binding<UnifiedDialogsFactory>) linker.requestBinding(
                        "com.amazon.avod.client.dialog.UnifiedDialogsFactory",
                        CompanionModeActivity.class,
                        getClass().getClassLoader());
        mDialogBuilderFactory =
                (Binding<DialogBuilderFactory>) linker.requestBinding(
                        "com.amazon.avod.client.dialog.DialogBuilderFactory",
                        CompanionModeActivity.class,
                        getClass().getClassLoader());
        mDownloadService =
                (Binding<DownloadService>) linker.requestBinding(
                        "com.amazon.avod.media.downloadservice.DownloadService",
                        CompanionModeActivity.class,
                        getClass().getClassLoader());
        mItemFactory =
                (Binding<ItemFactory>) linker.requestBinding("com.amazon.avod.core.ItemFactory",
                        CompanionModeActivity.class,
                        getClass().getClassLoader());
        mClickListenerFactory =
                (Binding<ClickListenerFactory>) linker.requestBinding(
                        "com.amazon.avod.client.clicklistener.ClickListenerFactory",
                        CompanionModeActivity.class,
                        getClass().getClassLoader());
        mDrawableSupplierFactory =
                (Binding<DrawableSupplierFactory>) linker.requestBinding(
                        "com.amazon.avod.graphics.supplier.DrawableSupplierFactory",
                        CompanionModeActivity.class,
                        getClass().getClassLoader());
        mClientDownloadManager =
                (Binding<ClientDownloadManager>) linker.requestBinding(
                        "com.amazon.avod.download.ClientDownloadManager",
                        CompanionModeActivity.class,
                        getClass().getClassLoader());
        mDispatchMachine =
                (Binding<VideoDispatchStateMachine>) linker.requestBinding(
                        "com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchStateMachine",
                        CompanionModeActivity.class,
                        getClass().getClassLoader());
        mLauncherNotifier =
                (Binding<ExternalLauncherNotifier>) linker.requestBinding(
                        "com.amazon.avod.cms.ExternalLauncherNotifier",
                        CompanionModeActivity.class,
                        getClass().getClassLoader());
        mDBOpenHelperFactory =
                (Binding<DBOpenHelperFactory>) linker.requestBinding(
                        "com.amazon.avod.db.DBOpenHelperFactory",
                        CompanionModeActivity.class,
                        getClass().getClassLoader());
        mPeekTiltManager =
                (Binding<PeekTiltManager>) linker.requestBinding("com.amazon.avod.util.PeekTiltManager",
                        CompanionModeActivity.class,
                        getClass().getClassLoader());
        // Unlike the fourteen requests above, this one passes two extra flags. The false means
        // BaseActivity is accepted even if it declares no injectable members of its own.
        supertype =
                (Binding<BaseActivity>) linker.requestBinding("members/com.amazon.avod.client.BaseActivity",
                        CompanionModeActivity.class,
                        getClass().getClassLoader(),
                        false,
                        true);
    }

    /**
     * Every dependency goes into the members set and none into getBindings, because the activity
     * is made with its no-argument constructor and gets everything through fields. The graph uses
     * this set to confirm that all fifteen bindings can be satisfied before any injection runs.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(mPlaybackUserControlsWindowFactory);
        injectMembersBindings.add(mGetAsinDetailsServiceClient);
        injectMembersBindings.add(mMarketplaceManager);
        injectMembersBindings.add(mDialogFactory);
        injectMembersBindings.add(mDialogBuilderFactory);
        injectMembersBindings.add(mDownloadService);
        injectMembersBindings.add(mItemFactory);
        injectMembersBindings.add(mClickListenerFactory);
        injectMembersBindings.add(mDrawableSupplierFactory);
        injectMembersBindings.add(mClientDownloadManager);
        injectMembersBindings.add(mDispatchMachine);
        injectMembersBindings.add(mLauncherNotifier);
        injectMembersBindings.add(mDBOpenHelperFactory);
        injectMembersBindings.add(mPeekTiltManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public CompanionModeActivity get()
    {
        // Uses the no-argument constructor, so the new activity has no injected fields until
        // injectMembers runs on the next line.
        CompanionModeActivity result = new CompanionModeActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CompanionModeActivity object)
    {
        // Writes the activity's fields directly, so they must stay visible to this package. get()
        // is called again on every injection, so whether two activities share a dependency
        // instance depends on how that dependency is bound, not on this adapter.
        object.mPlaybackUserControlsWindowFactory = mPlaybackUserControlsWindowFactory.get();
        object.mGetAsinDetailsServiceClient = mGetAsinDetailsServiceClient.get();
        object.mMarketplaceManager = mMarketplaceManager.get();
        object.mDialogFactory = mDialogFactory.get();
        object.mDialogBuilderFactory = mDialogBuilderFactory.get();
        object.mDownloadService = mDownloadService.get();
        object.mItemFactory = mItemFactory.get();
        object.mClickListenerFactory = mClickListenerFactory.get();
        object.mDrawableSupplierFactory = mDrawableSupplierFactory.get();
        object.mClientDownloadManager = mClientDownloadManager.get();
        object.mDispatchMachine = mDispatchMachine.get();
        object.mLauncherNotifier = mLauncherNotifier.get();
        object.mDBOpenHelperFactory = mDBOpenHelperFactory.get();
        object.mPeekTiltManager = mPeekTiltManager.get();
        // Fills BaseActivity's fields after the subclass fields; without this call the base class
        // would be left uninjected.
        supertype.injectMembers(object);
    }

}
