/*
 * Serves as an abstract base for JacksonJsonParser implementations that keeps a non-null
 * ObjectMapper for subclasses to use. It leaves both parse overloads for each subclass to define.
 */
package com.amazon.avod.util.json;

import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.map.ObjectMapper;
import com.amazon.org.codehaus.jackson.node.ObjectNode;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Abstract template implementation {@link JacksonJsonParser}
 */
public abstract class JacksonJsonParserBase<T> implements JacksonJsonParser<T> {
    
    /**
     * Set once in the constructor and never null. Subclasses share it.
     */
    @Nonnull
    protected final ObjectMapper mObjectMapper;
    
    public JacksonJsonParserBase(@Nonnull final ObjectMapper objectMapper) {
        this.mObjectMapper = Preconditions.checkNotNull(objectMapper, "ObjectMapper");
    }
    
    @Override
    @Nonnull
    public abstract T parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
            JsonContractException;
    
    /**
     * Redeclaring this abstract overrides the interface's default traverse-and-delegate method, so
     * every subclass must supply its own tree-based parse.
     */
    @Override
    @Nonnull
    public abstract T parse(@Nonnull final ObjectNode rootNode) throws IOException, JsonParseException,
            JsonContractException;
}
