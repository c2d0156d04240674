package amazon.android.config;

import android.content.SharedPreferences;

/**
 * Typed reads and writes of configuration values kept in a {@link SharedPreferences}.
 */
public interface ConfigEditor {
    /**
     * @return the {@link SharedPreferences} this editor reads and writes
     */
    SharedPreferences getSharedPreferences();

    /**
     * @return the stored value, or defValue if there is none or it cannot be read
     */
    int getIntConfig(String configKey, int defValue);

    /**
     * @return the stored value, or defValue if there is none or it cannot be read
     */
    float getFloatConfig(String configKey, float defValue);

    /**
     * @return the stored value, or defValue if there is none or it cannot be read
     */
    long getLongConfig(String configKey, long defValue);

    /**
     * @return the stored value, or defValue if there is none or it cannot be read
     */
    boolean getBooleanConfig(String configKey, boolean defValue);

    /**
     * @return the stored value, or defValue if there is none or it cannot be read
     */
    String getStringConfig(String configKey, String defValue);

    /**
     * Parses and stores the value; text that does not parse is not stored.
     */
    void setIntConfig(String configKey, String value);

    void setIntConfig(String configKey, int value);

    /**
     * Parses and stores the value; text that does not parse is not stored.
     */
    void setFloatConfig(String configKey, String value);

    void setFloatConfig(String configKey, float value);

    /**
     * Parses and stores the value; text that does not parse is not stored.
     */
    void setLongConfig(String configKey, String value);

    void setLongConfig(String configKey, long value);

    /**
     * Parses and stores the value.
     */
    void setBooleanConfig(String configKey, String value);

    void setBooleanConfig(String configKey, boolean value);

    /**
     * Stores the value; null removes the key.
     */
    void setStringConfig(String configKey, String value);

    /**
     * Removes the key.
     */
    void remove(String configKey);
}
