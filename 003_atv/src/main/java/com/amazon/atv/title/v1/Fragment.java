package com.amazon.atv.title.v1;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Base class for the various pieces of a title.
 */
public class Fragment {
    
    /**
     * A string indicating the version for this Fragment.
     */
    public final String version;
    public final Optional<String> validUntil;
    
    /**
     * protected constructor. This class can only be instantiated by the builder
     * or subclasses of this class
     */
    protected Fragment(Builder builder) {
        // version is required. Building with it null throws NullPointerException carrying this
        // message, so every subclass builder must set it.
        this.version = Preconditions.checkNotNull(builder.version, "Unexpected null field: " + "version");
        // validUntil is optional and becomes Optional.absent() when it is not set.
        this.validUntil = Optional.fromNullable(builder.validUntil);
    }
   
    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        boolean result;
        if (obj == this) {
            result = true;
        } else if (!(obj instanceof Fragment)) {
            result = false;
        } else {
            final Fragment rhs = (Fragment) obj;
            // Equality and hashCode cover exactly version and validUntil; the subclasses add no
            // fields and delegate here.
            result = Objects.equal(version, rhs.version);
            result = result && Objects.equal(validUntil, rhs.validUntil);
        }
        
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(version, validUntil);
    }
    
    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("version", version);
        builder.add("validUntil", validUntil);
        return builder.toString();
    }

    /**
     * Fields are public and are set directly before build(). version must be non-null by then.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
    
            public String version;
            public String validUntil;

        public Fragment build() {
            return new Fragment(this);
        }
    }
}
