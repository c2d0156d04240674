package com.amazon.sics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Each image URL gets its own download cache name. */
public class FileIdentifiersTest {
    @Test
    public void imagesWithTheSameFileNameInDifferentPlacesAreCachedApart() {
        final String a = FileIdentifiers.valueOf("http://images.example.com/covers/B00CAT0001/cover.png").getDlFilename();
        final String b = FileIdentifiers.valueOf("http://images.example.com/covers/B00CAT0002/cover.png").getDlFilename();
        final String c = FileIdentifiers.valueOf("http://cdn.example.net/covers/B00CAT0001/cover.png").getDlFilename();
        assertNotEquals(a, b);
        assertNotEquals(a, c);
        assertNotEquals(b, c);
        assertEquals(a, FileIdentifiers.valueOf("http://images.example.com/covers/B00CAT0001/cover.png").getDlFilename());
    }
}
