package com.amazon.avod.messaging.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.avod.messaging.event.internal.BufferingDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.IdleDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.PausedDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.PlayingDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.StoppedDeviceStatusEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Parsing of the status events remote devices send (the "details" of their setStatus messages). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusEventHelperTest {
    private static JSONObject event(final String name) throws Exception {
        return new JSONObject().put("name", name).put("asin", "B00CAT0001").put("timeCode", 61000)
                .put("videoDuration", 6720000).put("sequenceNumber", 7)
                .put("currentResolution", new JSONObject().put("videoWidth", 1920).put("videoHeight", 1080));
    }

    @Test
    public void eachStatusNameGivesItsEventWithTheCommonFields() throws Exception {
        final ATVDeviceStatusEvent playing = StatusEventHelper.deserializeEvent(event("playing"));
        assertTrue(playing instanceof PlayingDeviceStatusEvent);
        assertEquals("B00CAT0001", playing.getAsin());
        assertEquals(61000, playing.getTimecode());
        assertEquals(6720000, playing.getVideoDuration());
        assertEquals(7, playing.getSequenceNumber());
        assertEquals(1920, playing.getCurrentResolution().getWidth());
        assertEquals(1, playing.getAvailableResolution().length);
        assertTrue(StatusEventHelper.deserializeEvent(event("paused")) instanceof PausedDeviceStatusEvent);
        assertTrue(StatusEventHelper.deserializeEvent(event("stopped")) instanceof StoppedDeviceStatusEvent);
        final ATVDeviceStatusEvent idle = StatusEventHelper.deserializeEvent(new JSONObject().put("name", "idle").put("sequenceNumber", 3));
        assertTrue(idle instanceof IdleDeviceStatusEvent);
        assertEquals(3, idle.getSequenceNumber());
    }

    @Test
    public void bufferingCarriesItsBufferTypeOrTheUnknownOne() throws Exception {
        final BufferingDeviceStatusEvent seek = (BufferingDeviceStatusEvent) StatusEventHelper.deserializeEvent(event("buffering").put("bufferType", 1));
        assertEquals(1, seek.getPlaybackBufferEventType());
        final BufferingDeviceStatusEvent unknown = (BufferingDeviceStatusEvent) StatusEventHelper.deserializeEvent(event("buffering"));
        assertEquals(StatusEventHelper.UNKNOWN_BUFFER_TYPE, unknown.getPlaybackBufferEventType());
    }

    @Test
    public void unknownNamesErrorsAndMissingRequiredFieldsGiveNoEvent() throws Exception {
        assertNull(StatusEventHelper.deserializeEvent(event("rewinding")));
        assertNull(StatusEventHelper.deserializeEvent(event("error")));
        assertNull(StatusEventHelper.deserializeEvent(event("Playing")));
        final JSONObject noTimecode = event("playing");
        noTimecode.remove("timeCode");
        assertNull(StatusEventHelper.deserializeEvent(noTimecode));
        final JSONObject noSequence = event("paused");
        noSequence.remove("sequenceNumber");
        assertNull(StatusEventHelper.deserializeEvent(noSequence));
        assertNull(StatusEventHelper.deserializeEvent(new JSONObject().put("timeCode", 1)));
    }
}
