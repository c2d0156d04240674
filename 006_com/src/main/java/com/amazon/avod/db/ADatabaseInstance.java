package com.amazon.avod.db;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides a means to centralize knowledge about a particular database to facilitate easy interaction between
 * various database management classes.
 */
public abstract class ADatabaseInstance {
    /**
     * Tables in the order they were added; DBOpenHelper creates tables and indexes in this order.
     */
    protected ArrayList<DBTable> dbTables = new ArrayList<DBTable>();

    /**
     * Null, for databases not tied to a user.
     */
    public static final String NO_USER_ID = null;

    private static final String DATABASE_DIRECTORY = "databases";
    private final String mDbName;
    private final int mDbVersion;
    private final Scope mScope;
    private final String mUserId;

    protected ADatabaseInstance(final String dbName,
            final int dbVersion,
            final Scope scope) {
        this (dbName, dbVersion, scope, NO_USER_ID);
    }

    /**
     * scope must not be null, because it decides the file location and whether the file is shared.
     * dbName and userId may be null.
     */
    protected ADatabaseInstance(@Nullable final String dbName,
                                final int dbVersion,
                                @Nonnull final Scope scope,
                                @Nullable final String userId) {
        mDbName = dbName;
        mDbVersion = dbVersion;
        mScope = Preconditions.checkNotNull(scope, "scope");
        mUserId = userId;
    }

    /**
     * Add a table to this database instance.
     * @param dbTable the table to add
     */
    protected void addTable(final DBTable dbTable) {
        dbTables.add(dbTable);
    }

    /**
     * Determine the file path of the database file.  This will be the raw file path if it is defined as such,
     * otherwise it will be an absolute system file path determined based on the scope.
     * @param storageHelper the StorageHelper instance
     * @return the absolute file path String where this database file should be created
     */
    public String getFilePath(final StorageHelper storageHelper) {
        // A relative name is placed under the scope's root directory. For example, "avod" with
        // USER_SHARED becomes <shared dir>/databases/avod.
        if (mDbName != null && !"".equals(mDbName) && mDbName.charAt(0) != File.separatorChar) {
            switch (mScope) {
                case USER_PRIVATE:
                    return getFullDatabasePath(storageHelper.getGeneralFileDir());
                case USER_SHARED:
                    return getFullDatabasePath(storageHelper.getSharedFileDir());
                case GLOBAL:
                    return getFullDatabasePath(storageHelper.getGlobalSharedDir());
                // Reached only if a Scope constant is added without a matching case here.
                default:
                    throw new IllegalStateException("New database scope added without file path definition: " + mScope.name());
            }
        }
        // Empty names and absolute paths are used as they are
        return mDbName;
    }

    /**
     * Joins the root, the "databases" folder and the name, and logs the result.
     */
    private String getFullDatabasePath(final File rootDirectory) {
        final String fullPath = rootDirectory.getAbsolutePath() + File.separator
                + DATABASE_DIRECTORY + File.separator
                + mDbName;
        DLog.devf("Database %s with scope %s is located at %s", mDbName, mScope, fullPath);
        return fullPath;
    }

    /**
     * The scope of a database. A database can be user-private,
     * user-shared, or global.
     */
    public enum Scope {
        USER_PRIVATE(false),
        USER_SHARED(true),
        GLOBAL(true);

        private final boolean mRequiresSharedFilePermissions;

        Scope(final boolean requiresSharedFilePermissions) {
            mRequiresSharedFilePermissions = requiresSharedFilePermissions;
        }

        public boolean requiresSharedFilePermissions() {
            return mRequiresSharedFilePermissions;
        }
    }

    /**
     * True for USER_SHARED and GLOBAL. This also decides whether DBOpenHelperSupplier registers
     * for resetAllSharedDatabases.
     */
    public boolean requiresSharedFilePermissions() {
        return mScope.requiresSharedFilePermissions();
    }

    public String getDBName() {
        return mDbName;
    }

    public int getDBVersion() {
        return mDbVersion;
    }

    /**
     * Returns the live list, not a copy, so changes to it change which tables are created and
     * cleaned up.
     */
    public List<DBTable> getDBTables() {
        return dbTables;
    }
}
