package com.amazon.avod.cms;

import android.net.Uri;

import com.amazon.avod.util.ActivityLaunchType;
import com.amazon.kindle.cms.api.SimilarityItem;
import com.amazon.kindle.cms.api.StoreItem;
import com.amazon.kindle.cms.api.VideoItem;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

/**
 * Enumeration of ref tag and activity for cms.execute messages.
 */
public enum CMSExecuteType {
    /**
     * Each typed constant pairs a ref tag with a launch type. MAIN_TILE and LAUNCH_HOME share
     * CAROUSEL_LAUNCHER_TILE and differ only by ref tag.
     */
    SEARCH_TILE                 ("dp_lncr_srch",       ActivityLaunchType.SEARCH_LAUNCHER_TILE),
    FAVORITE_TILE               ("dp_lncr_fav",        ActivityLaunchType.FAVORITE_LAUNCHER_TILE),
    MAIN_TILE                   ("plr_lncr",           ActivityLaunchType.CAROUSEL_LAUNCHER_TILE),
    SIMS_TILE                   ("dp_lncr_sim",        ActivityLaunchType.MLT_LAUNCHER_TILE),
    @Deprecated
    EXPLORE_TILE                ("dp_lncr_explr",      ActivityLaunchType.XRAY_LAUNCHER_TILE),
    LAUNCH_HOME                 ("app_lncr",           ActivityLaunchType.CAROUSEL_LAUNCHER_TILE),
    // The following types have no ref tag and are not handled by the DispatchActivity.
    DELETE_FROM_STORAGE_MANAGER,
    DELETE_FROM_LAUNCHER,
    ITEM_REMOVAL_ACKNOWLEDGEMENT,
    ITEM_ADD_ACKNOWLEDGEMENT,
    UNKNOWN;

    /**
     * Built eagerly at class init. Enum constants are created before static fields, so the map can
     * refer to them.
     */
    private static final ImmutableMap<String, CMSExecuteType> VERB_TO_TYPE_MAP = getVerbToTypeMap();

    // Verb + library URI lookups are checked first, before falling back to the verb-only lookup.
    private static ImmutableMap<VerbUriPair, CMSExecuteType> VERB_LIBRARY_URI_TO_TYPE_MAP;

    /**
     * Set only after the verb + path map is assigned, so on any one thread a true flag means the
     * map is non-null.
     */
    private static boolean IS_VERB_LIBRARY_URI_TO_TYPE_MAP_INITIALIZED = false;

    private final String mRefTag;
    private final ActivityLaunchType mActivityLaunchType;

    private CMSExecuteType(final String refTag, final ActivityLaunchType activityLaunchType) {
        mRefTag = refTag;
        mActivityLaunchType = activityLaunchType;
    }

    /**
     * Types built here have a null ref tag and launch type. isHandledByDispatchActivity is then
     * false and getRefTag returns "".
     */
    private CMSExecuteType() {
        this(null, null);
    }

    /**
     * @return Whether messages of this type are handled by the DispatchActivity.
     */
    public boolean isHandledByDispatchActivity() {
        return mActivityLaunchType != null;
    }

    /**
     * @return The ref tag corresponding to this message type.
     */
    public String getRefTag() {
        // A null ref tag comes back as "", so callers never get null here.
        return Optional.fromNullable(mRefTag).or("");
    }

    /**
     * @return The activity launched to handle this message type.
     */
    public ActivityLaunchType getActivityLaunchType() {
        // Null for types without a launch type; check isHandledByDispatchActivity before using it.
        return mActivityLaunchType;
    }

    /**
     * @param verb The incoming verb to compare.
     * @param libraryUri The incoming library URI to compare.
     * @return The corresponding enum value if one is found, UNKNOWN otherwise.
     */
    public static CMSExecuteType lookup(final String verb, final Uri libraryUri) {
        initializeLookupMapsIfNecessary();

        // Only the URI path is compared; scheme and authority are ignored. libraryUri must be
        // non-null. "open" has no verb-only entry, so "open" with an unlisted path ends as
        // UNKNOWN.
        CMSExecuteType type = VERB_LIBRARY_URI_TO_TYPE_MAP.get(new VerbUriPair(verb, libraryUri.getPath()));

        if (type == null) {
            type = VERB_TO_TYPE_MAP.get(verb);
            if (type == null) {
                // Never returns null: an unmatched verb gives UNKNOWN.
                type = UNKNOWN;
            }
        }

        return type;
    }

    private static void initializeLookupMapsIfNecessary() {
        // The verb + library URI map is built lazily on the first lookup.
        if (!IS_VERB_LIBRARY_URI_TO_TYPE_MAP_INITIALIZED) {
            VERB_LIBRARY_URI_TO_TYPE_MAP = getVerbLibraryUriToTypeMap();
            IS_VERB_LIBRARY_URI_TO_TYPE_MAP_INITIALIZED = true;
        }
    }

    /* lookup map: verb -> resulting type */
    private static ImmutableMap<String, CMSExecuteType> getVerbToTypeMap() {
        final ImmutableMap.Builder<String, CMSExecuteType> verbTypeBuilder = ImmutableMap.builder();
        // cms.execute reply messages
        verbTypeBuilder.put("notify:carousel_add", ITEM_ADD_ACKNOWLEDGEMENT);
        verbTypeBuilder.put("notify:carousel_remove", ITEM_REMOVAL_ACKNOWLEDGEMENT);
        // * User-action cms.execute messages
        verbTypeBuilder.put("open:search_result", SEARCH_TILE);
        verbTypeBuilder.put("open:favorite", FAVORITE_TILE);
        // * Delete messages
        verbTypeBuilder.put("archive", DELETE_FROM_STORAGE_MANAGER);
        verbTypeBuilder.put("delete", DELETE_FROM_LAUNCHER);

        // ImmutableMap.Builder.build throws on a duplicate key, so each verb may be put only once.
        return verbTypeBuilder.build();
    }

    /* lookup map: verb+library_uri -> resulting type */
    private static ImmutableMap<VerbUriPair, CMSExecuteType> getVerbLibraryUriToTypeMap() {
        final ImmutableMap.Builder<VerbUriPair, CMSExecuteType> verbTypeBuilder = ImmutableMap.builder();
        verbTypeBuilder.put(new VerbUriPair("open", VideoItem.getLibraryUri().getPath()), MAIN_TILE);
        verbTypeBuilder.put(new VerbUriPair("open", StoreItem.getLibraryUri().getPath()), LAUNCH_HOME);
        verbTypeBuilder.put(new VerbUriPair("open", SimilarityItem.getLibraryUri().getPath()), SIMS_TILE);
        verbTypeBuilder.put(new VerbUriPair("archive", VideoItem.getLibraryUri().getPath()), DELETE_FROM_STORAGE_MANAGER);
        verbTypeBuilder.put(new VerbUriPair("delete", VideoItem.getLibraryUri().getPath()), DELETE_FROM_LAUNCHER);

        // If two item classes report the same library path under one verb, build throws on the
        // duplicate key.
        return verbTypeBuilder.build();
    }

    /**
     * Map key of verb plus URI path. Either part may be null.
     */
    private static class VerbUriPair {
        final String mVerb;
        final String mUri;

        VerbUriPair(final String verb, final String libraryUri) {
            mVerb = verb;
            mUri = libraryUri;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(mVerb, mUri);
        }

        @Override
        public boolean equals(final Object o) {
            // Same instance is equal. Otherwise both fields are compared null-safely, matching the
            // fields hashed in hashCode.
            boolean result = true;
            if (o != this) {
                result = false;
                if (o instanceof VerbUriPair) {
                    final VerbUriPair p = (VerbUriPair)o;
                    result =
                            Objects.equal(mVerb, p.mVerb) &&
                            Objects.equal(mUri, p.mUri)
                    ;
                }
            }
            return result;
        }
    }
}
