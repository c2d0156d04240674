package com.amazon.avod.media.download.internal.db;

import com.amazon.avod.db.ADatabaseInstance;

import javax.annotation.Nonnull;

/**
 * Database holding the download info table.
 */
class DBDownloadInfo extends ADatabaseInstance {

    /** Name of the download info database. **/
    public static final String DOWNLOAD_INFO_DATABASE_NAME = "dbdownloadinfo";
    
    /** Version of the download info database. */
    public static final int DOWNLOAD_INFO_DATABASE_VERSION = 4;

    /**
     * Version 4 matches the last registered upgrade action, which goes from 3 to 4.
     */
    public DBDownloadInfo(@Nonnull final String userId) {
        super(DOWNLOAD_INFO_DATABASE_NAME, DOWNLOAD_INFO_DATABASE_VERSION, Scope.USER_SHARED, userId);

        addTable(DownloadInfoTable.getInstance());
    }
}
