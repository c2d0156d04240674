package amazon.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Config values: server values arrive as strings and are read typed; internal values are kept per namespace. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigBaseTest {
    private static final class UpdateConfig extends ConfigBase {
        final ConfigurationValue<Integer> mMinimumVersion = newIntConfigValue("minimumRequiredVersion", 0, ConfigType.SERVER);
        final ConfigurationValue<Boolean> mPlaybackAllowed = newBooleanConfigValue("playbackAllowed", false, ConfigType.SERVER);
        final ConfigurationValue<Integer> mPrompts = newIntConfigValue("prompts", 5, ConfigType.INTERNAL);

        UpdateConfig(final String namespace) {
            super(namespace);
        }
    }

    @Before
    public void setUp() {
        ConfigRegistry.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serverValuesAreReadFromTheStringsTheServerSent() {
        // As ConfigManager stores the server's config: every value as a string.
        ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER).getSharedPreferences().edit()
                .putString("minimumRequiredVersion", "7").putString("playbackAllowed", "TRUE").commit();
        final UpdateConfig config = new UpdateConfig(null);
        assertEquals(7, (int) config.mMinimumVersion.getValue());
        assertTrue(config.mPlaybackAllowed.getValue());

        ConfigRegistry.getInstance().getConfigEditor(ConfigType.SERVER).getSharedPreferences().edit()
                .putString("minimumRequiredVersion", "seven").commit();
        assertEquals(0, (int) config.mMinimumVersion.getValue());
    }

    @Test
    public void internalValuesAreKeptApartByNamespace() {
        final UpdateConfig first = new UpdateConfig("first");
        final UpdateConfig second = new UpdateConfig("second");
        first.mPrompts.updateValue(9);

        assertEquals(9, (int) first.mPrompts.getValue());
        assertEquals(5, (int) second.mPrompts.getValue());
        first.mPrompts.updateValue(null);
        assertEquals(5, (int) first.mPrompts.getValue());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void serverValuesCanNotBeChangedByTheApp() {
        new UpdateConfig(null).mMinimumVersion.updateValue(1);
    }
}
