package com.amazon.avod.client.views.dynamic;

import android.os.Message;
import android.view.View;

import com.amazon.avod.util.task.BackgroundTaskCallback;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface that defines a dynamic view creator for use within an AVOD page. The owner of a
 * DynamicViewCreator is expected to call executeBackgroundLoadingTask() on it to initiate loading data
 * to create a view, then access the view via {@code getView()}.
 */
public interface DynamicViewCreator {
    /**
     * Returns the dynamic {@link View} that the creator creates. Please note that only the
     * {@link View} returned can be retrieved. If this interface is extended and other objects are used
     * during the creation of the view, they may not be accessed. Implementations should provide any
     * accessor needs for the objects they use. This may return null if this DynamicViewCreator failed
     * to load.
     */
    @Nullable
    View getView();

    /**
     * Completion reaches the caller only through the callback. HomeScreenSectionLoader frees the
     * request slot and starts the next section in onResult, so a creator that never calls back
     * keeps that slot occupied.
     */
    void executeBackgroundLoadingTask(@Nonnull BackgroundTaskCallback<DynamicViewLoadingResponse> callback);

    void pause();

    void resume();

    void finish();

    /**
     * The section loader treats all three codes alike: any response marks the section as finished
     * for listeners and completion.
     */
    enum LoadingResponseCode {
        LOADED,
        ERRORED,
        CANCELLED;
    }

    /**
     * Returns data relevant to a dynamic view when it finishes loading.
     */
    class DynamicViewLoadingResponse {
        private final LoadingResponseCode mLoadingCode;
        private final Message mErrorMessage;

        public DynamicViewLoadingResponse(@Nonnull final LoadingResponseCode loadingCode,
                @Nullable final Message errorMessage) {
            mLoadingCode = loadingCode;
            mErrorMessage = errorMessage;
        }

        /**
         * Returns the response code describing how the dynamic view finished loading.
         */
        @Nonnull
        public LoadingResponseCode getLoadingCode() {
            return mLoadingCode;
        }

        /**
         * Returns the error message associated with the dynamic view if it errored on load. If
         * {@code getLoadingCode()} is not {@code LoadingResponseCode.ERRORED}, this may be null.
         */
        @Nullable
        public Message getErrorMessage() {
            return mErrorMessage;
        }

        @Override
        public String toString() {
            // A missing error message prints as "null", for example "LOADED. error: null".
            return String.format("%s. error: %s", mLoadingCode, mErrorMessage);
        }
    }
}
