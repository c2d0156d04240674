/*
 * A catalog fragment of a title, holding only the version and validUntil kept by Fragment. Its
 * Parser is a PolymorphicJsonParser given the "version" field name and the catalog map from
 * ParserConstants, and its Builder yields the object.
 */
package com.amazon.atv.title.v1;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Fragment carrying catalog information; parsed polymorphically by version.
 */
public class CatalogFragment extends Fragment {
    
    /**
     * Protected constructor. This class can only be instantiated by the builder
     * or subclasses of this class
     */
    protected CatalogFragment(CatalogFragment.Builder builder) {
        // Fragment's constructor throws NullPointerException if the builder's version is null and
        // wraps validUntil in an Optional.
        super(builder);
    }
    
   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#equals(java.lang.Object)
    */
    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (obj == this) {
            result = true;
        } else if (!(obj instanceof CatalogFragment)) {
            result = false;
        } else {
            final CatalogFragment rhs = (CatalogFragment) obj;
            // Equality is decided by Fragment.equals on version and validUntil.
            result = super.equals(rhs);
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
       // Gives 31 plus Fragment's hash of version and validUntil.
       return Objects.hashCode(super.hashCode());
    }
    
    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Prints only "CatalogFragment{}", without the inherited version or validUntil.
        return MoreObjects.toStringHelper(this).toString();
    }
    
    @ThreadSafe
    public static class Parser extends PolymorphicJsonParser<CatalogFragment> {
        
        public Parser() {
            super("version", ParserConstants.CATALOGFRAGMENT_TYPE_PARSER_MAP);
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends Fragment.Builder {

        @Override
        public CatalogFragment build() {
            return new CatalogFragment(this);
        }
    }
}
