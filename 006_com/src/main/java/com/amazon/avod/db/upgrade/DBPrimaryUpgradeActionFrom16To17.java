/*
 * Adds has_prime_ownership (INTEGER), prime_offer_asin (TEXT) and prime_offer_end (INTEGER) to
 * asin_primary with one logged ALTER statement each, in that order. No transaction wraps them, so
 * a failure keeps the columns already added and skips the rest.
 */
package com.amazon.avod.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.DLog;

/**
 * Upgrades the asin_primary table with new columns:
 * <br>
 * <ol>
 *     <li>has_prime_ownership</li>
 *     <li>prime_offer_asin</li>
 *     <li>prime_offer_end</li>
 * </ol>
 */
public class DBPrimaryUpgradeActionFrom16To17 implements UpgradeAction<SQLiteDatabase> {

    private static final String ASIN_PRIMARY_TABLE_NAME = "asin_primary";
    private static final String HAS_PRIME_OWNERSHIP_NAME = "has_prime_ownership";
    private static final String HAS_PRIME_OWNERSHIP_TYPE = "INTEGER";
    private static final String PRIME_OFFER_ASIN_NAME = "prime_offer_asin";
    private static final String PRIME_OFFER_ASIN_TYPE = "TEXT";
    private static final String PRIME_OFFER_END_NAME = "prime_offer_end";
    private static final String PRIME_OFFER_END_TYPE = "INTEGER";

    @Override
    public void applyUpgrade(final SQLiteDatabase writableDatabase) {
        try {
            // For example, if prime_offer_asin cannot be added, has_prime_ownership stays and
            // prime_offer_end is never attempted.
            String addHasPrimeOwnership = DBSchemaUtils.addColumnStatement(ASIN_PRIMARY_TABLE_NAME, HAS_PRIME_OWNERSHIP_NAME, HAS_PRIME_OWNERSHIP_TYPE);
            DLog.log("Executing SQL statement: ", addHasPrimeOwnership);
            writableDatabase.execSQL(addHasPrimeOwnership);

            String addPrimeOfferAsin = DBSchemaUtils.addColumnStatement(ASIN_PRIMARY_TABLE_NAME, PRIME_OFFER_ASIN_NAME, PRIME_OFFER_ASIN_TYPE);
            DLog.log("Executing SQL statement: ", addPrimeOfferAsin);
            writableDatabase.execSQL(addPrimeOfferAsin);

            String addPrimeOfferEnd = DBSchemaUtils.addColumnStatement(ASIN_PRIMARY_TABLE_NAME, PRIME_OFFER_END_NAME, PRIME_OFFER_END_TYPE);
            DLog.log("Executing SQL statement: ", addPrimeOfferEnd);
            writableDatabase.execSQL(addPrimeOfferEnd);
        } catch (SQLException e) {
            // Not rethrown, so the caller gets no exception from this step.
            DLog.exception(e, "Adding columns has_prime_ownership, prime_offer_asin and prime_offer_end");
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": Adds new columns has_prime_ownership, prime_offer_asin and prime_offer_end to asin_primary table";
    }
}
