package com.amazon.aiv.blast.android.main;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.EnumSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Values over the blast app's configuration (the launch intent's extras, the server's): only known keys are taken, as
 * text, and they replace what was there.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigTest {
    @Test
    public void onlyKnownKeysAreTakenAndTheyReplaceEarlierValues() throws Exception {
        final Config config = Config.getInstance();
        config.setConfig(new JSONObject().put("geoLocation", "US").put("blastServerCallTimeout", 10));

        config.setConfig(new JSONObject().put("geoLocation", "GB").put("someOtherExtra", "x"));

        assertEquals("GB", config.getConfigValue(ConfigConstants.GEO_LOCATION));
        assertEquals("10", config.getConfigValue(ConfigConstants.BLAST_SERVER_CALL_TIMEOUT));
        assertEquals(EnumSet.of(ConfigConstants.GEO_LOCATION, ConfigConstants.BLAST_SERVER_CALL_TIMEOUT),
                EnumSet.copyOf(config.getConfigData().keySet()));
        assertEquals("", config.getConfigValue(ConfigConstants.LAUNCH_APPLICATION_URL));
    }
}
