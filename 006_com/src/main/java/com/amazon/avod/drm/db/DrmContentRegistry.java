package com.amazon.avod.drm.db;

import com.amazon.avod.drm.playready.PlayReadyContentIdentifier;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Store of DRM license records, one per ASIN, plus a separate set of owner user ids per ASIN.
 * Single-ASIN lookups (getLicenseRights, getLicenseRecord) return null when nothing is recorded,
 * so callers must check. recordLicense takes a DrmContentRights whose constructor has already
 * enforced the per-type rules: an eternal or missing license carries MEANINGLESS expiry, and
 * viewing hours appear only for EXPIRES_AFTER_FIRST_USE. removeLicenseRecords tolerates absent
 * ASINs. getContentExclusivelyLicensedBy answers in PlayReady content identifiers, not ASINs, and
 * covers only content no other owner also holds.
 */
public interface DrmContentRegistry {
    /**
     * Get the content IDs for which some sort of licence record is held.
     * @return set of asins
     */
    Set<String> getRegisteredASINs();

    /**
     * Get all license records.
     * @return list of all license records
     */
    List<DrmContentRecord> getAllRecords();

    /**
     * Get the license rights for the content as specified by the passed in ASIN.
     * @param asin ASIN to look up
     * @return the rights license for the asin, {@code null} if no record can be found.
     */
    DrmContentRights getLicenseRights(String asin);

    /**
     * Get the license record for a specific ASIN.
     * @param asin ASIN to look up
     * @return the license record for the asin, {@code null} if no record can be found.
     */
    DrmContentRecord getLicenseRecord(String asin);

    /**
     * Forget the license recorded for the specific ASIN passed in.
     * @param asin the asin for the license to forget
     * @return whether the license was forgotten
     */
    boolean forgetLicense(String asin);

    /**
     * Add/update a media content license record for the specific ASIN.
     * If the record already exists, it will be updated with the given info.
     * <p>
     * Caller must supply all the meaningful info which can vary by license. If a valid license has no expiry (i.e. is eternal), must supply
     * DrmContentRights#MEANINGLESS for expiryTime.
     * @param asin Amazon Standard Identification Number of the content.
     * @param drmAssetIdentifier PlayReady header for the ASIN.
     * @param rights the license rights for the ASIN
     */
    void recordLicense(String asin, String drmAssetIdentifier, DrmContentRights rights);

    /**
     * Look up the DRM asset identifier recorded for an ASIN.
     * @param asin asin that is to be queried
     * @return the DRM asset identifier of the asin
     */
    String getDrmAssetIdentifier(String asin);

    /**
     * Get the number of records.
     * @return the number of records
     */
    long getRecordCount();

    /**
     * Removes expired asset license entries.
     */
    void removeExpiredEntries();

    /**
     * Removes all entries from the database.
     */
    void removeAllEntries();

    /**
     * Remove one or more DRM content records. If the record is already absent this is a no-op.
     *
     * @param asins to be deleted
     */
    void removeLicenseRecords(@Nonnull ImmutableList<String> asins);

    /**
     * Let us know whenever we record a user id
     *
     * @param userId the user id to record
     */
    void recordOwner(String userId);

    /**
     * @param asin Get list of all user ids that are licensed for this asin
     * @return A set of the licensed userids
     */
    Set<String> getAllOwnersForAsin(String asin);

    /**
     * @param userId
     *            remove all entries in the table for this user.
     */
    void removeOwnerEntries(@Nonnull String userId);

    /**
     * @return Get all the userids that are licensed for content.
     */
    Set<String> getAllOwners();

    /**
     * @param userId the user id to look up
     * @return the set of PlayReady content identifiers that are only associated with said userId
     */
    ImmutableList<PlayReadyContentIdentifier> getContentExclusivelyLicensedBy(String userId);
}
