/*
 * Declares the fluent setter contract that status-event builders fill in before build() returns an
 * event of type T. Each setter returns a builder type so calls can chain; the setters cover name,
 * content, playback position, audio and caption flags, title, sequence number and sub-events.
 */
package com.amazon.avod.messaging.event;

import java.util.List;

public interface ATVDeviceStatusEventBuilder<T extends ATVDeviceStatusEvent> {

    ATVDeviceStatusEventBuilder<T> setName(String name);

    ATVDeviceStatusEventBuilder<T> setAsin(String asin);

    ATVDeviceStatusEventBuilder<T> setTimecode(int timecode);

    ATVDeviceStatusEventBuilder<T> setVideoDuration(int videoDuration);

    ATVDeviceStatusEventBuilder<T> setAudioBitrate(int audioBitrate);

    ATVDeviceStatusEventBuilder<T> setIsSurroundSoundEnabled(boolean surroundSoundEnabled);

    ATVDeviceStatusEventBuilder<T> setIsClosedCaptioningEnabled(boolean isClosedCaptionEnabled);

    ATVDeviceStatusEventBuilder<T> setSubtitleLanguage(String subtitleLanguage);

    ATVDeviceStatusEventBuilder<T> setVideoTitle(String videoTitle);

    ATVDeviceStatusEventBuilder<T> setSequenceNumber(long sequenceNumber);

    ATVDeviceStatusEventBuilder<T> setSubEventList(List<PlaybackSubEvent> subEventList);

    T build();
}
