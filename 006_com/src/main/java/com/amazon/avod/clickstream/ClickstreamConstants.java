package com.amazon.avod.clickstream;

/**
 * Keys and limits shared by clickstream reporting. The single-call and batch APIs spell several of
 * the same fields differently, so the two key sets are not interchangeable.
 */
public class ClickstreamConstants {

    @Deprecated
    public static class BatchApiV2Constants {
        /**
         * The name of the parameter to be added in the API call.
         */
        public static final String PARAM_NAME = "bulkActions";

        /**
         * The separator in between all the values.
         */
        public static final String SEPARATOR = ";";

        /**
         * The version of the batch api.
         */
        public static final String VERSION_NUMBER = "2";
    }

    /**
     * Keys for the single api call. Note "pageTypeID" and "pageTypeIDSource" with a capital ID,
     * and "additionalRequestData".
     */
    public static class SingleApiCallParams {
        /**
         * The Key name for PageType in the single api call.
         */
        public static final String PAGE_TYPE = "pageType";

        /**
         * The Key name for PageTypeID in the single api call.
         */
        public static final String PAGE_TYPE_ID = "pageTypeID";

        /**
         * The Key name for PageTypeIDSource in the single api call.
         */
        public static final String PAGE_TYPE_ID_SOURCE = "pageTypeIDSource";

        /**
         * The Key name for SubPageType in the single api call.
         */
        public static final String SUB_PAGE_TYPE = "subPageType";

        /**
         * The Key name for RefMarker in the single api call.
         */
        public static final String REF_MARKER = "refMarker";

        /**
         * The Key name for PageAction in the single api call.
         */
        public static final String PAGE_ACTION = "pageAction";

        /**
         * The Key name for AdditionalRequestData in the single api call.
         */
        public static final String ADDITIONAL_REQUEST_DATA = "additionalRequestData";

        /**
         * The Key name for orderID in the single api call.
         */
        public static final String ORDER_ID = "orderId";

        /**
         * The Key name for startTime in the single api call.
         */
        public static final String START_TIME = "startTime";

        /**
         * Search fields go out under "keywords", "sprefix" and "qid", which differ from the
         * constant names.
         */
        public static final String SEARCH_QUERY = "keywords";

        public static final String SEARCH_PREFIX = "sprefix";

        public static final String QID = "qid";

        public static final String HIT_TYPE = "hitType";
    }

    /**
     * Batch spellings differ from SingleApiCallParams: "pageTypeId", "pageTypeIdSource", "action"
     * and "additionalData". The batch set has no START_TIME or search keys.
     */
    public static class BatchApiKeyNames {
        /**
         * The Key name for PageType in the batch api call.
         */
        public static final String PAGE_TYPE = "pageType";

        /**
         * The Key name for PageTypeID in the batch api call.
         */
        public static final String PAGE_TYPE_ID = "pageTypeId";

        /**
         * The Key name for PageTypeIDSource in the batch api call.
         */
        public static final String PAGE_TYPE_ID_SOURCE = "pageTypeIdSource";

        /**
         * The Key name for SubPageType in the batch api call.
         */
        public static final String SUB_PAGE_TYPE = "subPageType";

        /**
         * The Key name for RefMarker in the batch api call.
         */
        public static final String REF_MARKER = "refMarker";

        /**
         * The Key name for PageAction in the batch api call.
         */
        public static final String PAGE_ACTION = "action";

        /**
         * The Key name for AdditionalRequestData in the batch api call.
         */
        public static final String ADDITIONAL_REQUEST_DATA = "additionalData";

        /**
         * The Key name for orderID in the batch api call.
         */
        public static final String ORDER_ID = "orderId";

        /**
         * The name of the entry list container.
         */
        public static final String CONTAINER_NAME = "EntryList";

        /**
         * Same key as SingleApiCallParams.HIT_TYPE.
         */
        public static final String HIT_TYPE = "hitType";
    }

    /**
     * The key names for additional data to be added in the additionalRequestData.
     */
    public static class AdditionalRequestDataParams {

        /** The key name for the device orientation param. */
        public static final String DEVICE_ORIENTATION = "or";
    }

    /**
     * Maximum lengths of the clickstream fields.
     */
    public static class LengthLimits {

        /**
         * The maximum allowable length for ReferenceMarker.
         */
        public static final int REF_MARKER = 24;

        /**
         * The maximum allowable length for PageAction.
         */
        public static final int PAGE_ACTION = 30;

        /**
         * The maximum allowable length for PageType.
         */
        public static final int PAGE_TYPE = 17;

        /**
         * The maximum allowable length for PageTypeId.
         */
        public static final int PAGE_TYPE_ID = 20;

        /**
         * The maximum allowable length for PageTypeIdSource.
         */
        public static final int PAGE_TYPE_ID_SOURCE = 20;

        /**
         * The maximum allowable length for SubPageType.
         */
        public static final int SUB_PAGE_TYPE = 40;

        /**
         * The maximum allowable length for AdditionalRequestData.
         */
        public static final int ADDITIONAL_REQUEST_DATA = 150;

        /**
         * The maximum allowable length for the device orientation value in {@link AdditionalRequestDataParams}.
         */
        public static final int DEVICE_ORIENTATION = 5;
    }

    /**
     * Convention for placeholder names when sending params to batch API.
     */
    public static class Placeholders {

        /** Placeholder when an event is triggered not by a search interaction e.g. suggestions. */
        public static final String NO_SEARCH_PREFIX = null;
    }
}
