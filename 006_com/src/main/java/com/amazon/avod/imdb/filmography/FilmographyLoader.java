package com.amazon.avod.imdb.filmography;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.ChainOfResponsibility;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * FilmographyLoader is responsible for loading filmographies associated with a cast member ID.
 * Filmographies can only be loaded from the network for now.
 */
public class FilmographyLoader {

    /**
     * Chain whose result loadFilmography returns as is; the network loader is the only link added
     * here.
     */
    private final ChainOfResponsibility<CastMemberKey, ItemContainer<Item>> mLoadChain;

    public FilmographyLoader(@Nonnull final DataConnection dataConnection, @Nonnull final ItemFactory itemFactory) {
        this(new FilmographyNetworkLoader(dataConnection, itemFactory));
    }

    @VisibleForTesting
    FilmographyLoader(@Nonnull final FilmographyNetworkLoader networkLoader) {
        // With the network loader as the only link, a null from it is the chain's result.
        mLoadChain = ChainOfResponsibility.firstApply(networkLoader);
    }

    /**
     * Retrieves the given castMemberKey's filmography in a blocking fashion.
     *
     * @param castMemberKey An unique mapping for a cast member, somewhat analogous to a (support) actor.
     *
     * @return the filmography (list of browse items) for the castMemberKey or null if an error occurs.
     */
    @Nullable
    public ItemContainer<Item> loadFilmography(@Nonnull final CastMemberKey castMemberKey) {
        final ItemContainer<Item> filmographyList = mLoadChain.apply(castMemberKey);
        // CastMemberKey defines no toString, so the key is logged with the default Object form.
        DLog.logf("Retrieved filmography for castId [%s]: [%s]", castMemberKey, filmographyList);
        return filmographyList;
    }
}
