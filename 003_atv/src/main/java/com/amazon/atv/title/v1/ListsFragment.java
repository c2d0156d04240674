/*
 * A lists fragment of a title, holding only the version and validUntil kept by Fragment. Its
 * Parser checks that the stream is on an object start and passes the object to a ListsFragmentV0
 * parser, built once on first use. It returns that parser's result as the ListsFragment. Builder
 * makes the plain object.
 */
package com.amazon.atv.title.v1;

import com.amazon.atv.title.v1.fragment.lists.v0.ListsFragmentV0;
import com.amazon.avod.util.json.JacksonJsonParser;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.JsonToken;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Lists fragment; parsed as a ListsFragmentV0.
 */
public class ListsFragment extends Fragment {
    
    /**
     * Protected constructor. This class can only be instantiated by the builder
     * or subclasses of this class
     */
    protected ListsFragment(ListsFragment.Builder builder) {
        // Fragment's constructor throws NullPointerException when the builder's version is null
        // and wraps validUntil in an Optional.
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
        } else if (!(obj instanceof ListsFragment)) {
            result = false;
        } else {
            final ListsFragment rhs = (ListsFragment) obj;
            // Equality falls to Fragment.equals, comparing version and validUntil.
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
        // Prints only "ListsFragment{}"; the inherited fields are not shown.
        return MoreObjects.toStringHelper(this).toString();
    }
    
    @ThreadSafe
    public static class Parser implements JacksonJsonParser<ListsFragment> {

        /**
         * Suppliers.memoize creates the V0 parser on the first get() and returns that same
         * instance afterwards.
         */
        private final Supplier<ListsFragmentV0.Parser> mListsFragmentV0Parser = Suppliers.memoize(new Supplier<ListsFragmentV0.Parser>() {

            @Override
            public ListsFragmentV0.Parser get() {
                return new ListsFragmentV0.Parser();
            }
            
        });

        @Override
        public @Nonnull ListsFragment parse(final JsonParser p)
                throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
            // Only the opening brace is checked here; every field is read by the ListsFragmentV0
            // parser.
            return mListsFragmentV0Parser.get().parse(p);
        }
        
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends Fragment.Builder {

        @Override
        public ListsFragment build() {
            return new ListsFragment(this);
        }
    }
}
