package com.amazon.avod.ads.parser.vast;

/**
 * The VAST tracking events. The names are the values of the Tracking element's event attribute.
 */
public enum VastTrackingEventType {
    creativeView,
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,
    mute,
    unmute,
    pause,
    rewind,
    resume,
    fullscreen,
    exitFullscreen,
    expand,
    collapse,
    acceptInvitation,
    acceptInvitationLinear,
    close,
    closeLinear,
    skip,
    progress
}
