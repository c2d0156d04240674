/*
 * Sub page types add a second level to page types for clickstream reporting; EMPTY reports an
 * empty string, and SubPageContentType maps TV and movie content to fixed labels through
 * getAsString.
 */
package com.amazon.avod.clickstream;

/**
 * Provides the secondary level of specification to page types.
 */
public interface SubPageType extends ClickstreamParam {
    @Deprecated public static final SubPageType EMPTY = new SubPageType() {
        @Override
        public String getReportableString() {
            return "";
        }
    };

    enum SubPageContentType {
        TV("TV"),
        MOVIES("Movies");

        private final String mStringValue;

        private SubPageContentType(final String stringValue) {
            mStringValue = stringValue;
        }

        public String getAsString() {
            return mStringValue;
        }
    }
}
