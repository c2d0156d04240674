package com.amazon.avod.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.avod.acos.FilePermissions;
import com.amazon.avod.acos.FileSharer;
import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.upgrade.UpgradeManager;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Creates, upgrades, opens and cleans up one database described by an ADatabaseInstance.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * Null-tolerant close.
     */
    public static void close(final SQLiteDatabase database) {
        if (database != null) {
            database.close();
        }
    }

    private final ADatabaseInstance dbInstance;
    private final UpgradeManager<SQLiteDatabase> mUpgradeManager;
    private final FileSharer mFileSharer;

    /**
     * Initialize an instance of the incoming dbInstance.  This serves to instantiate a database,
     * occurring either via creation or upgrade as necessary.
     * <p/>
     * Uses the default StorageHelper and FileSharer.
     *
     * @param context Application Context
     * @param dbInstance The ADatabaseInstance implementation that describes this database
     * @param upgradeManager The UpgradeManager implementation that is responsible for this
     *                       database's upgrade steps
     */
    public DBOpenHelper(@Nonnull final Context context,
                        @Nonnull final ADatabaseInstance dbInstance,
                        @Nonnull final UpgradeManager<SQLiteDatabase> upgradeManager) {
        this(context, dbInstance, upgradeManager, StorageHelper.getInstance(), FileSharer.getInstance());
    }

    /**
     * For unit testing.
     *
     * @param context Application Context
     * @param dbInstance The ADatabaseInstance implementation that describes this database
     * @param upgradeManager The UpgradeManager implementation that is responsible for this
     *                       database's upgrade steps
     * @param storageHelper An instance of the StorageHelper
     * @param sharer An instance of the FileSharer
     */
    @VisibleForTesting
    DBOpenHelper(@Nonnull final Context context,
                 @Nonnull final ADatabaseInstance dbInstance,
                 @Nonnull final UpgradeManager<SQLiteDatabase> upgradeManager,
                 @Nonnull final StorageHelper storageHelper,
                 @Nonnull final FileSharer sharer) {
        // The file path is resolved once here, from the instance's name and scope.
        super(context, dbInstance.getFilePath(storageHelper), null, dbInstance.getDBVersion());
        this.dbInstance = Preconditions.checkNotNull(dbInstance, "instance");
        mUpgradeManager = Preconditions.checkNotNull(upgradeManager, "upgradeManager");
        mFileSharer = Preconditions.checkNotNull(sharer, "sharer");
    }

    private void createIndexes(final SQLiteDatabase db, final DBTable table) {
        DLog.logf("Creating indexes for table \"%s\"", table.getTableName());
        // A failing statement is logged, not rethrown, so the remaining indexes and tables are
        // still attempted.
        try {
            final Map<String, String> indexes = table.getIndexes();
            for (final Map.Entry<String, String> index : indexes.entrySet()) {
                final String sqlStatement = DBSchemaUtils.createIndexStatement(table.getTableName(), index.getKey(), index.getValue());
                DLog.dev("Executing SQL statement: ", sqlStatement);
                db.execSQL(sqlStatement);
            }
        } catch (final SQLException e) {
            DLog.exception(e, "Creating indexes");
        }
    }
    /**
     * Runs after createTables, because every index needs its table to exist.
     */
    private void createIndexes(final SQLiteDatabase db) {
        for (final DBTable dbTable : dbInstance.getDBTables()) {
            createIndexes(db, dbTable);
        }
    }
    private void createTables(final SQLiteDatabase db) {
        for (final DBTable dbTable: dbInstance.getDBTables()) {
            createTable(db, dbTable);
        }
    }
    private void createTable(final SQLiteDatabase db, final DBTable dbTable) {
        DLog.logf("Creating table \"%s\" in database \"%s\"", dbTable.getTableName(), dbInstance.getDBName());
        // A failed table is logged and rethrown, so onCreate fails and SQLiteOpenHelper does not
        // record the new version.
        try {
            final String sqlStatement = DBSchemaUtils.createTableStatement(dbTable.getTableName(), dbTable.getColumns(), dbTable.getConstraint());
            DLog.dev("Executing SQL statement: ", sqlStatement);
            db.execSQL(sqlStatement);
        } catch (final SQLException e) {
            DLog.exception(e, "Creating table");
            throw e;
        }
    }

    /**
     * Builds the schema from scratch for a new file, then applies sharing permissions.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        createTables(db);
        createIndexes(db);
        share(db);
        DLog.logf("Created database \"%s\"", dbInstance.getDBName());
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        // Sharing is reapplied on every open, not only on create, so permissions stay set for
        // files that already exist.
        super.onOpen(db);
        share(db);
        DLog.devf("Opened database \"%s\"", dbInstance.getDBName());
    }

    private void upgradeDB(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        mUpgradeManager.upgrade(db, oldVersion, newVersion);
    }

    /**
     * Each step between the two versions is left to the UpgradeManager; nothing is recreated here.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db,
            final int oldVersion, final int newVersion) {

        DLog.logf("Upgrading database \"%s\" from version %d to %d",
                dbInstance.getDBName(), oldVersion, newVersion);

        upgradeDB(db, oldVersion, newVersion);
    }

    /**
     * Deletes rows from every table using each table's where clause. Failures are logged, and the
     * database handle is always closed afterwards.
     */
    public void cleanupDB() {
        final String traceName = getClass().getSimpleName() + "CleanupDB";
        // The trace name is the class name plus "CleanupDB", for example "DBOpenHelperCleanupDB".
        Profiler.beginTrace(traceName, 2);

        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            for (final DBTable dbTable: dbInstance.getDBTables()) {
                db.delete(dbTable.getTableName(), dbTable.getCleanUpWhereClause(), null);
                DLog.dev("Cleaned up DB table: ", dbTable.getTableName());
            }
        } catch (final SQLiteException ex) {
            DLog.exception(ex, "Couldn't clean up database");
        } finally {
            if (db != null) {
                db.close();
            }
            Profiler.endTrace(traceName, 2);
        }
    }

    /**
     * Shares the database file and its journal so that other processes can access them.
     */
    private void share(final SQLiteDatabase db) {
        // Only USER_SHARED and GLOBAL scopes are shared. The "-journal" file is SQLite's rollback
        // journal, which other processes need for consistent access.
        if (dbInstance.requiresSharedFilePermissions()) {
            mFileSharer.shareFile(db.getPath(), FilePermissions.READ_WRITE);
            mFileSharer.shareFile(db.getPath() + "-journal", FilePermissions.READ_WRITE);
        }
    }
}
