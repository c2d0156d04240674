package com.amazon.messaging.common.whisperplay.internal.wpen;

import com.amazon.avod.util.DLog;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.services.event.WPENPublisherUtil;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A thin wrapper around the WPEN service.
 *
 * <p>
 * This class is not thread safe.
 *
 */
@NotThreadSafe
public class WPENPublisher {
    /**
     * Cached after the first successful lookup; while null, every publish looks it up again.
     */
    private Description mDescription;

    /**
     * Publish the given properties using WPEN.
     *
     * @param properties to publish. It cannot be null.
     * @throws WPENPublishingException if an error is encountered while trying to publish.
     */
    public void publish(@Nonnull final List<Property> properties) throws WPENPublishingException {
        Preconditions.checkNotNull(properties);

        try {
            if (mDescription == null) {
                // look up the description of the local service once and cache it
                final Device localDevice =
                        WhisperLinkUtil.getLocalDevice(false);
                final DescriptionFilter descriptionFilter =
                        new SimpleFilter.ServiceIdDeviceFilter("amzn.aiv", localDevice);

                mDescription = WhisperLinkUtil.quickDescriptionLookup(descriptionFilter);

                // A failed lookup throws NullPointerException, caught below and rethrown as
                // WPENPublishingException; mDescription stays null, so the next call retries.
                Preconditions.checkNotNull(mDescription,
                        "Description is null when invoking " +
                        "WhisperLinkUtil.quickDescriptionLookup() with service id (%s) and local device (%s)",
                        "amzn.aiv",
                        localDevice);
            }

            // The result code is only logged; a non-success code does not throw.
            final ResultCode resultCode =
                    WPENPublisherUtil.propertiesChanged(
                            mDescription, "AIVActivityView", properties);
            DLog.logf("ResultCode for WPENPublisherUtil.propertiesChanged(): %s", resultCode);
        } catch (final RuntimeException ex) {
            DLog.exception(ex, "Exception when trying to publish events via WPEN");
            throw new WPENPublishingException(ex);
        }
    }

    /**
     * Exception thrown when encountered an error while trying to publish playback events via WPEN.
     */
    public static class WPENPublishingException extends Exception  {
        private static final long serialVersionUID = 4877742447385681801L;

        public WPENPublishingException(final Exception ex) {
            super(ex);
        }
    }
}
