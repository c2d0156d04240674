package com.amazon.avod.xray.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The X-Ray plugin's log: the ASIN is the only field it needs; the server configuration is recorded when given. */
public class XrayPluginLogTest {
    @Test
    public void aLogWithOnlyItsAsinBuilds() {
        final XrayPluginLog log = XrayPluginLog.newBuilder().withAsin("B00CAT0007").build();

        assertEquals("B00CAT0007", log.getAsin());
        assertFalse(log.isServerEnabled());
    }

    @Test
    public void theServerConfigurationIsRecorded() {
        assertTrue(XrayPluginLog.newBuilder().withAsin("B00CAT0007").withXrayServerConfiguration(true).build().isServerEnabled());
        assertFalse(XrayPluginLog.newBuilder().withAsin("B00CAT0007").withXrayServerConfiguration(false).build().isServerEnabled());
    }
}
