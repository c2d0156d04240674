/*
 * Loads an XML resource into a map of configuration values for the current device. loadConfig
 * opens the raw resource and hands it to parse, which moves a pull parser to the root tag and
 * passes it to readConfig. readConfig picks one device block and sends each known property tag to
 * readField, readList or readMap, passing over anything else with skip. Each reader starts with
 * the parser on its own start tag and leaves it on the matching end tag, so the caller's next()
 * moves on to the following sibling.
 */
package com.amazon.whisperlink.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for configuration xml file.
 * 
 */
public class ConfigParser {
    private static final String TAG = "ConfigParser";

    /**
     * A null namespace makes require and getAttributeValue match on local names only, which fits
     * the namespace processing being turned off in parse.
     */
    private static final String NAME_SPACE = null;

    public static Map<String, Object> parse(InputStream in) throws XmlPullParserException,
            IOException {
        final XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser detect the encoding from the stream.
        parser.setInput(in, null);
        // Moves past the prolog and whitespace to the root start tag, which readConfig then
        // requires to be config.
        parser.nextTag();
        return readConfig(parser);
    }

    /**
     * The context argument is cast to an Android Context. Failures to open or parse the resource
     * are logged and give null rather than an exception.
     */
    public static Map<String, Object> loadConfig(Object context, int configId) {
        Context ctx = (Context) context;
        Resources resources = ctx.getResources();
        InputStream input = null;
        try {
            input = resources.openRawResource(configId);
            return parse(input);
        } catch (IOException e) {
            Log.e(TAG, "Fail to open config file=" + configId, e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "Fail to parse config file=" + configId, e);
        } finally {
            // Runs on both the return path and the error paths, so the stream is closed after
            // parsing in every case.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Fail to close input stream when loading properties");
                }
            }
        }
        return null;
    }

    private static Map<String, Object> readConfig(XmlPullParser parser)
            throws XmlPullParserException, IOException {

        Map<String, Object> config = new HashMap<String, Object>();

        // Starts by looking for the config tag
        parser.require(XmlPullParser.START_TAG, NAME_SPACE, "config");

        // Walks the children of config until its end tag, ignoring text and whitespace events.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // Every child of config must be a device element, or require throws an
            // XmlPullParserException.
            parser.require(XmlPullParser.START_TAG, NAME_SPACE, "device");
            String name = parser.getAttributeValue(NAME_SPACE, "name");
            // The first matching block in document order wins. If a default block comes before the
            // one for Build.DEVICE, the default is used. A missing name attribute matches neither
            // case.
            if (android.os.Build.DEVICE.equals(name) || "default".equals(name)) {
                Log.i(TAG, "Using Build Product of " + name + " to set up config. Build.DEVICE :"
                        + Build.DEVICE);
            } else {
                // Consumes the whole unmatched device block, leaving the parser on its end tag.
                skip(parser);
                continue;
            }
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                String tag = parser.getName();
                if (StringUtil.isEmpty(tag)) {
                    skip(parser);
                    continue;
                }
                // The tag will be used to populate the internal data structure.
                if ("wp.property.can_sleep".equals(tag)) {
                    // Scalar properties are stored as strings. Services and channels are stored as
                    // lists of strings, and explorers as a map of lists. A repeated tag replaces
                    // the earlier value.
                    config.put("wp.property.can_sleep",
                            readField(parser, "wp.property.can_sleep"));
                } else if ("wp.property.platform".equals(tag)) {
                    config.put("wp.property.platform",
                            readField(parser, "wp.property.platform"));
                } else if ("wp.property.core.services".equals(tag)) {
                    config.put("wp.property.core.services",
                            readList(parser, "wp.property.core.services",
                                    "service"));
                } else if ("wp.property.core.explorers".equals(tag)) {
                    config.put("wp.property.core.explorers",
                            readMap(parser, "wp.property.core.explorers",
                                    "explorer"));
                } else if ("wp.property.channels.internal".equals(tag)) {
                    config.put("wp.property.channels.internal",
                            readList(parser, "wp.property.channels.internal",
                                    "channel"));
                } else if ("wp.property.channels.external".equals(tag)) {
                    config.put("wp.property.channels.external",
                            readList(parser, "wp.property.channels.external",
                                    "channel"));
                } else {
                    skip(parser);
                }

            }
            // We *only* need to parse the first hit
            break;
        }

        // Empty if no device block matched. Anything after the chosen block is not read.
        return config;
    }

    private static List<String> readList(XmlPullParser parser, String parentName, String fieldName)
            throws XmlPullParserException, IOException {
        List<String> list = new ArrayList<String>();
        // Start reading fields
        parser.require(XmlPullParser.START_TAG, NAME_SPACE, parentName);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            // Children named fieldName are kept in order, with duplicates. For example, two
            // service elements with text a and b give [a, b].
            if (name.equals(fieldName)) {
                list.add(readField(parser, fieldName));
            } else {
                skip(parser);
            }

        }
        return list;
    }

    private static Map<String, List<String>> readMap(XmlPullParser parser, String parentName,
            String fieldName) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAME_SPACE, parentName);
        Map<String, List<String>> map = new HashMap<String, List<String>>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String key = parser.getName();
            if (StringUtil.isEmpty(key)) {
                skip(parser);
            } else {
                // Each child element's name becomes a key for the list of fieldName entries under
                // it. A repeated key replaces the earlier list.
                map.put(key, readList(parser, key, fieldName));
            }
        }
        return map;
    }

    private static String readField(XmlPullParser parser, String key)
            throws XmlPullParserException, IOException {
        // An element that holds child elements fails here: readText returns an empty string, and
        // the END_TAG check then throws.
        parser.require(XmlPullParser.START_TAG, NAME_SPACE, key);
        String value = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAME_SPACE, key);
        return value;
    }

    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // An empty element gives an empty string, and the parser is then already on its end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Moves to the element's end tag, skipping trailing whitespace.
            parser.nextTag();
        }
        return result;
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Counts nesting until the matching end tag. For example, with a containing an empty b:
        // b's start tag raises depth to 2, b's end tag lowers it to 1, and a's end tag lowers it
        // to 0, stopping on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            default:
            }
        }
    }

}
