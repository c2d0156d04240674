package amazon.android.config;

/**
 * Where a configuration value lives, and who may change it.
 */
public enum ConfigType {
    /**
     * Values the app keeps for itself, stored in their own preference file and namespaced by the
     * config object that declares them.
     */
    INTERNAL,

    /**
     * Values the server sends down. Read-only to the app's config objects.
     */
    SERVER,

    /**
     * The user's own settings, stored in the app's default preference file.
     */
    USER;
}
