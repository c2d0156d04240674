package com.amazon.avod.client.prime;

/**
 * An interface for a class that controls a Amazon Video Prime FTV signup page. Abstracts the
 * different implementations for web-based endpoints and Interactions endpoints.
 */
public interface PrimeSignupController {
    /**
     * Initiate the signup flow by loading the first page.
     */
    void launchFlow();

    /**
     * Clean up any resources associated with the controller.
     */
    void destroy();

    /**
     * A listener for reporting on the relevant events in the signup process.
     */
    interface PrimeSignupEventListener {
        /**
         * Invoked by the controller when loading starts.
         */
        void onStartLoading();

        /**
         * Invoked by the controller when loading completes.
         *
         * @param loadStatus Status indicating whether the load was successful or failed.
         */
        void onStopLoading(final LoadStatus loadStatus);

        /**
         * The status of the page load.
         */
        enum LoadStatus {
            /**
             * The Interactions flow also reports this for a Complete response, just before
             * onWorkflowEnd.
             */
            SUCCESS,
            /**
             * In the Interactions flow this means no response came back. In the web-based flow it
             * means the page load failed.
             */
            FAILURE,
        }

        /**
         * Invoked by the controller when the Prime FTV workflow is complete.
         */
        void onWorkflowEnd();

        /**
         * Invoked by the controller when a workflow error happens.
         */
        void onError();
    }
}
