/*
 * Fetches one cast member's filmography from the browse service and implements Guava's Function,
 * which lets FilmographyLoader place it in its chain of loaders. apply reads the id and name from
 * the key, builds browse parameters with the configured extra query string and a fixed result
 * count, and makes one blocking request through a new client. It returns null when there is no
 * data connection, or when the request throws a remote or HTTP exception, which it logs.
 */
package com.amazon.avod.imdb.filmography;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.util.BrowseParams;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;

import org.apache.http.HttpException;

import javax.annotation.Nonnull;

/**
 * FilmographyNetworkLoader is responsible for network loading a filmography.
 * It makes a call to the BrowseService with the given castIds to retrieve the
 * filmography belonging to that cast member.
 *
 * This loader does not perform any retries.
 */
public class FilmographyNetworkLoader implements Function<CastMemberKey, ItemContainer<Item>> {
    private final DataConnection mDataConnection;
    private final ItemFactory mItemFactory;
    private final FilmographyQueryConfig mConfig;

    public FilmographyNetworkLoader(@Nonnull final DataConnection dataConnection,
                                    @Nonnull final ItemFactory itemFactory) {
        // Uses the shared query config singleton; the package-private constructor lets a different
        // config be supplied.
        this(dataConnection, itemFactory, FilmographyQueryConfig.getInstance());
    }

    @VisibleForTesting
    FilmographyNetworkLoader(@Nonnull final DataConnection dataConnection,
                             @Nonnull final ItemFactory itemFactory,
                             @Nonnull final FilmographyQueryConfig filmographyQueryConfig) {
        mDataConnection = dataConnection;
        mItemFactory = itemFactory;
        mConfig = filmographyQueryConfig;
    }

    @Override
    public ItemContainer<Item> apply(@Nonnull final CastMemberKey castMemberKey) {
        final String castId = castMemberKey.getCastId();
        final String castName = castMemberKey.getCastName();

        try {
            // Without a connection the if is skipped and control falls through to the null return,
            // with no request and no log.
            if (mDataConnection.hasDataConnection()) {
                final BrowseParams params = BrowseParams.FilmographyBuilder
                        .newCastFilmographyBuilder(castId, castName)
                        .setAdditionalQueryParams(mConfig.getAdditionalQueryParams())
                        .setNumberOfResults(12)
                        .build();
                // A new client is created for each call, built on the stored item factory.
                final BrowseServiceClient serviceClient = new BrowseServiceClient(mItemFactory);
                return serviceClient.getBrowseItems(params);
            }
        } catch (final AVODRemoteException avodRemoteException) {
            DLog.exceptionf(avodRemoteException, "Error while retrieving filmography for castId [%s]", castId);
        } catch (final HttpException httpException) {
            DLog.exceptionf(httpException, "Error while retrieving filmography for castId [%s]", castId);
        }

        // Null covers both the no-connection case and a caught failure, so callers cannot tell
        // them apart from the result.
        return null;
    }

    @Override
    public String toString () {
        return "filmography network loader";
    }
}
