/*
 * Loads the category configuration for a locale and marketplace. It fetches from the service when
 * the cached file for that pair is missing or older than the configured refresh interval, and
 * otherwise reads the cached JSON file in the app cache directory. load() drives the flow:
 * shouldReloadFromServer decides, fetchFromServer wraps the response with an identifier,
 * parseFromJson turns that wrapper into a labeled CategoryConfigResult, and writeToFile saves it
 * only after parsing succeeds. A static lock shared by all instances serializes file reads, writes
 * and deletions.
 */
package com.amazon.avod.util;

import android.content.Context;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.GetCategoryListServiceClient;
import com.amazon.avod.util.config.categories.jsonreader.CategoryConfigParser;
import com.amazon.avod.util.io.Closer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.io.CharStreams;
import com.google.common.io.Files;
import com.google.common.io.PatternFilenameFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Random;

import javax.annotation.concurrent.ThreadSafe;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the category listing by attempting a fetch from the service, falling back to reading
 * from a file if necessary. (Updating the file after each successful fetch.)
 *
 * This class is thread-safe.
 */
@ThreadSafe
public class CategoryConfigLoader {
    /*
     * The file stores the service response under "body", together with a client-side identifier.
     */

    private static final String CACHE_FILE_FORMAT = "categories_%s_%s.json"; // [locale]_[marketplaceID]
    /**
     * Key for a "fetchTimeMillis:randomLong" string that parseFromJson copies into the result's
     * identifier.
     */
    private static final String IDENTIFIER_STAMP = "clientSideIdentifier";

    /**
     * Static rather than per-instance, so separate loaders working on the same cache directory
     * still take turns on the same files.
     */
    private static final Object sFileAccessLock = new Object();  // Prevent multiple thread reading/writing config file

    private final String mBasePath;
    private final DataConnection mDataConnection;
    private final CategoryConfigParser mParser;
    private final Random mRandom;
    private final Config mConfig;

    public CategoryConfigLoader(final Context context) {
        this(context,
                Config.getInstance(),
                NetworkConnectionManager.getInstance(),
                new CategoryConfigParser(),
                StorageHelper.getInstance());
    }

    /**  Only visible for use in testing. */
    @VisibleForTesting
    CategoryConfigLoader(final Context context,
                         final Config configParam,
                         final DataConnection dataConnection,
                         final CategoryConfigParser parser,
                         final StorageHelper storageHelper) {
        mConfig = configParam;
        mDataConnection = dataConnection;
        mParser = parser;
        // Every cache file lives directly under this directory, named by getFilename.
        mBasePath = context.getCacheDir().getAbsolutePath();
        mRandom = new Random();
    }

    /** return true if the file was not found or is older than the config refresh time. */
    public boolean shouldReloadFromServer(final Locale locale, final Marketplace mid) {
        final File file = new File(mBasePath, getFilename(locale, mid));
        DLog.devf("Starting load from file %s.", file.getAbsolutePath());

        // File.lastModified returns 0 for a file that does not exist, which is treated as needing
        // a server fetch.
        final long lastModified = file.lastModified();
        if (lastModified == 0) {
            DLog.log("Category file doesn't exist - loading from server.");
        } else {
            final long refreshTimeInMs = mConfig.getCategoryConfigRefreshMillis();
            // With a refresh interval of 3,600,000 ms, a file written 4,000,000 ms ago reloads and
            // one written 1,000 ms ago does not; a diff exactly equal to the interval still counts
            // as fresh.
            final long diff = System.currentTimeMillis() - lastModified;
            if (diff > refreshTimeInMs) {
                DLog.log("Category file has expired - loading from server.");
            } else {
                return false;
            }
        }

        return true;
    }

    public CategoryConfigResult load(final Locale locale, final Marketplace mid) {
        CategoryConfigResult categoryConfig = null;
        final boolean shouldReload = shouldReloadFromServer(locale, mid);
        if (shouldReload) {
            DLog.logf("Attempting fetch from server for [%s, %s].", locale, mid);
            // Without a connection or on a server error this is null, parseFromJson then returns
            // null, and control falls through to the file read below.
            final JSONObject json = fetchFromServer(locale);
            categoryConfig = parseFromJson(json);
            if (categoryConfig != null) {
                DLog.logf("Fetch successful. Updating file for [%s, %s].", locale, mid);
                // Writing only after a successful parse keeps an unparseable server response from
                // replacing the cached file; the write's boolean result is ignored and the fresh
                // result is returned either way.
                writeToFile(locale, mid, json);
                return categoryConfig; // file staleness equates to config staleness, and the latest file is newly written
            }
        }

        // either the file is valid, or the fetch failed; try the file to see what's up
        DLog.logf("Reading from file for [%s, %s].", locale, mid);
        // Reached when the file is fresh or when the fetch or parse failed, so a stale file still
        // serves as the fallback.
        final JSONObject json = readFromFile(locale, mid);
        if (json != null) {
            categoryConfig = parseFromJson(json);
            // A file that holds valid JSON but lacks "body" or the identifier, or that the parser
            // rejects, is deleted so the next load refetches; the filename is used as a regular
            // expression.
            if (categoryConfig == null) {
                // saved file is invalid - delete for the next refresh
                deleteCachedFiles(new PatternFilenameFilter(getFilename(locale, mid)));
            }
        }

        return categoryConfig;
    }

    /** Deletes all cached category files. */
    public void deleteCachedFiles() {
        // Putting ".*" in both slots gives a regular expression matching the cache file of every
        // locale and marketplace.
        final String pattern = String.format(CACHE_FILE_FORMAT, ".*", ".*");
        deleteCachedFiles(new PatternFilenameFilter(pattern));
    }

    private void deleteCachedFiles(final FilenameFilter filter) {
        final File basePath = new File(mBasePath);
        synchronized (sFileAccessLock) {
            final File[] files = basePath.listFiles(filter);
            // listFiles returns null when the path is not a directory or listing fails.
            if (files == null) {
                // I/O error occurred attempting to fetch list of files in cache directory
                DLog.warn("I/O error occurred attempting to fetch files from cache directory; skipping deletion of cached files");
            } else {
                for (final File file : files) {
                    // delete() runs while the log arguments are evaluated, so each matched file is
                    // deleted once, before the message is logged.
                    DLog.logf("%s cached file %s", (file.delete() ? "Deleted" : "Failed deleting"), file.getName());
                }
            }
        }
    }

    private JSONObject fetchFromServer(final Locale locale) {
        JSONObject json = null;
        // With no connection, no request is made and null is returned.
        if (mDataConnection.hasDataConnection()) {
            final GetCategoryListServiceClient client = new GetCategoryListServiceClient();
            try {
                // Only these two exception types are caught here; unchecked exceptions from the
                // client reach the caller.
                json = wrapWithIdentifier(client.getCategoryList(locale));
            } catch (final AVODRemoteException ex) {
                DLog.exception(ex, "Server error getting categories");
            } catch (final HttpException ex) {
                DLog.exception(ex, "HttpException getting categories");
            }
        }

        return json;
    }

    private JSONObject wrapWithIdentifier(final JSONObject body) {
        if (body == null) {
            return null;
        }
        try {
            final JSONObject json = new JSONObject();
            json.put("body", body);
            // For example, fetch time 1000 and random draw 42 give "1000:42".
            final String identifier = String.format("%s:%s", System.currentTimeMillis(), mRandom.nextLong());
            json.put(IDENTIFIER_STAMP, identifier);
            return json;
        } catch (final JSONException ex) {
            DLog.exception(ex, "Error attaching identifier");
        }

        // Reached only when building the wrapper threw JSONException.
        return null;
    }

    private boolean writeToFile(final Locale locale, final Marketplace mid, final JSONObject json) {
        if (json == null) {
            DLog.errorf("Unable to write to file for [%s, %s]: invalid/missing object.", locale, mid);
            return false;
        }

        final File file = new File(mBasePath, getFilename(locale, mid));
        // Serialized outside the lock; the lock covers only the filesystem work.
        final String contents = json.toString();

        try {
            synchronized (sFileAccessLock) {
                // Creates the cache directory's parents if needed so the write does not fail on a
                // missing path.
                Files.createParentDirs(file);
                // readFromFile decodes with the same default charset, so the round trip matches on
                // one device.
                Files.write(contents, file, Charset.defaultCharset());
            }
            DLog.logf("Successfully saved file for [%s, %s].", locale, mid);
        } catch (final IOException e) {
            DLog.exceptionf(e, "Unable to write to file for [%s, %s].", locale, mid);
            return false;
        }
        return true;
    }

    private JSONObject readFromFile(final Locale locale, final Marketplace mid) {
        final File file = new File(mBasePath, getFilename(locale, mid));
        final Closer closer = new Closer();
        try {
            synchronized (sFileAccessLock) {
                // The Closer closes the reader in the finally block even when reading or parsing
                // throws; returning inside the synchronized block releases the lock.
                final BufferedReader reader = closer.add(Files.newReader(file, Charset.defaultCharset()));
                final String contents = CharStreams.toString(reader);
                return new JSONObject(contents);
            }
        } catch (final JSONException ex) {
            DLog.exceptionf(ex, "Unable to read from file for [%s, %s] - not in correct JSON format.", locale, mid);
            // Only malformed JSON deletes the file; a missing file surfaces as IOException and is
            // just logged, giving null.
            deleteCachedFiles(new PatternFilenameFilter(getFilename(locale, mid)));
        } catch (final IOException e) {
            DLog.exception(e, "Unable to read from file - I/O error.");
        } finally {
            closer.close();
        }

        return null;
    }

    private CategoryConfigResult parseFromJson(final JSONObject json) {
        if (json == null) {
            DLog.log("Couldn't parse null JSON object");
            return null;
        }

        try {
            // getJSONObject and getString throw JSONException when their key is absent, which the
            // catch below turns into null.
            final JSONObject body = json.getJSONObject("body");
            final CategoryConfigResult categoryConfig = mParser.parseJsonObject(body);
            if (categoryConfig == null) {
                DLog.error("Error parsing JSON - got null result");
                return null;
            } else {
                final String identifier = json.getString(IDENTIFIER_STAMP);
                // The parser's result is copied field by field into a new result that carries the
                // wrapper's identifier.
                final CategoryConfigResult labeled = new CategoryConfigResult(identifier,
                        categoryConfig.getHomeSectionsConfig(),
                        categoryConfig.getBrowseCategoriesConfig(),
                        categoryConfig.getNavigationPanelModel(),
                        categoryConfig.getRightPanelModel());

                DLog.logf("Successfully parsed JSON into [%s].", labeled);
                return labeled;
            }
        } catch (final JSONException ex) {
            DLog.exception(ex, "Parsing JSON when populating category list");
        }

        return null;
    }

    /** Get the filename for a given locale and marketplace ID. */
    private static String getFilename(final Locale locale, final Marketplace mid) {
        // Locale en_US and a marketplace printing as X give "categories_en_US_X.json"; a null
        // locale leaves that part empty, as in "categories__X.json".
        return String.format(CACHE_FILE_FORMAT, locale == null ? "" : locale.toString(), mid);
    }
}
