package com.amazon.avod.media.contentcache.internal.admittance;

/**
 * Decides whether the content cache may take in more content now.
 */
public interface AdmittancePolicy {
    /**
     * @return true if another title may be cached.
     */
    boolean canAdmit();
}
