package com.amazon.avod.messaging;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.remotedevice.RemoteDevice;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A remote device type that adds play related operations on top of {@link RemoteDevice}
 */
public interface ATVRemoteDevice extends RemoteDevice {

    /**
     * Start playing an asset on the target device, identified by the ASIN.
     * @param asin ASIN of the video to play
     * @param timecodeMillis plabyack timecode.
     * @param urlType desired pipeline on which playback will occur
     * @param messageContext a non-null {@link MessageContext}
     * @throws IllegalArgumentException if ASIN or position are not valid
     * @throws ConnectionException if there is a problem sending this command
     */
    void start(@Nonnull String asin, int timecodeMillis, @Nonnull UrlType urlType,
               @Nonnull MessageContext messageContext) throws ConnectionException;

    /**
     * Seek current playback to requested time.
     * @param timecodeMillis time in milliseconds
     * @param messageContext a non-null message context associated with this operation
     * @throws IllegalArgumentException if position is not valid
     * @throws ConnectionException if there is a problem sending this command
     */
    void seek(int timecodeMillis, @Nonnull MessageContext messageContext) throws ConnectionException;

    /**
     * Resume playback.
     * @param messageContext a non-null message context associated with this operation
     * @throws ConnectionException if there is a problem sending this command
     */
    void play(@Nonnull MessageContext messageContext) throws ConnectionException;

    /**
     * Pauses playback.
     * @param messageContext a non-null message context associated with this operation
     * @throws ConnectionException if there is a problem sending this command
     */
    void pause(@Nonnull MessageContext messageContext) throws ConnectionException;

    /**
     * Stops playback.
     * @param messageContext a non-null message context associated with this operation
     * @throws ConnectionException if there is a problem sending this command
     */
    void stop(@Nonnull MessageContext messageContext) throws ConnectionException;

    /**
     * Tells the device to download assets.
     *
     * @param asins ASINs of the videos to cache
     * @param subEntryPoint entry point for lookup in custom skill
     * @param messageContext a non-null message context associated with this operation
     * @throws ConnectionException if there is a problem sending this command
     */
    void cache(@Nonnull Set<String> asins, @Nonnull String subEntryPoint, @Nonnull MessageContext messageContext) throws ConnectionException;


    /**
     * Denotes features that are specific to Second Screen. We don't expect device to support all features.
     */
    public enum DeviceFeature {

        /**
         * The device support ad supported playback.
         */
        AD_SUPPORTED_PLAYBACK,

        /**
         * The device supports video playback in a free trial state or membership.
         */
        FREE_VIDEO_PLAYBACK,

        /**
         * The device only requires being in the powered on state to get a fling.
         */
        DEVICE_ONLY_REQUIRES_POWER_ON_TO_FLING,

        /**
         * The device supports the Whisper Cache messages.
         */
        WHISPER_CACHE
    }

    /**
     * Indicates whether or not the device supports a certain feature.
     * @param deviceFeature feature name
     * @return boolean
     */
    boolean supportsFeature(@Nonnull DeviceFeature deviceFeature);
}
