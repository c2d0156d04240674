package com.amazon.avod.db;

import android.provider.BaseColumns;

import com.google.common.collect.ImmutableMap;

/**
 * Table of the audio language assets of each ASIN.
 */
public class AudioLanguageAssetTable implements DBTable {

    public static final String TABLE_NAME = "audio_language_asset";

    // lazy initialization using the Initialization-on-demand holder idiom
    public static AudioLanguageAssetTable getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * When foreign keys are enforced, ON DELETE CASCADE removes a title's audio assets when its
     * asin_primary row is deleted. asset_key is unique across all titles, not per asin.
     */
    private static ImmutableMap<String, String> COLUMNS = ImmutableMap.<String, String>builder()
            .put(AudioLanguageAssetMetadata._ID, "INTEGER PRIMARY KEY")
            .put(AudioLanguageAssetMetadata.ASIN, String.format("TEXT NOT NULL REFERENCES %s (%s) ON DELETE CASCADE",
                                                                ASINTable.TABLE_NAME, "asin"))
            .put(AudioLanguageAssetMetadata.ASSET_KEY, "TEXT UNIQUE NOT NULL")
            .put(AudioLanguageAssetMetadata.LANGUAGE_CODE, "TEXT NOT NULL")
            .put(AudioLanguageAssetMetadata.AUDIO_FORMAT, "TEXT NOT NULL")
            .put(AudioLanguageAssetMetadata.DISPLAY_NAME, "TEXT NOT NULL")
            .put(AudioLanguageAssetMetadata.TRACK_TYPE, "TEXT NOT NULL")
            .put(AudioLanguageAssetMetadata.TRACK_NAME, "TEXT NOT NULL")
            .build();

    /**
     * Index on asin for lookups of all assets of one title.
     */
    private static ImmutableMap<String, String> INDEXES = ImmutableMap.<String, String>builder()
            .put(AudioLanguageAssetMetadata.ASIN, "(" + AudioLanguageAssetMetadata.ASIN + ")")
            .build();

    /**
     * lazy initialization using the Initialization-on-demand holder idiom.
     */
    private static final class SingletonHolder {
        /**
         * Built when getInstance first touches SingletonHolder; JVM class initialization makes
         * this thread-safe without locking.
         */
        public static final AudioLanguageAssetTable INSTANCE = new AudioLanguageAssetTable();
    }

    /**
     * Asset metadata stored in data base.
     */
    public static final class AudioLanguageAssetMetadata implements BaseColumns {
        //The asin associated with the audio assets
        public static final String ASIN = "asin";

        //The key identifying the asset
        public static final String ASSET_KEY = "asset_key";

        //The language of the audio asset
        public static final String LANGUAGE_CODE = "lanugage_code";

        //The audio format of the asset
        public static final String AUDIO_FORMAT = "audio_format";

        //Human readable String to be displayed on the UI
        public static final String DISPLAY_NAME = "display_name";

        /**
         * Type of the audio track.
         */
        public static final String TRACK_TYPE = "track_type";

        /**
         * Name of the audio track.
         */
        public static final String TRACK_NAME = "track_name";
    }

    @Override
    public ImmutableMap<String, String> getColumns() {
        return COLUMNS;
    }

    @Override
    public ImmutableMap<String, String> getIndexes() {
        return INDEXES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public DBConstraint getConstraint() {
        return DBConstraint.NO_CONSTRAINT;
    }

    @Override
    public String getCleanUpWhereClause() {
        // Null deletes every row during cleanupDB.
        return null;
    }


}
