package com.amazon.avod.media.contentcache.internal.admittance;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Admits only what every one of its policies admits.
 */
public class BooleanAndAdmittancePolicy implements AdmittancePolicy {
    private final ImmutableList<AdmittancePolicy> mPolicies;

    public BooleanAndAdmittancePolicy(@Nonnull final ImmutableList<AdmittancePolicy> policies) {
        mPolicies = Preconditions.checkNotNull(policies, "policies");
    }

    @Override
    public boolean canAdmit() {
        for (final AdmittancePolicy policy : mPolicies) {
            if (!policy.canAdmit()) {
                return false;
            }
        }
        return true;
    }
}
