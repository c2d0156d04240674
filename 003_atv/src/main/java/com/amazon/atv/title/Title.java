/*
 * Models the top-level title document, which carries only an optional API version. Title.Parser
 * checks that the stream sits on an object start and hands the whole object to a TitleV1 parser.
 * That parser is created lazily, once per Title.Parser, and its result is returned as the Title.
 * Builder produces plain Title values.
 */
package com.amazon.atv.title;

import com.amazon.atv.title.v1.TitleV1;
import com.amazon.avod.util.json.JacksonJsonParser;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.JsonToken;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Top-level title document.
 */
public class Title {
    
    /**
     * The API version for this Title.
     */
    public final Optional<String> version;
    
    /**
     * protected constructor. This class can only be instantiated by the builder
     * or subclasses of this class
     */
    protected Title(Builder builder) {
        // A null builder version becomes Optional.absent() rather than null, so this field is
        // never null.
        this.version = Optional.fromNullable(builder.version);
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
        } else if (!(obj instanceof Title)) {
            result = false;
        } else {
            final Title rhs = (Title) obj;
            // The instanceof check admits subclasses, so this method treats any Title with an
            // equal version Optional as equal.
            result = Objects.equal(version, rhs.version);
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
        // Gives 31 plus the Optional's hash, and it agrees with equals because version is the only
        // field compared.
        return Objects.hashCode(version);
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
        return builder.toString();
    }

    @ThreadSafe
    public static class Parser implements JacksonJsonParser<Title> {

        /**
         * Suppliers.memoize builds the TitleV1 parser on first use and returns that same instance
         * afterwards, even across threads.
         */
        private final Supplier<TitleV1.Parser> mTitleV1Parser = Suppliers.memoize(new Supplier<TitleV1.Parser>() {

            @Override
            public TitleV1.Parser get() {
                return new TitleV1.Parser();
            }
            
        });

        @Override
        public @Nonnull Title parse(final JsonParser p)
                throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);
            // Only the opening brace is checked here; every field of the object is read by the
            // TitleV1 parser.
            return mTitleV1Parser.get().parse(p);
        }
    }
    
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {

        public String version;

        public Title build() {
            return new Title(this);
        }
    }
}
