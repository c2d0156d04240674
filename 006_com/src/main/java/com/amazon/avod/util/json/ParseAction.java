package com.amazon.avod.util.json;

import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;

import java.io.IOException;

/**
 * An action applied to the underlying parser.  Implementors are free to read or consume elements of
 * the stream or parse a value in anyway they like.  An example is to read objects from an array, parse
 * them as we go, assemble them in some internal state, and, for example, delegate the resulting
 * structure to callers.
 */
public interface ParseAction {
    /**
     * Allow the implementor to consume elements of the parser.
     * @param parser the parser which we are reading.
     * @throws JsonParseException raw {@link JsonParseException} was thrown upon parsing.
     * @throws IOException if the underlying stream implodes.
     */
    void perform(JsonParser parser) throws JsonParseException, IOException;
}
