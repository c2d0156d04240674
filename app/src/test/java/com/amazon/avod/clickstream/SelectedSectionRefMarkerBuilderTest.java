package com.amazon.avod.clickstream;

import static org.junit.Assert.assertEquals;

import com.amazon.avod.clickstream.ref.RefMarkerStringFormatter;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.config.categories.SelectionNodePathInfoImpl;

import org.junit.Test;

/** Browse tiles' ref markers: base, content type, Prime or not, the category tags while they fit, then the tile. */
public class SelectedSectionRefMarkerBuilderTest {
    @Test
    public void tagsThatFitAreKeptAndTheRestGoByTheirIndex() {
        final SelectionNodePathInfoImpl path = new SelectionNodePathInfoImpl(
                new SelectionNodePathInfoImpl(new SelectionNodePathInfoImpl(null, 4, null), 2, "drama"), 0, "movies");

        final String format = SelectedSectionRefMarkerBuilder.buildSelectionString(path, true, ContentType.MOVIE, "hm");

        assertEquals("hmmvp_movies_2_4_%s", format);
        assertEquals("hmmvp_movies_2_4_7", new RefMarkerStringFormatter(format).apply("7"));
    }

    @Test
    public void aSeasonOutsidePrimeIsMarkedSeAndA() {
        assertEquals("brsea_%s", SelectedSectionRefMarkerBuilder.buildSelectionString(null, false, ContentType.SEASON, "br"));
    }
}
