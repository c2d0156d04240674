package com.amazon.avod.imdb.xray;

import com.amazon.org.codehaus.jackson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * Helper class that wraps responsibility of parsing an index from an Xray document at a URL.
 */
public abstract class XrayIndexParser {

    /**
     * Attempt to create an index from an Xray Document specified by the provided URL.
     * @param xrayUrl The URL to download the Xray file from.
     * @return The Xray index that was generated from the data at the URL.
     * @throws IOException If there is a problem reading the document.
     * @throws JsonParseException If there is a problem parsing the document.
     */
    public abstract XrayIndex tryToCreateIndex(@Nonnull final URL xrayUrl) throws IOException, JsonParseException;

    /**
     * Shared by subclasses. Closing inputStream is left to the caller, as the network parser does
     * with its Closer. Parsing must finish before that close.
     */
    protected XrayIndex parse(@Nonnull final InputStream inputStream) throws IOException, JsonParseException {
        final XrayIndexJsonParsingImpl retVal = new XrayIndexJsonParsingImpl(inputStream);
        retVal.parse();
        return retVal;
    }
}
