package com.amazon.avod.ads.api.internal;

/**
 * The node of an ad that holds its creatives.
 */
public interface AdCreativeHolder extends AdNode {
    /**
     * @return true when a companion ad must be shown with this ad
     */
    boolean hasRequiredCompanion();
}
