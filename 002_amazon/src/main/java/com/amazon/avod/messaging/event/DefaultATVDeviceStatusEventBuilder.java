/*
 * Accumulates status fields into one event object created along with the builder, then validates
 * and hands out that same object from build(). Each subclass supplies constructEvent() to pick the
 * concrete event type and its status name, and the setters write straight through to that event.
 * build() demands a sequence number and, when a current resolution is set, an available list that
 * contains it; buildWithStandardSequenceNumber() draws the number from a counter shared by every
 * builder.
 */
package com.amazon.avod.messaging.event;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.messaging.event.internal.DefaultATVDeviceStatusEvent;
import com.amazon.avod.util.sequence.ArithmeticIntSequence;

import java.util.Arrays;
import java.util.List;

public abstract class DefaultATVDeviceStatusEventBuilder<T extends DefaultATVDeviceStatusEvent>
    implements ATVDeviceStatusEventBuilder<ATVDeviceStatusEvent>
{
    /**
     * Static, so every builder instance of every subclass in the process draws from this one
     * sequence.
     */
    private static final ArithmeticIntSequence sArithmeticIntSequence = new ArithmeticIntSequence(
        0, 1, Integer.MAX_VALUE);

    /**
     * Runs during base-class field initialization, before any subclass constructor or subclass
     * field initializer, so constructEvent() implementations must not rely on subclass state. All
     * setters mutate this single instance.
     */
    T mEvent = constructEvent();

    @Override
    public DefaultATVDeviceStatusEventBuilder<T> setName(String name) {
        mEvent.setEventName(name);
        return this;
    }

    @Override
    public DefaultATVDeviceStatusEventBuilder<T> setAsin(String asin) {
        mEvent.setAsin(asin);
        return this;
    }

    @Override
    public DefaultATVDeviceStatusEventBuilder<T> setTimecode(int timecode) {
        mEvent.setTimecode(timecode);
        return this;
    }

    @Override
    public DefaultATVDeviceStatusEventBuilder<T> setVideoDuration(int videoDuration) {
        mEvent.setVideoDuration(videoDuration);
        return this;
    }

    @Override
    public DefaultATVDeviceStatusEventBuilder<T> setAudioBitrate(int audioBitrate) {
        mEvent.setAudioBitrate(audioBitrate);
        return this;
    }

    @Override
    public DefaultATVDeviceStatusEventBuilder<T> setIsSurroundSoundEnabled(boolean surroundSoundEnabled) {
        mEvent.setIsSurroundSoundEnabled(surroundSoundEnabled);
        return this;
    }

    public DefaultATVDeviceStatusEventBuilder<T> setVideoBitrate(final int videoBitrate) {
        mEvent.setVideoBitrate(videoBitrate);
        return this;
    }

    public DefaultATVDeviceStatusEventBuilder<T> setCurrentResolution(final VideoResolution currentResolution) {
        mEvent.setCurrentResolution(currentResolution);
        return this;
    }

    public DefaultATVDeviceStatusEventBuilder<T> setAvailableResolutions(final VideoResolution[] availableResolutions) {
        mEvent.setAvailableResolutions(availableResolutions);
        return this;
    }

    @Override
    public DefaultATVDeviceStatusEventBuilder<T> setIsClosedCaptioningEnabled(boolean isClosedCaptionEnabled) {
        mEvent.setIsClosedCaptioningEnabled(isClosedCaptionEnabled);
        return this;
    }

    @Override
    public DefaultATVDeviceStatusEventBuilder<T> setSubtitleLanguage(String subtitleLanguage) {
        mEvent.setSubtitleLanguage(subtitleLanguage);
        return this;
    }

    @Override
    public DefaultATVDeviceStatusEventBuilder<T> setVideoTitle(String videoTitle) {
        mEvent.setVideoTitle(videoTitle);
        return this;
    }

    @Override
    public DefaultATVDeviceStatusEventBuilder<T> setSequenceNumber(long sequenceNumber) {
        mEvent.setSequenceNumber(sequenceNumber);
        return this;
    }

    @Override
    public DefaultATVDeviceStatusEventBuilder<T> setSubEventList(List<PlaybackSubEvent> subEventList) {
        mEvent.setSubEventList(subEventList);
        return this;
    }

    /**
     * build() does not copy: it returns the same mEvent each time, so setters called afterwards
     * change an event already handed out.
     */
    @Override
    public T build() {
        // -1 marks a sequence number that was never set
        if (mEvent.getSequenceNumber() == -1L) {
            throw new IllegalStateException("Must set sequence number before calling build()");
        }

        VideoResolution currentResolution = mEvent.getCurrentResolution();

        if (currentResolution != null) {
            VideoResolution[] availableResolution = mEvent.getAvailableResolution();

            if (availableResolution == null) {
                throw new IllegalStateException("Must set available resolutions if setting current resolution");
            }

            // Membership uses VideoResolution.equals through List.contains; for example current
            // 1280x720 with available [1920x1080] throws, while [1920x1080, 1280x720] passes.
            if (!Arrays.asList(availableResolution).contains(currentResolution)) {
                throw new IllegalStateException("Available resolutions must contain current resolution");
            }
        }

        return mEvent;
    }

    /**
     * This method will use the file-scoped ArithmeticIntSequence to set the sequence number.
     * This should be used by most clients without special sequence number requirements.
     * @return the constructed instance.
     */
    public final T buildWithStandardSequenceNumber() {
        // Setting the number before build() satisfies the sequence-number check; a subclass that
        // overrides build(), as the unknown builder does, skips the checks either way.
        return this.setSequenceNumber(sArithmeticIntSequence.getNextValue()).build();
    }

    /**
     * Must create the event, set its status name and return it; it is called once per builder,
     * from the mEvent initializer.
     */
    protected abstract T constructEvent();
}
