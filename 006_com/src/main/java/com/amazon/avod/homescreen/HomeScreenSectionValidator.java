package com.amazon.avod.homescreen;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.amazon.avod.R;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.HomeHeroCarouselSection;
import com.amazon.avod.util.config.categories.HomeScreenSection;

/**
 * Class that validates the {@link HomeScreenSection} for the required values.
 */
public class HomeScreenSectionValidator {

    private final Context mAppContext;

    /**
     * Class constructor which initializes the app context.
     *
     * @param context Application context.
     */
    public HomeScreenSectionValidator(final Context context) {
        mAppContext = context;
    }

    /**
     * Validates the {@link HomeScreenSection} for the presence of mandatory metadata.
     *
     * @param section object whose contents need to be checked
     * @return true if the section is valid, false otherwise.
     */
    public boolean isSectionValid(final HomeScreenSection section) {
        // Sections other than HERO_CAROUSEL are always valid.
        boolean isValid = true;
        final HomeScreenSection.SectionType sectionType = section.getSectionType();
        if (sectionType == HomeScreenSection.SectionType.HERO_CAROUSEL) {
            if (section instanceof HomeHeroCarouselSection) {
                isValid = isHeroSectionValid((HomeHeroCarouselSection) section);
            } else {
                // A HERO_CAROUSEL type on any other class is rejected rather than cast.
                DLog.warn("Section HERO_CAROUSEL is not HomeHeroCarouselSection.");
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * A HERO Carousel is valid only if it contains the required number of sections.
     *
     * @param section The HERO section to be validated.
     * @return true if the section is valid, false otherwise.
     */
    private boolean isHeroSectionValid(final HomeHeroCarouselSection section) {
        boolean isHeroSectionValid = false;

        if (isMinimumHeroSectionsPresent(section)) {
            isHeroSectionValid = true;
        }
        return isHeroSectionValid;
    }

    /**
     * Validates for a minimum number of HERO sections per HERO carousel, so that there are enough
     * HERO sections to fill up one screen. This value is device specific.
     *
     * @param section The HOME_HERO_CAROUSEL section to be validated.
     * @return true if the number of HERO sections >= device specific minimum number of HERO sections.
     */
    private boolean isMinimumHeroSectionsPresent(final HomeHeroCarouselSection section) {
        boolean isPresent = false;
        final int heroSectionsPresent = section.getHeroSections().size();
        // This is recomputed from the display on each validation, so the same section can pass on
        // a larger screen and fail on a smaller one.
        final int minimumRequiredHeroSections = evaluateMinimumRequiredHeroCarousels();
        if (heroSectionsPresent < minimumRequiredHeroSections) {
            DLog.warnf("Number of hero sections found = %d. We need at least %d hero sections.", heroSectionsPresent,
                       minimumRequiredHeroSections);
        } else {
            isPresent = true;
        }
        return isPresent;
    }

    /**
     * Evaluate the minimum number of HERO sections with the current device constraints.
     *
     * @return integer which is minimum number of required HERO carousels.
     */
    private int evaluateMinimumRequiredHeroCarousels() {

        final WindowManager windowManager = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final int heroSectionWidth = mAppContext.getResources().getDimensionPixelSize(R.dimen.avod_hero_image_width);

        final int heroSectionSpacing =
                mAppContext.getResources().getDimensionPixelSize(R.dimen.avod_spacing_medium);

        // The longer side is used, so the minimum does not depend on the current orientation.
        final double availableSpace = Math.max(display.getWidth(), display.getHeight());

        // One more HERO section than fits on the longest screen side, hence adding +1.
        return (int) Math.ceil(availableSpace / (heroSectionWidth + heroSectionSpacing)) + 1;
    }

}
