package com.amazon.avod.db;

import javax.annotation.Nonnull;

/**
 * The main database, defined by its name, version, scope and the tables it contains.
 */
public class DBPrimary extends ADatabaseInstance {

    /**
     * USER_SHARED places the file under the shared directory and turns on file sharing. Tables are
     * created in the order added below.
     */
    public DBPrimary(@Nonnull final String customerId) {
        super(CommonDBConstants.MAIN_DATABASE_NAME, CommonDBConstants.MAIN_DATABASE_VERSION, Scope.USER_SHARED, customerId);
        addTable(ASINTable.getInstance());
        addTable(BookmarkCacheTable.getInstance());
        addTable(AudioLanguageAssetTable.getInstance());
        // add new custom tables above here
    }

}
