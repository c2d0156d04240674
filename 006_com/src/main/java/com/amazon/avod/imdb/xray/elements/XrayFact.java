package com.amazon.avod.imdb.xray.elements;

import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a single Fact for a fact card.
 */
public class XrayFact extends XrayElement {

    private final String mText;
    private final FactType mFactType;
    private final boolean mIsSpoiler;
    /**
     * Held as an immutable copy, so the list cannot change after construction.
     */
    private final List<RelatedName> mRelatedNames;

    /**
     * @param id ID of the fact.
     * @param text text of the fact.
     * @param factType type of fact.
     * @param isSpoiler Indicates that the fact may be perceived as a spoiler of the content.
     * @param relatedNames Related actor and character for the fact.
     */
    @VisibleForTesting
    public XrayFact(@Nonnull final String id,
                    @Nonnull final String text,
                    @Nonnull final FactType factType,
                    final boolean isSpoiler,
                    @Nonnull final Iterable<RelatedName> relatedNames) {
        super(id, XrayElementType.FACT);
        mText = Preconditions.checkNotNull(text);
        mFactType = Preconditions.checkNotNull(factType);
        mIsSpoiler = isSpoiler;
        // The list is copied, so a later builder reset does not empty it. ImmutableList.copyOf
        // throws NullPointerException on a null element.
        mRelatedNames = ImmutableList.copyOf(relatedNames);
    }

    /**
     * @return the fact text.
     */
    @Nonnull
    public String getText() {
        return mText;
    }

    /**
     * @return the type of fact.
     */
    @Nonnull
    public FactType getFactType() {
        return mFactType;
    }

    /**
     * @return true if the fact may be perceived as a spoiler of the content.
     */
    public boolean isSpoiler() {
        return mIsSpoiler;
    }

    /**
     * @return the characters and actors related to the fact.
     */
    @Nonnull
    public List<RelatedName> getRelatedNames() {
        return mRelatedNames;
    }

    @Override
    public String toString() {
        // Only the text length is printed, not the text.
        return String.format("Fact %s (%s) with text length=%s.", getId(), mFactType, mText.length());
    }

    /**
     * The Builder Class for The Xray Fact Class.
     */
    public static class XrayFactBuilder {

        /**
         * With no explicit constructor, a new builder starts with null fields, a false spoiler
         * flag and an empty list, the same as after reset. Build does not reset, so values carry
         * over to the next build until reset is called.
         */
        private String mId;
        private String mText;
        private FactType mFactType;
        private boolean mIsSpoiler;

        /**
         * Related names keep the order they were added in; duplicates are kept.
         */
        private final List<RelatedName> mRelatedNames = Lists.newLinkedList();

        /**
         * Resets all the parameters of the builder class.
         */
        public void reset() {
            mId = null;
            mText = null;
            mFactType = null;
            mIsSpoiler = false;
            mRelatedNames.clear();
        }

        /**
         * @param id the Unique id of the Element.  That will always be unique among Facts, but not across types.
         * @return This builder object, for further building.
         */
        public XrayFactBuilder setId(final String id) {
            mId = id;
            return this;
        }

        /**
         * @param text the fact text.
         * @return This builder object, for further building.
         */
        public XrayFactBuilder setText(final String text) {
            mText = text;
            return this;
        }

        /**
         * @param factType the type of fact.
         * @return This builder object, for further building.
         */
        public XrayFactBuilder setFactType(final FactType factType) {
            mFactType = factType;
            return this;
        }

        /**
         * @param isSpoiler Indicates that the fact may be perceived as a spoiler of the content.
         * @return This builder object, for further building.
         */
        public XrayFactBuilder setIsSpoiler(final boolean isSpoiler) {
            mIsSpoiler = isSpoiler;
            return this;
        }

        /**
         * @param relatedName An actor or character related to the fact.
         * @return This builder object, for further building.
         */
        public XrayFactBuilder addRelatedName(final RelatedName relatedName) {
            // Null is rejected here, before it could reach the immutable copy in the fact.
            mRelatedNames.add(Preconditions.checkNotNull(relatedName));
            return this;
        }


        /**
         * Constructs and returns the Fact from the input objects.
         *
         * @return The newly created Fact, or {@code null} if object can't be constructed properly.
         */
        @Nullable
        public XrayFact build() {
            XrayFact fact = null;
            // Id, text and fact type are required. The spoiler flag defaults to false, and related
            // names may be empty.
            if ((mId == null) || (mText == null) || (mFactType == null)) {
                DLog.warnf("Missing id or name required for a fact item: id = %s, name = %s, fact type: %s",
                           mId, mText, mFactType);
            } else {
                fact = new XrayFact(mId, mText, mFactType, mIsSpoiler, mRelatedNames);
            }
            return fact;
        }
    }

    /**
     * Different types of facts.
     */
    public enum FactType {
        TRIVIA("trivia"), GOOF("goof"), CONNECTION("connection"), LOCATION("location"), CRAZYCREDIT("crazycredit");

        /**
         * Filled after all constants exist. Keys are lower-case and matched exactly, so "goof"
         * gives GOOF but "GOOF" gives null.
         */
        private static final HashMap<String, FactType> LOOKUP_TABLE = initMap();
        private final String mLookupKey;

        /**
         * Initialize the lookup table.
         *
         * @return a map in which each fact type is indexed by its string key
         */
        private static HashMap<String, FactType> initMap() {
            final HashMap<String, FactType> map = Maps.newHashMap();
            // Keys must be distinct, since a repeated key would leave only the later constant in
            // the table.
            for (FactType type : FactType.values()) {
                map.put(type.mLookupKey, type);
            }
            return map;
        }

        FactType(final String lookupKey) {
            mLookupKey = lookupKey;
        }

        /**
         * Maps the lookup key {@link String} to the fact type.
         *
         * @param lookupKey The key for this {@link FactType}.
         * @return The Fact type associated with the input lookupKey, NULL if none exists.
         */
        @Nullable
        public static FactType lookup(@Nullable final String lookupKey) {
            return LOOKUP_TABLE.get(lookupKey);
        }

        public String getLookupKey() {
            return mLookupKey;
        }
    }
}
