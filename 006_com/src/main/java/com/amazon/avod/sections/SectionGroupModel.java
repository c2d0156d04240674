package com.amazon.avod.sections;

import com.amazon.atv.discovery.Section;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * A device side model to represent a group of sections, as represented by {@link GetSectionsResponse}.
 *
 */
@Immutable
public class SectionGroupModel {

    /**
     * Various type of sections that supported by the {@code GetSections} service entity.
     */
    public enum SectionType {
        /**
         * "right" is the sectionTypes query value GetSectionsRequestFactory sends. It is the only
         * section type defined.
         */
        RIGHT ("right");

        private final String mValue;

        private SectionType(final String value) {
            this.mValue = value;
        }

        /**
         * @return the query representation of this entity.
         */
        @Nonnull
        public String getValue() {
            return mValue;
        }
    }

    private final Optional<Section> mRightSection;

    public SectionGroupModel(@Nonnull final Optional<Section> rightSection) {
        // Optional.absent() stands for no right section, while null throws NullPointerException.
        // The message names "sectionsModel" rather than the parameter.
        this.mRightSection = Preconditions.checkNotNull(rightSection, "sectionsModel");
    }

    @Nonnull
    public Optional<Section> getRightSection() {
        return this.mRightSection;
    }

}
