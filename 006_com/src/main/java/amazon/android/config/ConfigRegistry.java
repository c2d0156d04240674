package amazon.android.config;

import amazon.android.config.internal.ConfigEditorFactory;

import android.content.Context;

/**
 * {@link ConfigRegistry} gives access to the {@link ConfigEditor} for each {@link ConfigType}.
 */
public class ConfigRegistry {

    /**
     * @return the {@link ConfigRegistry} singleton
     */
    public static ConfigRegistry getInstance() {
        // The holder class is loaded on the first call, so the instance is created lazily and
        // exactly once.
        return ConfigRegistry.SingletonHolder.INSTANCE;
    }

    /**
     * Initialization-on-demand holder idiom.
     */
    private static final class SingletonHolder {
        /**
         * Single {@link ConfigRegistry} instance.
         */
        public static final ConfigRegistry INSTANCE = new ConfigRegistry();
    }

    /**
     * Factory to create a properly initialized Configuration.
     */
    private final ConfigEditorFactory mConfigEditorFactory;

    /**
     * Private constructor; use {@link #getInstance()}.
     */
    private ConfigRegistry() {
        // This is the same factory singleton ConfigBase uses by default, so initializing here
        // supplies the Context to those config objects too.
        mConfigEditorFactory = ConfigEditorFactory.getInstance();
    }

    /**
     * @param context the Context used to initialize the config editors
     */
    public void initialize(final Context context) {
        // Must run before any config value is read. Otherwise the editors' preference suppliers
        // throw NullPointerException.
        mConfigEditorFactory.initialize(context);
    }

    /**
     * @param type type of config editor to create
     * @return config editor that matches the requested type
     */
    public ConfigEditor getConfigEditor(final ConfigType type) {
        return mConfigEditorFactory.getConfigEditor(type);
    }
}
