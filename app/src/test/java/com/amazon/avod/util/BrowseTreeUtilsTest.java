package com.amazon.avod.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.amazon.avod.util.config.categories.BrowseCategoryImpl;
import com.amazon.avod.util.config.categories.BrowseCategoryToggleImpl;
import com.amazon.avod.util.config.categories.BrowseSectionNodeImpl;
import com.amazon.avod.util.config.categories.SelectionNodePathInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The browse tree lookups behind a browse grid's selected section and its ref markers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BrowseTreeUtilsTest {
    private final BrowseCategoryImpl mMovies = new BrowseCategoryImpl();
    private final BrowseSectionNodeImpl mGenres = section("Genres");
    private final BrowseSectionNodeImpl mComedy = section("Comedy");

    public BrowseTreeUtilsTest() {
        mGenres.addChild(section("Drama"));
        mGenres.addChild(mComedy);
        final BrowseCategoryToggleImpl all = new BrowseCategoryToggleImpl();
        all.addSection(section("Most popular"));
        all.addSection(mGenres);
        mMovies.setTitle("Movies");
        mMovies.setAllToggleFilter(all);
    }

    @Test
    public void everyChildSectionIsFoundWithItsPath() {
        assertSame(mComedy, BrowseTreeUtils.findSelectedSection(mMovies, false, "Genres", "Comedy"));
        final SelectionNodePathInfo path = BrowseTreeUtils.getSelectSectionPathFromRoot(mMovies, false, "Genres", "Comedy");
        assertEquals(1, path.getIndex());
        assertEquals(1, path.getSelectionNodeChildPathInfo().getIndex());
    }

    private static BrowseSectionNodeImpl section(final String title) {
        final BrowseSectionNodeImpl section = new BrowseSectionNodeImpl();
        section.setTitle(title);
        return section;
    }
}
