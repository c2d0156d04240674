package com.amazon.whisperlink.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Xml;

import com.amazon.whisperlink.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * Parser for deviceinfo.xml<br>
 * <br>
 * 
 * Example host_deviceinfo.xml
 * {@code <?xml version="1.0" encoding="utf-8"?>
 * <device-info xmlns="whisperplay-deviceinfo"> 
 *   <default>
 *     <base>
 *       <class-major>other</class-major>
 *       <class-minor>other</class-minor>
 *       <type>host</type>
 *     </base>
 *     <capabilities>
 *       <whisperplay>true</whisperplay>
 *       <whisperplayversion>1.0</whisperplayversion>
 *     </capabilities>
 *   </default>
 * </device-info>
 * }
 * <br><br>
 * 
 * Example deviceinfo.xml
 * {@code <?xml version="1.0" encoding="utf-8"?>
 * <device-info xmlns="whisperplay-deviceinfo">
 *   <device>
 *     <aliases>
 *       <id>clownFish</id>
 *       <id>clownFishVariant</id>
 *     </aliases>
 *     <base>
 *       <class-major>0x00</class-major>
 *       <class-minor>0x04</class-minor>
 *       <type>mobile</type>
 *     </base>
 *     <capabilities>
 *       <ble>true</ble>
 *     </capabilities>
 *   </device>
 * </device-info>
 * }
 * 
 */
public class DeviceInfoParser {
    private static final String NAME_SPACE = null;
    public static final String TAG_BASE = "base";
    public static final String TAG_CAPS = "capabilities";

    private static final String TAG_ROOT = "device-info";
    private static final String TAG_DEVICE_DEFAULT = "default";
    private static final String TAG_DEVICE = "device";
    private static final String TAG_ALIASES = "aliases";
    private static final String TAG_DEVICE_ID = "id";
    private static final String TAG_BASE_CLASS_MAJOR = "class-major";
    private static final String TAG_BASE_CLASS_MINOR = "class-minor";
    private static final String TAG_BASE_TYPE = "type";

    private static final String TAG = "DeviceInfoParser";

    /**
     * Load device information from a file (in resource)
     * 
     * @param context
     *            Android context
     * @param deviceInfoId
     *            raw resource id of the device information file
     * @param deviceId
     *            id of the device to look up
     * @return device information, or null if the file could not be read or parsed
     */
    public static Map<String, Object> loadDeviceInfo(Object context, int deviceInfoId,
            String deviceId) {
        // context must be an android Context. Returns null when the resource cannot be read or
        // parsed.
        Context ctx = (Context) context;
        Resources resources = ctx.getResources();
        InputStream input = null;
        try {
            input = resources.openRawResource(deviceInfoId);
            return parse(input, deviceId);
        } catch (IOException e) {
            Log.e(TAG, "Fail to open config file=" + deviceInfoId);
        } catch (XmlPullParserException e) {
            Log.e(
                    TAG,
                    "Fail to parse config file=0x" + Integer.toHexString(deviceInfoId) + " Column="
                            + e.getColumnNumber() + " Line=" + e.getLineNumber() + " Message:"
                            + e.getMessage());
        } finally {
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

    /**
     * Parse device information file and get device information of given device id <br>
     * If there is no specific device information, default device information will be returned.
     * 
     * @param in
     * @param id
     * @return
     * @throws XmlPullParserException
     * @throws IOException
     */
    public static Map<String, Object> parse(InputStream in, String id)
            throws XmlPullParserException, IOException {
        // The root element must be <device-info>. Namespace processing is off, so the xmlns
        // attribute does not affect tag matching.
        final XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        parser.nextTag();
        List<Map<String, Object>> devInfoList = readDeviceInfoList(parser);
        Map<String, Object> devInfo = null;
        // An entry counts as a fallback when it has no aliases list. That is the <default>
        // section, and also any <device> written without <aliases>. The last such entry is kept,
        // and readDeviceInfoList appends <default> last. The first device whose aliases contain id
        // is returned at once.
        for (Map<String, Object> map : devInfoList) {
            @SuppressWarnings("unchecked")
            List<String> list = (List<String>) map.get(TAG_ALIASES);
            // Keep default device info to check against other device info
            // for properties not set there
            if (list == null) {
                devInfo = map;
            } else {
                if (list.contains(id)) {
                    return map;
                }
            }
        }
        // Null when no alias matches and the file has neither a <default> nor an alias-less
        // <device>.
        return devInfo;
    }

    /**
     * Parse device info list skipping over unwanted tags. For each device info, fill out "base" and
     * "capabilities" fields from the default device <br>
     * <br>
     * Example list:<br>
     * { { "aliases" -> (id -> clownFish, id -> clownFish), "base" -> ("classMajor" -> x00,
     * "classMinor" -> x04, "type" -> "mobile"), "capabilities" -> ("Ble" -> "true") }, { "aliases"
     * -> (), "base" -> ("classMajor" -> x01, "classMinor" -> x05, "type" -> "mobile"),
     * "capabilities" -> ("Ble" -> "true", "whisperplay" -> "true") } }
     * 
     * @param parser
     * @return
     * @throws XmlPullParserException
     * @throws IOException
     */
    private static List<Map<String, Object>> readDeviceInfoList(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        List<Map<String, Object>> devInfoList = new LinkedList<Map<String, Object>>();
        Map<String, Object> defaultDevInfo = null;

        // Start tag
        parser.require(XmlPullParser.START_TAG, NAME_SPACE, TAG_ROOT);
        // A repeated <default> replaces the earlier one. Merging runs after the whole root is
        // read, so <default> may come before or after the devices.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals(TAG_DEVICE_DEFAULT)) {
                    defaultDevInfo = readDeviceInfo(parser, tagName);
                } else if (tagName.equals(TAG_DEVICE)) {
                    devInfoList.add(readDeviceInfo(parser, tagName));
                } else {
                    skip(parser);
                }
            }
        }

        // Fill in base info and capabilities of all devices from the default device
        if (defaultDevInfo != null) {
            @SuppressWarnings("unchecked")
            Map<String, String> defaultBase = (Map<String, String>) defaultDevInfo.get(TAG_BASE);
            @SuppressWarnings("unchecked")
            Map<String, String> defaultCaps = (Map<String, String>) defaultDevInfo
                    .get(TAG_CAPS);
            for (Map<String, Object> map : devInfoList) {
                @SuppressWarnings("unchecked")
                Map<String, String> base = (Map<String, String>) map.get(TAG_BASE);
                @SuppressWarnings("unchecked")
                Map<String, String> caps = (Map<String, String>) map
                        .get(TAG_CAPS);
                // Device values win; only missing keys are copied. Example: device base
                // {type=mobile} with default {classMajor=other, classMinor=other, type=host}
                // becomes {classMajor=other, classMinor=other, type=mobile}.
                if (base != null && defaultBase != null) {
                    for (Map.Entry<String, String> entry : defaultBase.entrySet()) {
                        if (!base.containsKey(entry.getKey())) {
                            base.put(entry.getKey(), entry.getValue());
                        }
                    }
                } else if (base == null) {
                    // Stores the default's own map object, so every device without <base> shares
                    // it with the default entry; a change to one is seen by all.
                    map.put(TAG_BASE, defaultBase);
                }

                if (caps != null && defaultCaps != null) {
                    for (Map.Entry<String, String> entry : defaultCaps.entrySet()) {
                        if (!caps.containsKey(entry.getKey())) {
                            caps.put(entry.getKey(), entry.getValue());
                        }
                    }
                } else if (caps == null) {
                    // Same sharing as for base: devices without <capabilities> hold the default's
                    // caps map itself.
                    map.put(TAG_CAPS, defaultCaps);
                }
            }
            // Added after the merge so it is never merged with itself, and last so that parse
            // picks it over earlier alias-less devices.
            devInfoList.add(defaultDevInfo);
        }

        return devInfoList;
    }

    /**
     * Reads a section containing information of a device <br>
     * <br>
     * Example section:<br>
     * {@code <device> 
     *   <aliases>
     *     <id>clownFish</id>
     *     <id>clownFishVariant</id>
     *   </aliases>
     *   <base>
     *     <class-major>0x00</class-major>
     *     <class-minor>0x01</class-minor>
     *     <type>mobile</type>
     *   </base>
     *   <capabilities>
     *     <ble>TRUE</ble>
     *   </capabilities>
     * </device>
     * }
     * <br>
     * will give<br>
     * {@code
     * {"aliases" -> <list of ids>, "base" -> {<Map of base info>}, "capabilities" -> {<Map of caps>}}
     * }
     * 
     * @param parser
     * @param parentName
     * @return
     * @throws XmlPullParserException
     * @throws IOException
     */
    private static Map<String, Object> readDeviceInfo(XmlPullParser parser, String parentName)
            throws XmlPullParserException, IOException {
        Map<String, Object> infoMap = new HashMap<String, Object>();
        parser.require(XmlPullParser.START_TAG, NAME_SPACE, parentName);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Section tags match ignoring case, but the name as written is passed on, so the
            // require calls below check that same spelling. Unknown sections are skipped with
            // their subtree.
            if (name.equalsIgnoreCase(TAG_ALIASES)) {
                infoMap.put(TAG_ALIASES, readList(parser, name, TAG_DEVICE_ID));
            } else if (name.equalsIgnoreCase(TAG_BASE)) {
                infoMap.put(TAG_BASE, readBaseDeviceInfo(parser, name));
            } else if (name.equalsIgnoreCase(TAG_CAPS)) {
                infoMap.put(TAG_CAPS, readMap(parser, name));
            } else {
                skip(parser);
            }
        }
        return infoMap;
    }

    private static Map<String, String> readBaseDeviceInfo(XmlPullParser parser, String parentName)
            throws XmlPullParserException, IOException {
        Map<String, String> infoMap = new HashMap<String, String>();
        parser.require(XmlPullParser.START_TAG, NAME_SPACE, parentName);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            if (name.equalsIgnoreCase(TAG_BASE_CLASS_MAJOR)) {
                // Base fields are stored under classMajor, classMinor and type rather than the XML
                // tag names. Capabilities keep their tag names as keys.
                infoMap.put("classMajor", readField(parser, name));
            } else if (name.equalsIgnoreCase(TAG_BASE_CLASS_MINOR)) {
                infoMap.put("classMinor", readField(parser, name));
            } else if (name.equalsIgnoreCase(TAG_BASE_TYPE)) {
                infoMap.put("type", readField(parser, name));
            } else {
                skip(parser);
            }
        }
        return infoMap;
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
            if (name.equals(fieldName)) {
                list.add(readField(parser, fieldName));
            } else {
                skip(parser);
            }

        }
        return list;
    }

    private static Map<String, String> readMap(XmlPullParser parser, String parentName)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAME_SPACE, parentName);
        Map<String, String> map = new HashMap<String, String>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String key = parser.getName();
            if (StringUtil.isEmpty(key)) {
                skip(parser);
            } else {
                // A repeated capability tag overwrites the earlier one. Keys keep the case written
                // in the file, so <BLE> and <ble> are different keys.
                map.put(key, readField(parser, key));
            }
        }
        return map;
    }

    private static String readField(XmlPullParser parser, String key)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, NAME_SPACE, key);
        String value = readText(parser);
        parser.require(XmlPullParser.END_TAG, NAME_SPACE, key);
        return value;
    }

    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // An empty element yields "" with the parser left on its END_TAG. Text is followed by
        // nextTag, which must land on the closing tag for readField's check to pass.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Precondition: the parser is on a START_TAG. It ends on the matching END_TAG, so the caller's
     * loop continues with the next sibling. Example: <a><b/></a> moves depth 1, 2, 1, 0.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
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
