/*
 * Names the columns of the download info table; each value is the stored column name, so changing
 * one breaks reads of existing rows.
 */
package com.amazon.avod.media.download.internal.db;

import android.provider.BaseColumns;

/**
 * Extends BaseColumns to inherit the _ID column, which the table uses as its integer primary key.
 */
class DBDownloadInfoMetadata implements BaseColumns {
    public static final String ASIN = "asin";
    public static final String STATUS = "status";
    public static final String RUNTIME = "runtime";
    public static final String AUDIO_TRACK_IDS = "audio_track_ids";
    public static final String WATCHED_POSITION = "watched_position";
    public static final String PRIORITY = "priority";
    public static final String PERCENTAGE = "percentage";
    public static final String READY_TO_WATCH = "ready_to_watch";
    public static final String CONTENT_FILE_SIZE = "content_file_size";
    public static final String CONTENT_FILE_PATH = "content_file_path";
    public static final String DOWNLOAD_ERROR_CODE = "download_error_code";
    public static final String DOWNLOAD_MANIFEST_URL = "manifest_url";
    public static final String DOWNLOAD_SESSION_ID = "download_session_id";
    /**
     * The stored column name differs from the constant's name; rows keep the requested quality
     * code under it.
     */
    public static final String DOWNLOAD_QUALITY_REQUESTED_CODE = "requested_bitrate";
    public static final String DOWNLOAD_AUDIO_FORMAT = "download_audio_format";
}
