/*
 * Fixed English strings and one size constant for the debug toggler's screen, dialogs and
 * notification, kept as Java constants rather than Android resources. Strings groups the text by
 * feature, and Dimens holds the layout size.
 */
package com.amazon.avod.debugtoggler.internal;

public class DebugTogglerResources {
    public static class Strings {
        /*
         * Generic Strings
         */
        public static final String MAIN_ACTIVITY_TITLE = "Debug Toggler Options";

        /*
         * General Button Strings
         */
        public static final String COMFIRMATION_YES_STRING = "Yes";
        /**
         * Paired with COMFIRMATION_YES_STRING as the two general button labels.
         */
        public static final String CONFIRMATION_NO_STRING = "No";

        /*
         * General Force Close Strings
         */

        public static final String CAUTION_NOTICE_STRING = "Overlay changes would need force close";
        /**
         * Each ..._DIALOG_STRING is a question, and the matching ..._STRING below it is the
         * shorter action label for the same choice.
         */
        public static final String FORCE_CLOSE_DIALOG_STRING = "Force Close Application?";
        public static final String FORCE_CLOSE_STRING = "Force Close";
        public static final String CLEAR_DATA_AND_FORCE_CLOSE_DIALOG_STRING = "Clear Data and Force Close Application?";
        public static final String CLEAR_DATA_AND_FORCE_CLOSE_STRING = "Clear Data";

        /*
         * DLog Prefs Strings
         */
        public static final String DLOG_TRACING_STRING = "DLog Tracing";
        public static final String DLOG_DEV_STRING = "Enable dev messages";
        public static final String DLOG_TIMESTAMP_STRING = "Enable timestamps";
        public static final String DLOG_STRIP_SENSITIVE_DATA_STRING = "Strip sensitive data";
        /**
         * Label for the action that resets the DLog options listed above.
         */
        public static final String DLOG_RESET_STRING = "Reset DLog options";

        /*
         * Overlay Prefs Strings
         */
        public static final String NETWORK_OVERLAY_STRING = "Network Overlay";
        public static final String FPS_OVERLAY_STRING = "FPS overlay";
        public static final String IMAGE_PRIORITY_OVERLAY_STRING = "Image Priority Overlay";
        public static final String PROFILER_OVERLAY_STRING = "Profiler Overlay";
        public static final String TOP_COMMAND_OVERLAY_STRING = "Top Command Overlay";

        /*
         * Notification Strings
         */
        public static final String NOTIFICATION_CONTENT_TITLE = "ATV Debug Toggler Menu";
        /**
         * DebugTogglerNotificationController reads this text and NOTIFICATION_CONTENT_TITLE when
         * it builds its notification.
         */
        public static final String NOTIFICATION_CONTENT_TEXT = "Click for tweaking various debug settings";
    }

    public static class Dimens {
        /**
         * A plain int, so any conversion to pixels is left to the code that uses it.
         */
        public static final int SWITCH_HEIGHT_DP = 60;
    }
}
