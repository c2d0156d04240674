/*
 * Receives ClientSDK broadcasts that name a service call in the "call" extra, and dispatches each
 * one to a matching action for purchase, add-to-watchlist or remove-from-watchlist. The receiver
 * calls goAsync so the broadcast stays open while the action works, then hands the PendingResult
 * to that action. The action must finish it exactly once, after writing callResponseType (and
 * callErrorCode on failure) into the result extras. Purchases run through PurchaseTask; watchlist
 * changes go through service clients that reply to an SDKResponseHandler on the main looper. After
 * a successful purchase the player is prepared or the content is whisper cached, depending on
 * content type.
 */
package com.amazon.avod.client.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemCache;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.errorhandlers.ErrorCodeUtils;
import com.amazon.avod.guice.DependencyInjector;
import com.amazon.avod.playbackclient.sdk.SdkBroadcastConstants;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheConfig;
import com.amazon.avod.playbackclient.whispercache.WhisperCachingService;
import com.amazon.avod.purchase.PurchaseResolver;
import com.amazon.avod.purchase.PurchaseResult;
import com.amazon.avod.purchase.Purchaser;
import com.amazon.avod.sdk.CacheLevel;
import com.amazon.avod.sdk.Constants;
import com.amazon.avod.service.AddToWatchlistServiceClient;
import com.amazon.avod.service.PurchaseServiceClient;
import com.amazon.avod.service.RemoveFromWatchlistServiceClient;
import com.amazon.avod.threading.ATVAndroidAsyncTask;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ServiceResponseStatus;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Broadcast receiver for the ClientSDK to perform service calls
 */
public class ServiceClientBroadcastReceiver extends BroadcastReceiver {
   /**
    * Keys are the exact values accepted in the "call" extra. The action objects are shared by
    * every broadcast, so each call's data travels only in the execute arguments.
    */
   private static final ImmutableMap<String, SdkBroadcastConstants.ServiceClientAction> ACTION_MAP = ImmutableMap.of(
           "purchase", new PurchaseActionServiceClientAction(),
           "addToWatchlist", new AddWatchlistPurchaseActionServiceClientAction(),
           "removeFromWatchlist", new RemoveWatchlistPurchaseActionServiceClientAction());

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // goAsync lets work continue after onReceive returns, and the broadcast is not complete
        // until finish is called, so every path below must end in exactly one finish.
        final PendingResult result = goAsync();
        final String serviceClientCall = intent.getStringExtra("call");
        // A missing or empty call extra is logged and finished at once, with no result extras set.
        if (TextUtils.isEmpty(serviceClientCall)) {
            DLog.error("ServiceClientBroadcastReceiver called without a service call to make");
            result.finish();
            return;
        } else {
            DLog.logf("Receiving external service client call from ClientSDK (call: , %s, )", serviceClientCall);
        }

        // Lookup is exact and case-sensitive; for example "Purchase" finds no entry and ends in
        // the else branch.
        final SdkBroadcastConstants.ServiceClientAction matchedAction = ACTION_MAP.get(serviceClientCall);
        if (matchedAction != null) {
            // Only recognised calls send the local UPDATE_SYNC broadcast, and it goes out before
            // the action starts, so in-app listeners are notified even if the action later fails.
            final Intent syncIntent = new Intent("com.amazon.avod.UPDATE_SYNC");
            LocalBroadcastManager.getInstance(context).sendBroadcast(syncIntent);

            // From here the action owns the PendingResult and is the one that finishes it.
            matchedAction.execute(context, intent, result);
      } else if (result != null) {
         // An unrecognised call ends the broadcast without any result extras.
         result.finish();
      }
   }

    /**
     * Performs the purchase for one asin and reports the outcome through the PendingResult it was
     * given, finishing that result in onPostExecute.
     */
    private static final class PurchaseTask extends ATVAndroidAsyncTask<Void, Void, PurchaseResult> {

        private final String mAsin;
        private final PendingResult mPendingResult;
        private final Context mContext;

        /**
         * Purchase Task for External service client ServiceClient purchase calls
         *
         * @param asin the asin of the item to purchase
         * @param pendingResult The Broadcast Pending Result for setting call result
         * @param context Android context
         */
        public PurchaseTask(final String asin, final PendingResult pendingResult, final Context context) {
            mAsin = asin;
            mPendingResult = pendingResult;
            mContext = context;
        }

        @Override
        protected PurchaseResult doInBackground(final Void... params) {
            final PurchaseServiceClient serviceClient = new PurchaseServiceClient();
            final PurchaseResolver purchaseResolver = DependencyInjector.getInstance(mContext, PurchaseResolver.class);
            final Purchaser purchaser = new Purchaser(serviceClient, purchaseResolver, mAsin, null, null);

            final PurchaseResult result = purchaser.purchase();
            // Clear the items from the cache so we refetch them after the purchase is completed
            if (result.isPurchaseSuccessful()) {
                // Only successful purchases touch the cache, so failures leave it unchanged; each
                // resolved item's related asins are removed as a group, and an empty resolved list
                // evicts nothing.
                final ItemCache itemCache = DependencyInjector.getInstance(mContext, ItemCache.class);
                for (final Item item : result.getResolvedItems()) {
                    // remove the asins under each item, so if by any chance we keep them, they won't be stale
                    itemCache.removeAll(item.getRelatedAsins());
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(final PurchaseResult purchaseResult) {
            // Passing true creates the extras bundle if none exists, so the puts below never hit a
            // null bundle.
            final Bundle resultExtras = mPendingResult.getResultExtras(true);
            if (purchaseResult.isPurchaseSuccessful()) {
                resultExtras.putInt("callResponseType", Constants.CallResponseType.SUCCESS.getResponseCode());
                final ContentType contentType = purchaseResult.getContentType();
                // Movies and episodes get the player prepared for the purchased asin, seasons are
                // whisper cached at level L1, and any other content type only reports success.
                if (ContentType.isMovie(contentType) || ContentType.isEpisode(contentType)) {
                    preparePlayer(mContext, mAsin);
                } else if (ContentType.isSeason(contentType)) {
                    whisperCacheContent(mContext, mAsin);
                }
            } else {
                // A failure reports the error string of the purchase's error code alongside the
                // FAILURE response type.
                resultExtras.putInt("callResponseType", Constants.CallResponseType.FAILURE.getResponseCode());
                resultExtras.putString("callErrorCode", purchaseResult.getErrorCode().getErrorString());
            }
            mPendingResult.finish();
        }
    }

    /**
     * Completes a watchlist broadcast when the service client posts its reply Message to this
     * handler.
     */
    private static class SDKResponseHandler extends Handler {
      private final String mCallDescription;
      private final PendingResult mResult;

      SDKResponseHandler(@Nullable final String callDescription, @Nonnull final PendingResult result) {
         // Because it is bound to the main looper, handleMessage runs on the main thread whichever
         // thread sends the reply.
         super(Looper.getMainLooper());
         mCallDescription = callDescription;
         // A null PendingResult fails here at construction rather than later inside handleMessage.
         mResult = Preconditions.checkNotNull(result, "PendingResult");
      }

      @Override
      public void handleMessage(final Message msg) {
         populateResultFromMessage(msg, mResult, mCallDescription);
         // One handler is built per call, and the first Message it handles finishes the broadcast
         // after the extras are filled in.
         mResult.finish();
      }

      private void populateResultFromMessage(@Nonnull final Message msg, @Nonnull final PendingResult result, @Nullable final String callDescription) {
         final Bundle extras = result.getResultExtras(true);
         // Success depends only on msg.what matching ServiceResponseStatus.SUCCESS's code; every
         // other value is reported as FAILURE, with an error code taken from the message.
         if (msg.what == ServiceResponseStatus.SUCCESS.getCode()) {
            extras.putInt("callResponseType", Constants.CallResponseType.SUCCESS.getResponseCode());
         } else {
            extras.putInt("callResponseType", Constants.CallResponseType.FAILURE.getResponseCode());
            extras.putString("callErrorCode", ErrorCodeUtils.getErrorCode(msg));
         }
      }

    }

    /**
     * Asks WhisperCachingService to prepare the player for a single asin, passed as a plain string
     * under asinList.
     */
    private static void preparePlayer(final @Nonnull Context context, final @Nonnull String asin) {
        final Intent serviceIntent = new Intent(context, WhisperCachingService.class)
                .putExtra("command", WhisperCachingService.Command.PREPARE_PLAYER)
                .putExtra("asinList", asin);
        context.startService(serviceIntent);
    }

    /**
     * Uses the same service and asinList extra as preparePlayer, but sends the whisper cache
     * command with cache level L1.
     */
    private static void whisperCacheContent(final @Nonnull Context context, final @Nonnull String asin) {
        final Intent serviceIntent = new Intent(context, WhisperCachingService.class)
                .putExtra("command", WhisperCachingService.Command.WHISPER_CACHE_CONTENT)
                .putExtra("asinList", asin)
                .putExtra("whisperCacheLevel", CacheLevel.L1.getLevel());

        context.startService(serviceIntent);
    }

   /**
    * Handles "purchase": checks the asin, optionally starts whisper caching up front, then hands
    * the PendingResult to a PurchaseTask.
    */
   private static class PurchaseActionServiceClientAction implements SdkBroadcastConstants.ServiceClientAction {

       /**
        * Read once when the action is constructed; since the action lives in the static map, that
        * happens once when the receiver class is initialised.
        */
       private final WhisperCacheConfig mWhisperCacheConfig = WhisperCacheConfig.getInstance();

       @Override
       public void execute(final Context context, final Intent intent, final PendingResult pendingResult) {
           final String asin = intent.getStringExtra("asin");
           // Only a missing asin is rejected; an empty string still goes on to the purchase.
           if (asin == null) {
               DLog.error("ServiceClientBroadcastReceiver tried to do a purchase call without an asin");
               pendingResult.finish();
               return;
           }

           DLog.logf("External service client call extras: asin=%s", asin);
           // When this is enabled, caching starts before the purchase result is known, so a
           // successful season purchase also sends a second whisper cache request from
           // onPostExecute.
           if (mWhisperCacheConfig.shouldCacheContentOnPurchase()) {
               whisperCacheContent(context, asin);
           }

           final PurchaseTask backgroundPurchaseTask = new PurchaseTask(asin, pendingResult, context);
           // The PendingResult is finished by PurchaseTask.onPostExecute, not here.
           backgroundPurchaseTask.execute();
       }
   }

   /**
    * Handles "addToWatchlist": it needs an asin extra and finishes the broadcast from
    * SDKResponseHandler when the service client replies.
    */
   private static class AddWatchlistPurchaseActionServiceClientAction implements SdkBroadcastConstants.ServiceClientAction {
       @Override
       public void execute(Context context, final Intent intent, final PendingResult result) {
           final String asin = intent.getStringExtra("asin");
           if(asin == null) {
               DLog.error("ServiceClientBroadcastReceiver tried to add to watchlist without an asin");
               result.finish();
               return;
           }
           DLog.logf("External service client call extras: asin=%s", asin);

           final AddToWatchlistServiceClient addToWatchlistServiceClient = DependencyInjector.getInstance(context,
                   AddToWatchlistServiceClient.class);
           // The handler holds the PendingResult, so completing the broadcast depends on
           // addTitleToWatchlist sending it a Message.
           final Handler responseHandler = new SDKResponseHandler("addToWatchlist", result);
           addToWatchlistServiceClient.addTitleToWatchlist(responseHandler, asin);
       }
   }

   /**
    * Mirrors the add action for "removeFromWatchlist", using RemoveFromWatchlistServiceClient and
    * the same handler-based completion.
    */
   private static class RemoveWatchlistPurchaseActionServiceClientAction implements SdkBroadcastConstants.ServiceClientAction {
       @Override
       public void execute(Context context, final Intent intent, final PendingResult result) {
           final String asin = intent.getStringExtra("asin");
           if(asin == null) {
               DLog.error("ServiceClientBroadcastReceiver tried to remove from watchlist without an asin");
               result.finish();
               return;
           }
           DLog.logf("External service client call extras: asin=%s", asin);

           final RemoveFromWatchlistServiceClient removeFromWatchlistServiceClient = DependencyInjector.getInstance(context,
                   RemoveFromWatchlistServiceClient.class);
           final Handler responseHandler = new SDKResponseHandler("removeFromWatchlist", result);
           removeFromWatchlistServiceClient.removeTitleFromWatchlist(responseHandler, asin);
       }
   }
}
