/*
 * Exposes a localStorage-style key/value API to page JavaScript through JavascriptInterface
 * methods, and passes each call to a WebStorageSqliteHelper for the active origin. setActiveOrigin
 * has to run before storage works: until then, or after it is given null, reads return null or 0
 * and writes are dropped.
 */
package com.amazon.blasthtml5android.webview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

public class SqliteBackedWebStorage {

    private final Context context;

    private WebStorageSqliteHelper webStorageDbHelper;

    public SqliteBackedWebStorage(Context parent) {
        this.context = parent;
    }

    /**
     * Each call builds a new helper, so each origin gets its own database file named from the
     * origin, and the previous helper is replaced.
     */
    public void setActiveOrigin(@Nullable String origin) {
        if (origin != null) {
            webStorageDbHelper = new WebStorageSqliteHelper(context, origin);
        } else {
            webStorageDbHelper = null;
        }
    }

    @JavascriptInterface
    public String getItem(String keyName) {
        if (webStorageDbHelper != null) {
            return webStorageDbHelper.getItem(keyName);
        }
        return null;
    }

    @JavascriptInterface
    public void setItem(String keyName, String keyValue) {
        if (webStorageDbHelper != null) {
            webStorageDbHelper.setItem(keyName, keyValue);
        }
    }

    @JavascriptInterface
    public void removeItem(String keyName) {
        if (webStorageDbHelper != null) {
            webStorageDbHelper.removeItem(keyName);
        }
    }

    @JavascriptInterface
    public void clear() {
        if (webStorageDbHelper != null) {
            webStorageDbHelper.clear();
        }
    }

    @JavascriptInterface
    public long getLength() {
        if (webStorageDbHelper != null) {
            return webStorageDbHelper.getLength();
        }
        return 0;
    }

    /**
     * The index goes straight to the helper, which orders keys alphabetically; an out-of-range
     * index yields null.
     */
    @JavascriptInterface
    public String key(int keyIndex) {
        if (webStorageDbHelper != null) {
            return webStorageDbHelper.getByIndex(keyIndex);
        }
        return null;
    }
}
