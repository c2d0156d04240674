/*
 * Dagger binding that builds DownloadWifiWarningStage instances. attach must run first, because it
 * fills both binding fields from the Linker: one for the MobileVideoInfoActivityProvider
 * constructor argument and one for member injection of the Stage supertype. get constructs the
 * stage with the provided value, then injectMembers hands the new object to the Stage members
 * binding. getDependencies reports both bindings so the object graph can check them.
 */
package com.amazon.avod.download.internal;

import com.amazon.avod.actionchain.Stage;
import com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DownloadWifiWarningStage$$InjectAdapter extends Binding<DownloadWifiWarningStage> implements Provider<DownloadWifiWarningStage>, MembersInjector<DownloadWifiWarningStage> {
    private Binding<MobileVideoInfoActivityProvider> mobileVideoInfoActivityProvider;
    private Binding<Stage> supertype;

    public DownloadWifiWarningStage$$InjectAdapter() {
        // The provide key is the class name and the members key adds the members/ prefix; false
        // marks the binding as not a singleton, so each get call builds a new stage.
        super("com.amazon.avod.download.internal.DownloadWifiWarningStage", "members/com.amazon.avod.download.internal.DownloadWifiWarningStage", false, DownloadWifiWarningStage.class);
    }

    @Override // dagger.internal.Binding
    public void attach(Linker linker) {
        this.mobileVideoInfoActivityProvider = (Binding<MobileVideoInfoActivityProvider>) linker.requestBinding("com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider", DownloadWifiWarningStage.class, getClass().getClassLoader());
        // The members/ key asks only for field injection into Stage, not for constructing a Stage.
        this.supertype = (Binding<Stage>) linker.requestBinding("members/com.amazon.avod.actionchain.Stage", DownloadWifiWarningStage.class, getClass().getClassLoader(), false, true);
    }

    @Override // dagger.internal.Binding, javax.inject.Provider
    public DownloadWifiWarningStage get() {
        DownloadWifiWarningStage result = new DownloadWifiWarningStage(this.mobileVideoInfoActivityProvider.get());
        // Member injection runs after construction so that the inherited Stage fields are set
        // before the stage is returned.
        injectMembers(result);
        return result;
    }

    @Override // dagger.internal.Binding
    public void injectMembers(DownloadWifiWarningStage object) {
        this.supertype.injectMembers(object);
    }

    @Override // dagger.internal.Binding
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(this.mobileVideoInfoActivityProvider);
        injectMembersBindings.add(this.supertype);
    }
}
