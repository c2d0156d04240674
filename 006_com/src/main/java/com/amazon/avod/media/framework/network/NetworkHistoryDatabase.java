package com.amazon.avod.media.framework.network;

import com.amazon.avod.db.ADatabaseInstance;

/**
 * The database that stores one {@link NetworkHistory} per network, in the {@link NetworkHistoryTable}.
 */
class NetworkHistoryDatabase extends ADatabaseInstance {
    public static final String DATABASE_NAME = "dbnetworkhistory";
    public static final int DATABASE_VERSION = 1;

    public NetworkHistoryDatabase() {
        super(DATABASE_NAME, DATABASE_VERSION, Scope.USER_PRIVATE);

        addTable(new NetworkHistoryTable());
    }
}
