package com.amazon.avod.clickstream;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.config.categories.SelectionNodePathInfo;
import com.google.common.base.Function;

/**
 * Utility class for building the selected section refMarker tag in accordance with clickstream formats.
 */
public class SelectedSectionRefMarkerBuilder {
    private static final CategoryFormatter CATEGORY_FORMATTER = new CategoryFormatter();
    private static final ContentTypeFormatter CONTENT_TYPE_FORMATTER = new ContentTypeFormatter();

    /**
     * Limits only whether a category tag is used. The index fallback and the trailing "_%s" are
     * appended regardless, so the result can be longer than 15.
     */
    private static final int MAX_BASE_LENGTH = 15;

    /**
     * Build selected section refMarker String.
     */
    public static String buildSelectionString(final SelectionNodePathInfo sectionNodePathInfo, final boolean isPrime,
            final ContentType selectedContentType, final String baseString) {
        //refmarker order: baseString, content type, primaryOrAssociated
        final StringBuilder stringBuilder = new StringBuilder(baseString);
        stringBuilder.append(CONTENT_TYPE_FORMATTER.apply(selectedContentType));
        // The character is 'p' when isPrime, otherwise 'a'.
        stringBuilder.append(isPrime ? 'p' : 'a');
        SelectionNodePathInfo node = sectionNodePathInfo;
        while (node != null) {
            final String tag = CATEGORY_FORMATTER.apply(node.getRefTag());
            // Example: a base of "hm" plus "mv" and "p" gives 5. A tag "_movies" (7) makes 12,
            // which fits. A next tag "_drama" (6) would make 18, so its index is appended instead,
            // e.g. "_1", giving 14.
            if (tag != null && stringBuilder.length() + tag.length() <= MAX_BASE_LENGTH) {
                stringBuilder.append(tag);
            } else {
                //use index as fallback if refMarker exceeds max length or the tag is missing.
                final String idTag = CATEGORY_FORMATTER.apply(
                        String.valueOf(node.getIndex()));
                stringBuilder.append(idTag);
            }
            node = node.getSelectionNodeChildPathInfo();
        }
        // Left as a format placeholder for a later String.format call.
        stringBuilder.append("_%s");
        return stringBuilder.toString();
    }

    /**
     * A formatter for clickstream refTag components (ie category labels)
     */
    private static class CategoryFormatter implements Function<String, String> {
        @Override
        public String apply(final String input) {
            return input == null ? null : "_" + input;
        }
    }

    /**
     * A formatter for the ContentType refTag component.
     */
    private static class ContentTypeFormatter implements Function<ContentType, String> {
        @Override
        public String apply(final ContentType input) {
            // Any content type that isMovie rejects is reported as "se".
            return ContentType.isMovie(input) ? "mv" : "se";
        }
    }
}
