package com.amazon.whisperlink.android.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A device section fills its missing fields from the default section, which may leave out a section of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceInfoParserTest {
    private static final String DEVICE = "<device><aliases><id>clownFish</id></aliases>"
            + "<base><type>mobile</type></base><capabilities><ble>true</ble></capabilities></device>";

    @Test
    public void aDefaultWithoutBaseKeepsTheDevicesBase() throws Exception {
        final Map<String, Object> info = parse("<default><capabilities><whisperplay>true</whisperplay></capabilities></default>" + DEVICE);
        assertEquals("mobile", ((Map<?, ?>) info.get(DeviceInfoParser.TAG_BASE)).get("type"));
        assertEquals("true", ((Map<?, ?>) info.get(DeviceInfoParser.TAG_CAPS)).get("whisperplay"));
    }

    @Test
    public void aDefaultWithoutCapabilitiesKeepsTheDevicesCapabilities() throws Exception {
        final Map<String, Object> info = parse("<default><base><class-major>other</class-major></base></default>" + DEVICE);
        assertEquals("true", ((Map<?, ?>) info.get(DeviceInfoParser.TAG_CAPS)).get("ble"));
        assertEquals("other", ((Map<?, ?>) info.get(DeviceInfoParser.TAG_BASE)).get("classMajor"));
    }

    private static Map<String, Object> parse(final String sections) throws Exception {
        final String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><device-info xmlns=\"whisperplay-deviceinfo\">"
                + sections + "</device-info>";
        return DeviceInfoParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "clownFish");
    }
}
