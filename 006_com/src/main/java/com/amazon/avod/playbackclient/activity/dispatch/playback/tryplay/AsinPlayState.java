/*
 * Resolves the asin in the current dispatch context into either a streamable item or a downloaded
 * library item, then moves the dispatch on to the matching next state. executeAction picks the
 * online or offline path by data connectivity. The online path fetches item details from the
 * service and, on success, stores the item in the context and continues to the item play state. A
 * failed lookup becomes an error state unless the context carries download info, in which case the
 * offline path runs instead; that path stores the library item and continues to the prepare play
 * state.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import android.app.Activity;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchContext;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Provider;

import org.apache.http.HttpException;

/**
 * A state which is responsible for pulling item information for a given Asin and proceeding
 * to the correct play state. If the item cannot be retrieved and a download is available,
 * it falls back to the offline state to attempt the downloaded playback.
 */
public class AsinPlayState extends VideoPlayState {
    
    /**
     * Checked on every executeAction call to choose between fetching item details and using the
     * local download.
     */
    private final DataConnection mDataConnection;
    /**
     * A service client is obtained from this provider on each online lookup rather than held
     * between calls.
     */
    private final Provider<GetAsinDetailsServiceClient> mGetAsinDetailsServiceClientProvider;
    private final VideoDispatchData.InternalFactory mVideoDispatchDataFactory;

    AsinPlayState(final @Nonnull DataConnection dataConnection,
            final @Nonnull Provider<GetAsinDetailsServiceClient> getAsinDetailsServiceClientProvider,
            final @Nonnull VideoDispatchData.InternalFactory videoDispatchDataFactory
            ) {
        mDataConnection = Preconditions.checkNotNull(dataConnection);
        mGetAsinDetailsServiceClientProvider = Preconditions.checkNotNull(getAsinDetailsServiceClientProvider);
        // Builds the updated dispatch data after a lookup, and the copies replace the context's
        // data through updateFromData.
        mVideoDispatchDataFactory = videoDispatchDataFactory;
    }

    @Override
    public void executeAction() {
        VideoPlayState nextState;
        // Connectivity is sampled once here, yet the online path can still end on the offline path
        // if the lookup fails and a download exists.
        if (mDataConnection.hasDataConnection()) {
            nextState = getStateForOnline();
        } else {
            nextState = getStateForOffline();
        }
        goToAndExecute(nextState);
    }
   
    private VideoPlayState getStateForOnline() {
        VideoPlayState nextState;
        
        final Activity activity = getActivityIfAvailable();
        // The activity is only checked for presence, and both the online and offline paths end in
        // ACTIVITY_UNAVAILABLE when it is missing.
        if (activity == null) {
            nextState = getFactory().newErrorState(ErrorState.Error.ACTIVITY_UNAVAILABLE);
        } else {
            VideoDispatchContext context = getContext();

            final VideoDispatchData initialData = context.getDispatchData();
            final String asin = initialData.getAsin();

            final Item item;
            try {
                final GetAsinDetailsServiceClient getAsinDetailsClient = mGetAsinDetailsServiceClientProvider.get();
                item = getAsinDetailsClient.getASINDetails(GetASINDetailsParamBuilder.buildForAsin(asin));
                // A null item is handled like a thrown service error: it gets SERVICE_CALL_FAILED
                // with no error code and still gets the download fallback.
                if (item == null) {
                    final String errorMessage = String.format(
                            "%s: Server request failure; empty item list returned for Asin %s",
                            "VDSM", asin);
                    DLog.error(errorMessage);
                    nextState = getFactory().newErrorState(ErrorState.Error.SERVICE_CALL_FAILED, null, errorMessage);
                    
                    // Returns early so the success steps below never run with a null item.
                    return getStateForServiceCallFailure(asin, nextState);
                }
            } catch (final AVODRemoteException e) {
                final String errorMessage = String.format(
                        "%s: Server request failure; cannot get item for Asin %s",
                        "VDSM", asin);
                DLog.exception(e, errorMessage);
                // Only the remote exception carries a server error code into the error state; the
                // HTTP failure below passes null instead.
                nextState = getFactory().newErrorState(ErrorState.Error.SERVICE_CALL_FAILED, e.getErrorCode(), errorMessage);
                
                return getStateForServiceCallFailure(asin, nextState);
            } catch (final HttpException e) {
                final String errorMessage = String.format(
                            "%s: Server request failure; cannot get item for Asin %s",
                            "VDSM", asin);
                DLog.exception(e, errorMessage);
                nextState = getFactory().newErrorState(ErrorState.Error.SERVICE_CALL_FAILED, null, errorMessage);

                return getStateForServiceCallFailure(asin, nextState);
            }

            // The context is updated before the next state is created, so the fetched item is
            // already in place when that state executes.
            final VideoDispatchData dispatchData = mVideoDispatchDataFactory.copyWithItem(initialData, item);
            context.updateFromData(dispatchData);

            nextState = getFactory().newItemPlayState();
        }

        return nextState;
    }

    /**
     * Keeps the prepared error state unless download info exists; for example, a failed lookup for
     * an asin that is also downloaded ends in the prepare play state (given an activity) instead
     * of the error.
     */
    private VideoPlayState getStateForServiceCallFailure(final String asin, final VideoPlayState defaultState) {
        VideoPlayState nextState = defaultState;
        if (getContext().getDownloadInfo().isPresent()) {
            DLog.errorf("%s: Falling back to offline state because item could not be retrieved for Asin %s",
                    "VDSM", asin);
            // This re-checks the activity and the download info, and since the download info was
            // just seen present, it goes on to the downloaded copy.
            nextState = getStateForOffline();
        }
        return nextState;
    }
   
    private VideoPlayState getStateForOffline() {
        VideoPlayState nextState;
        
        final Activity activity = getActivityIfAvailable();
        if (activity == null) {
            nextState = getFactory().newErrorState(ErrorState.Error.ACTIVITY_UNAVAILABLE);
        } else {
            final VideoDispatchContext context = getContext();

            final VideoDispatchData initialData = context.getDispatchData();
            final Optional<ClientDownloadInfo> downloadInfoOptional = context.getDownloadInfo();

            // When nothing is downloaded this is only reached from the no-connection branch, which
            // is why the error names the missing data connection.
            if (!downloadInfoOptional.isPresent()) {
                nextState = getFactory().newErrorState(ErrorState.Error.PLAYBACK_UNAVAILABLE_NO_DATA_CONNECTION);
            } else {
                final ClientDownloadInfo downloadInfo = downloadInfoOptional.get();
                final LibraryItem libraryItem = downloadInfo.getLibraryItem();

                // The download's library item goes into the dispatch data, and playback
                // preparation follows instead of the item play state.
                final VideoDispatchData dispatchData = mVideoDispatchDataFactory.copyWithLibraryItem(initialData, libraryItem);
                context.updateFromData(dispatchData);
                nextState = getFactory().newPreparePlayState();
            }
        }

        return nextState;
    }
}
