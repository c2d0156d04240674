/*
 * Provides built-in default properties as an XML document held in a string constant.
 * getDefaultProperties parses that document with ConfigParser into a map. The document has four
 * device entries, and each one names the platform class, a can_sleep flag, and internal and
 * external channel factory classes. ConfigParser decides which entry applies and how the resulting
 * map is keyed.
 */
package com.amazon.whisperlink.port.android;

import android.util.Log;

import com.amazon.whisperlink.android.util.ConfigParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A class providing default Android properties.
 */
public class GenericAndroidProperties {

    private static final String TAG = "GenericAndroidProperties";

    /**
     * The soho, jem and default entries are the same apart from their names. Only bueller sets
     * can_sleep to false and adds TWFDSocketFactory as a third external channel. Every entry names
     * GenericAndroidPlatform as the platform and TLocalSocketFactory as its only internal channel.
     * Editing this string changes the defaults for every caller. Keep it well-formed XML, since a
     * parse error makes getDefaultProperties return null instead of a map.
     */
    private static final String SDK_CONFIG =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<config>" +
                    "<device name=\"soho\">" +
                    "<wp.property.can_sleep>true</wp.property.can_sleep>" +
                    "<wp.property.platform>" +
                    "com.amazon.whisperlink.port.android.GenericAndroidPlatform" +
                    "</wp.property.platform>" +
                    "<wp.property.channels.internal>" +
                    "<channel>com.amazon.whisperlink.port.android.transport." +
                    "TLocalSocketFactory</channel>" +
                    "</wp.property.channels.internal>" +
                    "<wp.property.channels.external>" +
                    "<channel>com.amazon.whisperlink.port.android.transport." +
                    "TExternalSocketFactory</channel>" +
                    "<channel>com.amazon.whisperlink.transport.udp." +
                    "TUDPTransportFactory</channel>" +
                    "</wp.property.channels.external>" +
                    "</device>" +
                    "<device name=\"jem\">" +
                    "<wp.property.can_sleep>true</wp.property.can_sleep>" +
                    "<wp.property.platform>" +
                    "com.amazon.whisperlink.port.android.GenericAndroidPlatform" +
                    "</wp.property.platform>" +
                    "<wp.property.channels.internal>" +
                    "<channel>com.amazon.whisperlink.port.android.transport." +
                    "TLocalSocketFactory</channel>" +
                    "</wp.property.channels.internal>" +
                    "<wp.property.channels.external>" +
                    "<channel>com.amazon.whisperlink.port.android.transport." +
                    "TExternalSocketFactory</channel>" +
                    "<channel>com.amazon.whisperlink.transport.udp." +
                    "TUDPTransportFactory</channel>" +
                    "</wp.property.channels.external>" +
                    "</device>" +
                    "<device name=\"bueller\">" +
                    "<wp.property.can_sleep>false</wp.property.can_sleep>" +
                    "<wp.property.platform>" +
                    "com.amazon.whisperlink.port.android.GenericAndroidPlatform" +
                    "</wp.property.platform>" +
                    "<wp.property.channels.internal>" +
                    "<channel>com.amazon.whisperlink.port.android.transport." +
                    "TLocalSocketFactory</channel>" +
                    "</wp.property.channels.internal>" +
                    "<wp.property.channels.external>" +
                    "<channel>com.amazon.whisperlink.port.android.transport." +
                    "TExternalSocketFactory</channel>" +
                    "<channel>com.amazon.whisperlink.port.android.transport." +
                    "TWFDSocketFactory</channel>" +
                    "<channel>com.amazon.whisperlink.transport.udp." +
                    "TUDPTransportFactory</channel>" +
                    "</wp.property.channels.external>" +
                    "</device>" +
                    "<device name=\"default\">" +
                    "<wp.property.can_sleep>true</wp.property.can_sleep>" +
                    "<wp.property.platform>" +
                    "com.amazon.whisperlink.port.android.GenericAndroidPlatform" +
                    "</wp.property.platform>" +
                    "<wp.property.channels.internal>" +
                    "<channel>com.amazon.whisperlink.port.android.transport." +
                    "TLocalSocketFactory</channel>" +
                    "</wp.property.channels.internal>" +
                    "<wp.property.channels.external>" +
                    "<channel>com.amazon.whisperlink.port.android.transport." +
                    "TExternalSocketFactory</channel>" +
                    "<channel>com.amazon.whisperlink.transport.udp." +
                    "TUDPTransportFactory</channel>" +
                    "</wp.property.channels.external>" +
                    "</device>" +
                    "</config>";

    /**
     * Fetches default properties specified as above.
     *
     * @param obj Platform object.
     *
     * @return default Android properties or null if none could be retrieved.
     */
    public static Map<String, Object> getDefaultProperties(Object obj) {
        Log.i(TAG, "Loading config file");
        // Starts as null so the finally block can tell whether a stream was created before closing
        // it.
        InputStream configFile = null;
        try {
            // getBytes uses the default charset, which is UTF-8 on Android and matches the XML
            // declaration. The text is plain ASCII anyway, so common charsets give the same bytes.
            configFile = new ByteArrayInputStream(SDK_CONFIG.getBytes());
            // The parsed map is returned directly; the finally block still closes the stream
            // before the method returns.
            return ConfigParser.parse(configFile);
        } catch (XmlPullParserException e) {
            // Parse and I/O errors are logged at info level and fall through to return null. Other
            // runtime exceptions thrown by ConfigParser are not caught here and reach the caller.
            com.amazon.whisperlink.util.Log.info(TAG, "error parsing config file", e);
        } catch (IOException e) {
            com.amazon.whisperlink.util.Log.info(TAG, "error parsing config file", e);
        } finally {
            if (configFile != null) {
                try {
                    // Closing a ByteArrayInputStream has no effect, so the ignored IOException is
                    // not expected to occur.
                    configFile.close();
                } catch (IOException e) {
                }
            }
        }

        // Reached only after a caught parse or I/O error; callers must handle null.
        return null;
    }

}
