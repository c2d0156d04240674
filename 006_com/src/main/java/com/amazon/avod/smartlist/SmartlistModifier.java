/*
 * Sends a smartlist content action for one video to the service on a background task and reports
 * the outcome. executeAction checks its arguments and hands an ExecuteContentActionTask to the
 * injected executor. The task builds the query, calls the service client in doInBackground, and in
 * onPostExecute treats a null response as failure. On success it first tells the change manager
 * about every list the action modifies, then invokes the optional callback.
 */
package com.amazon.avod.smartlist;

import android.os.AsyncTask;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.SmartlistContentActionResponse;
import com.amazon.avod.service.SmartlistContentActionServiceClient;
import com.amazon.avod.threading.AsyncTaskExecutor;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.SmartlistContentAction;
import com.amazon.avod.util.config.categories.SmartlistInputParam;
import com.google.common.base.Preconditions;

import org.apache.http.HttpException;

/**
 * This manager is used to execute actions must be performed to add or remove video assets
 * to or from smartlist services.
 */
public class SmartlistModifier {
    /**
     * Callback interface for action response.
     */
    public interface SmartlistActionResponseCallback {
        /**
         * Called after the change manager has been told about each modified list.
         */
        void onSuccess(SmartlistContentAction action);
        /**
         * Covers both a caught service or HTTP exception and a null response from the client.
         */
        void onFailure(SmartlistContentAction action);
    }

    private final SmartlistContentActionServiceClient mServiceClient;
    private final AsyncTaskExecutor mAsyncTaskExecutor;
    private final SmartlistChangeManager mSmartlistChangeManager;

    public SmartlistModifier(final SmartlistContentActionServiceClient serviceClient,
            final AsyncTaskExecutor asyncTaskExecutor,
            final SmartlistChangeManager smartlistChangeManager) {
        mServiceClient = serviceClient;
        mAsyncTaskExecutor = asyncTaskExecutor;
        mSmartlistChangeManager = smartlistChangeManager;
    }

    /**
     * Executes a content action for the given video asset.
     *
     * @param asin the asin of the video.
     * @param action the smartlist action to perform.
     * @param callback callback for the action result.
     */
    public void executeAction(final String asin, final SmartlistContentAction action, final SmartlistActionResponseCallback callback) {
        // The callback is not checked; a null callback simply gets no result.
        Preconditions.checkNotNull(asin, "Cannot execution smartlist action with null asin");
        Preconditions.checkNotNull(action, "Cannot execution null smartlist action");

        // An empty Void array is passed because doInBackground ignores its parameters.
        mAsyncTaskExecutor.execute(new ExecuteContentActionTask(asin, action, callback), new Void[0]);
    }

    /**
     * Background task for executing an action for an asset via the content action service endpoint.
     */
    private class ExecuteContentActionTask extends AsyncTask<Void, Void, SmartlistContentActionResponse> {
        private final String mAsin;
        private final SmartlistContentAction mAction;
        private final SmartlistActionResponseCallback mResponseCallback;

        public ExecuteContentActionTask(final String asin, final SmartlistContentAction action, final SmartlistActionResponseCallback callback) {
            mAsin = asin;
            mAction = action;
            mResponseCallback = callback;
        }

        @Override
        protected SmartlistContentActionResponse doInBackground(final Void... params) {
            // Stays null when either caught exception occurs, which onPostExecute reports as
            // failure; other exceptions are not caught here.
            SmartlistContentActionResponse response = null;
            try {
                final String uri = mAction.getURI();
                final String query = buildQuery(mAsin, mAction);
                response = mServiceClient.executeContentAction(uri, query);
            } catch (final AVODRemoteException e) {
                DLog.error("Error executing custom smartlist action", e);
            } catch (final HttpException e) {
                DLog.error("Error executing custom smartlist action", e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(final SmartlistContentActionResponse response) {
            // AsyncTask delivers this on the main thread, so callbacks and listener notifications
            // run there.
            if (response == null) {
                onFailure();
            } else {
                onSuccess();
            }
        }

        private void onSuccess() {
            // Notify that the action was a success for all smartlist types affected by the action.
            for (final String smartlistType : mAction.getListsBeingModified()) {
                // A type with no registered listeners causes no calls.
                mSmartlistChangeManager.notifySmartlistChanged(smartlistType);
            }
            if (mResponseCallback != null) {
                mResponseCallback.onSuccess(mAction);
            }
        }

        private void onFailure() {
            if (mResponseCallback != null) {
                mResponseCallback.onFailure(mAction);
            }
        }

        private String buildQuery(final String asin, final SmartlistContentAction action) {
            // Starts from the action's base query and appends name=asin for each ASIN-typed
            // parameter, skipping other types; e.g. base "a=1" with parameter "asin" and asin
            // "B00X" gives "a=1&asin=B00X", and an empty base gives "asin=B00X" without a leading
            // ampersand. Values are appended without URL encoding.
            final StringBuilder query = new StringBuilder(action.getQuery());
            for (final SmartlistInputParam param : action.getInputParamList()) {
                if (SmartlistInputParam.InputParamType.ASIN.equals(param.getParamType())) {
                    if (query.length() > 0) {
                        query.append("&");
                    }
                    query.append(param.getParamName()).append("=").append(asin);
                }
            }
            return query.toString();
        }
    }
}
