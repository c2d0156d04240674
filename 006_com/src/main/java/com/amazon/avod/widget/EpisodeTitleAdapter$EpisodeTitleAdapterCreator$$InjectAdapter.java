package com.amazon.avod.widget;

import com.amazon.avod.client.views.EpisodeDetailView;
import com.amazon.avod.client.views.OwnedEpisodeButtonView;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link javax.inject.Inject Injection} constructor adapter for {@link EpisodeTitleAdapter.EpisodeTitleAdapterCreator EpisodeTitleAdapter.EpisodeTitleAdapterCreator}.
 */
public final class EpisodeTitleAdapter$EpisodeTitleAdapterCreator$$InjectAdapter extends Binding<EpisodeTitleAdapter.EpisodeTitleAdapterCreator> implements Provider<EpisodeTitleAdapter.EpisodeTitleAdapterCreator> {
    /**
     * Bindings for the four parameters of the creator's injectable constructor. They stay null
     * until attach runs.
     */
    private Binding<EpisodeDetailView.EpisodeDetailViewDependencies> episodeDetailViewDependencies;
    private Binding<EpisodeTitleAdapter.EpisodeTitleAdapterDependencies> episodeTitleAdapterDependencies;
    private Binding<OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies> ownedEpisodeButtonViewDependencies;
    private Binding<MarketplaceAwarePriceFormatter> marketplaceAwarePriceFormatter;

    /**
     * Constructs a new {@code EpisodeTitleAdapterCreator EpisodeTitleAdapter.EpisodeTitleAdapterCreator}. that injects members of its super types.
     */
    public EpisodeTitleAdapter$EpisodeTitleAdapterCreator$$InjectAdapter() {
        // Keys use the binary name with $ for the nested class and must match what other bindings
        // request. false marks it as not a singleton, so each get builds a new creator.
        super("com.amazon.avod.widget.EpisodeTitleAdapter$EpisodeTitleAdapterCreator", "members/com.amazon.avod.widget.EpisodeTitleAdapter$EpisodeTitleAdapterCreator", false, EpisodeTitleAdapter.EpisodeTitleAdapterCreator.class);

    }

    /**
     * Links the underlying injections.
     * 
     * @param linker is used to link the underlying injections.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified parameter type. The creator class is recorded as the
        // type that requires it.
        episodeDetailViewDependencies = (Binding<EpisodeDetailView.EpisodeDetailViewDependencies>) linker.requestBinding("com.amazon.avod.client.views.EpisodeDetailView$EpisodeDetailViewDependencies", EpisodeTitleAdapter.EpisodeTitleAdapterCreator.class, getClass().getClassLoader());
        episodeTitleAdapterDependencies = (Binding<EpisodeTitleAdapter.EpisodeTitleAdapterDependencies>) linker.requestBinding("com.amazon.avod.widget.EpisodeTitleAdapter$EpisodeTitleAdapterDependencies", EpisodeTitleAdapter.EpisodeTitleAdapterCreator.class, getClass().getClassLoader());
        ownedEpisodeButtonViewDependencies = (Binding<OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies>) linker.requestBinding("com.amazon.avod.client.views.OwnedEpisodeButtonView$OwnedEpisodeButtonViewDependencies", EpisodeTitleAdapter.EpisodeTitleAdapterCreator.class, getClass().getClassLoader());
        marketplaceAwarePriceFormatter = (Binding<MarketplaceAwarePriceFormatter>) linker.requestBinding("com.amazon.avod.util.MarketplaceAwarePriceFormatter", EpisodeTitleAdapter.EpisodeTitleAdapterCreator.class, getClass().getClassLoader());
    }

    /**
     * Sets the Bindings that have already been linked.
     * 
     * @param getBindings are the Bindings needed to inject this type.
     * @param injectMembersBindings are the members needed to be injected as part of this type.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only constructor parameters are listed. The creator has no injected fields, so
        // injectMembersBindings stays empty.
        getBindings.add(episodeDetailViewDependencies);
        getBindings.add(episodeTitleAdapterDependencies);
        getBindings.add(ownedEpisodeButtonViewDependencies);
        getBindings.add(marketplaceAwarePriceFormatter);
    }

    /**
     * @return {@link EpisodeTitleAdapter.EpisodeTitleAdapterCreator}. created by this Binding.
     */
    @Override
    public EpisodeTitleAdapter.EpisodeTitleAdapterCreator get() {
        // Arguments follow the constructor's parameter order. attach must have run first, or the
        // bindings are still null.
        EpisodeTitleAdapter.EpisodeTitleAdapterCreator result = new EpisodeTitleAdapter.EpisodeTitleAdapterCreator(episodeDetailViewDependencies.get(), episodeTitleAdapterDependencies.get(), ownedEpisodeButtonViewDependencies.get(), marketplaceAwarePriceFormatter.get());
        return result;
    }

}
