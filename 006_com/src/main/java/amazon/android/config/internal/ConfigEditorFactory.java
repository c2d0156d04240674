package amazon.android.config.internal;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigType;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * {@link ConfigEditorFactory} facilitates the creation of properly configured {@link ConfigEditor}
 * instances through a singleton.
 */
public class ConfigEditorFactory {

    /**
     * Namespace for Internal preferences.
     */
    public static final String INTERNAL_PREF_NAMESPACE = "InternalPreferences";

    /**
     * Namespace for Server preferences.
     */
    public static final String SERVER_PREF_NAMESPACE = "ServerPreferences";

    /**
     * @return a singleton {@link ConfigEditorFactory} instance.
     */
    public static ConfigEditorFactory getInstance() {
        return ConfigEditorFactory.SingletonHolder.INSTANCE;
    }

    /**
     * Initialization-on-demand holder idiom.
     */
    private static class SingletonHolder {
        /**
         * Single {@link ConfigEditorFactory} instance.
         */
        public static final ConfigEditorFactory INSTANCE = new ConfigEditorFactory();
    }

    /**
     * The context under which this is initialized.
     */
    private Context mContext;

    /**
     * Maps a {@link ConfigType} to a corresponding {@link ConfigEditor}.
     */
    private final Map<ConfigType, ConfigEditor> mEditors;

    /**
     * Default constructor.
     */
    @VisibleForTesting
    ConfigEditorFactory() {
        // Editors are built eagerly but obtain SharedPreferences only through their suppliers, so
        // construction needs no Context. The immutable map holds exactly these three types.
        mEditors = ImmutableMap.of(
                ConfigType.SERVER, getServerPreferencesEditor(),
                ConfigType.USER, getUserPreferencesEditor(),
                ConfigType.INTERNAL, getInternalPreferencesEditor());
    }

    /**
     * @param context the Context to use to initialize the config/preferences.
     */
    public void initialize(final Context context) {
        // Editors that have already obtained their preferences keep them, because the editors
        // memoize their suppliers. A later call with another Context does not affect them.
        mContext = checkNotNull(context, "A valid Context must be supplied");
    }

    /**
     * @param type the type of ConfigEditor to create.
     * @return a properly configured {@link ConfigEditor}, mapped to its type
     */
    public ConfigEditor getConfigEditor(final ConfigType type) {
        // Any type not among the three, including null, fails with IllegalStateException rather
        // than returning a null editor.
        checkState(mEditors.containsKey(type));
        return mEditors.get(type);
    }

    /**
     * The preference file used for server configs.
     * @return a properly configured {@link ConfigEditor} for use with the service configuration.
     */
    private final ConfigEditor getServerPreferencesEditor() {
        return new ServerConfigEditor(
                new Supplier<SharedPreferences>() {
                    @Override
                    public SharedPreferences get() {
                        // Throws NullPointerException until initialize has run. The editors'
                        // memoizing suppliers cache only a successful result, so a call made after
                        // initialization still succeeds.
                        checkNotNull(mContext, "ConfigEditorFactory must be initialized before accessing the config values.");
                        // Server values live in their own private file, separate from user and
                        // internal values.
                        return mContext.getSharedPreferences(SERVER_PREF_NAMESPACE, Context.MODE_PRIVATE);
                    }
                });
    }

    /**
     * The current user's preference file.
     * @return a properly configured {@link ConfigEditor} for use with the current user's
     *         preferences.
     */
    private final ConfigEditor getUserPreferencesEditor() {
        return new DefaultConfigEditor(new Supplier<SharedPreferences>() {
            @Override
            public SharedPreferences get() {
                checkNotNull(mContext, "ConfigEditorFactory must be initialized before accessing the config values.");
                // User values go to the app's default preferences file, not a named one.
                return PreferenceManager.getDefaultSharedPreferences(mContext);
            }
         });
    }

    /**
     * The preference file used for internal configs.
     * @return a properly configured {@link ConfigEditor} for use with the internal configuration.
     */
    private final ConfigEditor getInternalPreferencesEditor() {
        return new DefaultConfigEditor(
                new Supplier<SharedPreferences>() {
                    @Override
                    public SharedPreferences get() {
                        checkNotNull(mContext, "ConfigEditorFactory must be initialized before accessing the config values.");
                        // Internal values use a separate private file, so INTERNAL keys never
                        // collide with SERVER or USER keys.
                        return mContext.getSharedPreferences(INTERNAL_PREF_NAMESPACE, Context.MODE_PRIVATE);
                    }
                });
    }
}
