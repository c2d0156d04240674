package com.amazon.avod.imdb.xray.elements;

import com.amazon.avod.imdb.IMDbImageData;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class that represents a character appearing alongside the player.
 */
public class XrayCharacter extends XrayElement {

    private final String mName;
    private final IMDbImageData mImageData;
    private final String mBackstory;
    /**
     * Ids of the actors playing the character, in registration order and without duplicates.
     */
    private final Set<String> mActorIds;

    /**
     * @param id The id of the object.
     */
    @VisibleForTesting
    public XrayCharacter(@Nonnull final String id, @Nullable final String name,
                         @Nullable final IMDbImageData imageData, @Nullable final String backstory) {
        // The type is fixed to CHARACTER, so a character and an actor with the same id are still
        // unequal.
        super(id, XrayElementType.CHARACTER);
        mActorIds = Sets.newLinkedHashSet();
        // Null name and backstory are stored as empty strings, which is why their getters are
        // non-null; the image stays nullable.
        mName = Strings.nullToEmpty(name);
        mImageData = imageData;
        mBackstory = Strings.nullToEmpty(backstory);
    }

    /**
     * @return the name
     */
    @Nonnull
    public String getName() {
        return mName;
    }

    /**
     * @return the image
     */
    @Nullable
    public IMDbImageData getImageData() {
        return mImageData;
    }

    /**
     * @return the character backstory
     */
    @Nonnull
    public String getBackstory() {
        return mBackstory;
    }

    /**
     * @return the ids of those who play the character
     */
    @Nonnull
    public Set<String> getActorIds() {
        // The live set is returned, so changes made through it or through registerActorId are
        // visible to every holder.
        return mActorIds;
    }

    @Override
    public String toString() {
        // Example: id c1, name Ann and actors a1 and a2 give "Character Id: c1, Ann played by [a1,
        // a2]".
        return String.format("Character Id: %s, %s played by %s", this.getId(), mName, Arrays.toString(mActorIds.toArray()));
    }

    /**
     * Registers an actor with the character.
     *
     * @param actorId Id of the Actor.
     */
    public void registerActorId(@Nonnull final String actorId) {
        // A null id throws; an id already present is ignored.
        mActorIds.add(Preconditions.checkNotNull(actorId));
    }

    /**
     * The Builder Class for The Xray Character Class.
     */
    public static class XrayCharacterBuilder {

        private String mId;
        private String mName;
        private IMDbImageData mImageData;
        private String mBackstory;

        /**
         * Initialize the Builder.
         */
        public XrayCharacterBuilder() {
            reset();
        }

        /**
         * Resets all the parameters of the builder class.
         */
        public void reset() {
            mId = null;
            mName = null;
            mImageData = null;
            mBackstory = null;
        }

        /**
         * Sets the Character's id for this builder.
         * Overrides previous value.
         *
         * @param id The Character's id.
         * @return This builder object, for further building.
         */
        public XrayCharacterBuilder setId(final String id) {
            mId = id;
            return this;
        }

        /**
         * Sets the Character's name for this builder.
         * Overrides previous value.
         *
         * @param name The Character's name.
         * @return This builder object, for further building.
         */
        public XrayCharacterBuilder setName(final String name) {
            mName = name;
            return this;
        }

        /**
         * Sets the Character's image for this builder.
         * Overrides previous value.
         *
         * @param imageData The {@link IMDbImageData} image for character.
         * @return This builder object, for further building.
         */
        public XrayCharacterBuilder setImageData(final IMDbImageData imageData) {
            mImageData = imageData;
            return this;
        }

        /**
         * Sets the Character's backstory for this builder.
         * Overrides previous value.
         *
         * @param backstory Backstory of the character.
         * @return This builder object, for further building.
         */
        public XrayCharacterBuilder setBackstory(final String backstory) {
            mBackstory = backstory;
            return this;
        }

        /**
         * Constructs and returns the Character from the input objects.
         *
         * @return The newly created Character, or {@code null} if object can't be constructed properly.
         */
        @Nullable
        public XrayCharacter build() {
            XrayCharacter xrayCharacter = null;
            // Only the id is required; a missing name or backstory becomes an empty string in the
            // character. Build does not reset, so the builder keeps its values for the next build.
            if (mId == null) {
                DLog.warnf("Missing id required for a character: id = %s (name = %s)", mId, mName);
            } else {
                xrayCharacter = new XrayCharacter(mId, mName, mImageData, mBackstory);
            }
            return xrayCharacter;
        }
    }
}
