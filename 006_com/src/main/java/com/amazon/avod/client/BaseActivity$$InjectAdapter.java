/*
 * Dagger members-injection adapter that fills the injected fields of an existing BaseActivity.
 * attach looks up one binding per field, plus one for the superclass's members injector.
 * getDependencies reports all of them so the linker can resolve them. injectMembers then copies
 * each binding's value into the activity and hands the same object to the superclass injector.
 * attach must run before getDependencies or injectMembers, because both read the fields it fills
 * and those stay null until then.
 */
package com.amazon.avod.client;

import amazon.android.di.AsyncDependencyInjectingActivity;

import com.amazon.avod.client.activity.feature.BlackCurtainNotifierFeature;
import com.amazon.avod.client.activity.feature.DefaultAccountChangeWatcher;
import com.amazon.avod.client.activity.feature.NetworkStateHandlerFeature;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.contentrestriction.PinCheckFeature;
import com.amazon.avod.device.IDeviceCapability;
import com.amazon.avod.device.ISoftkeysBuilder;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.util.Config;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * {@link javax.inject.Inject}-annotated adapter for {@link BaseActivity}.
 */
public final class BaseActivity$$InjectAdapter extends Binding<BaseActivity>
        implements MembersInjector<BaseActivity> {
    /**
     * Each field holds the binding that attach resolves for the BaseActivity field of the same
     * name; get() on it yields the instance to assign.
     */
    private Binding<BlackCurtainNotifierFeature> mBlackCurtainNotifierFeature;
    private Binding<DefaultAccountChangeWatcher> mAccountChangeWatcher;
    private Binding<IDeviceCapability> mDeviceCapabilities;
    private Binding<PinCheckFeature> mPinCheckFeature;
    private Binding<Config> mConfig;
    private Binding<ISoftkeysBuilder> mSoftkeysBuilder;
    private Binding<NetworkStateHandlerFeature> mNetworkStateHandler;
    private Binding<OfflineTransitionFeature> mOfflineTransitionFeature;
    private Binding<UserConfig> mUserConfig;
    private Binding<MarketplaceManager> mMarketplaceManager;
    /**
     * Members injector for the superclass, so fields declared on AsyncDependencyInjectingActivity
     * are filled in the same pass.
     */
    private Binding<AsyncDependencyInjectingActivity> supertype;

    public BaseActivity$$InjectAdapter() {
        // A null provide key together with a "members/" key makes this binding inject an instance
        // it is given rather than construct one. The false marks it as not a singleton.
        super(null, "members/com.amazon.avod.client.BaseActivity", false,
                BaseActivity.class);
    }

    @Override
    public void attach(final Linker linker) {
        // Keys are fully qualified type names; BaseActivity.class is passed as the requesting
        // class, and the adapter's own class loader is used to load the type.
        mBlackCurtainNotifierFeature = (Binding<BlackCurtainNotifierFeature>) linker.requestBinding(
                "com.amazon.avod.client.activity.feature.BlackCurtainNotifierFeature",
                BaseActivity.class, getClass().getClassLoader());
        mAccountChangeWatcher = (Binding<DefaultAccountChangeWatcher>) linker.requestBinding(
                "com.amazon.avod.client.activity.feature.DefaultAccountChangeWatcher",
                BaseActivity.class, getClass().getClassLoader());
        mDeviceCapabilities = (Binding<IDeviceCapability>) linker.requestBinding(
                "com.amazon.avod.device.IDeviceCapability", BaseActivity.class,
                getClass().getClassLoader());
        mPinCheckFeature = (Binding<PinCheckFeature>) linker.requestBinding(
                "com.amazon.avod.contentrestriction.PinCheckFeature",
                BaseActivity.class, getClass().getClassLoader());
        mConfig = (Binding<Config>) linker.requestBinding("com.amazon.avod.util.Config",
                BaseActivity.class, getClass().getClassLoader());
        mSoftkeysBuilder = (Binding<ISoftkeysBuilder>) linker.requestBinding(
                "com.amazon.avod.device.ISoftkeysBuilder",
                BaseActivity.class, getClass().getClassLoader());
        mNetworkStateHandler = (Binding<NetworkStateHandlerFeature>) linker.requestBinding(
                "com.amazon.avod.client.activity.feature.NetworkStateHandlerFeature",
                BaseActivity.class, getClass().getClassLoader());
        mOfflineTransitionFeature = (Binding<OfflineTransitionFeature>) linker.requestBinding(
                "com.amazon.avod.client.activity.offline.OfflineTransitionFeature",
                BaseActivity.class, getClass().getClassLoader());
        mUserConfig = (Binding<UserConfig>) linker.requestBinding(
                "com.amazon.avod.config.UserConfig", BaseActivity.class,
                getClass().getClassLoader());
        mMarketplaceManager = (Binding<MarketplaceManager>) linker.requestBinding(
                "com.amazon.avod.identity.MarketplaceManager", BaseActivity.class,
                getClass().getClassLoader());
        // Unlike the field keys above, this asks for the superclass's "members/" key with two
        // extra flags, requesting its members injector instead of a provider of an instance.
        supertype = (Binding<AsyncDependencyInjectingActivity>) linker.requestBinding(
                "members/amazon.android.di.AsyncDependencyInjectingActivity", BaseActivity.class,
                getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(
            final Set<Binding<?>> getBindings,
            final Set<Binding<?>> injectMembersBindings) {
        // Every resolved binding, the superclass injector included, is reported as a
        // members-injection dependency, so the linker links all eleven before injectMembers runs;
        // nothing is added to getBindings.
        injectMembersBindings.add(mBlackCurtainNotifierFeature);
        injectMembersBindings.add(mAccountChangeWatcher);
        injectMembersBindings.add(mDeviceCapabilities);
        injectMembersBindings.add(mPinCheckFeature);
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mSoftkeysBuilder);
        injectMembersBindings.add(mNetworkStateHandler);
        injectMembersBindings.add(mOfflineTransitionFeature);
        injectMembersBindings.add(mUserConfig);
        injectMembersBindings.add(mMarketplaceManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(final BaseActivity object) {
        // Direct assignment works because these BaseActivity fields are package-private or
        // protected and this adapter sits in the same package; each get() may fail if its binding
        // was never linked.
        object.mBlackCurtainNotifierFeature = mBlackCurtainNotifierFeature.get();
        object.mAccountChangeWatcher = mAccountChangeWatcher.get();
        object.mDeviceCapabilities = mDeviceCapabilities.get();
        object.mPinCheckFeature = mPinCheckFeature.get();
        object.mConfig = mConfig.get();
        object.mSoftkeysBuilder = mSoftkeysBuilder.get();
        object.mNetworkStateHandler = mNetworkStateHandler.get();
        object.mOfflineTransitionFeature = mOfflineTransitionFeature.get();
        object.mUserConfig = mUserConfig.get();
        object.mMarketplaceManager = mMarketplaceManager.get();
        // The superclass injector runs last, after all ten of this class's own fields have been
        // set.
        supertype.injectMembers(object);
    }

}
