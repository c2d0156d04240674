package com.amazon.avod.imdb.xray.elements;

import com.amazon.avod.imdb.IMDbCastMember;
import com.amazon.avod.imdb.IMDbImageData;
import com.amazon.avod.imdb.IMDbKnownFor;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class that represents an actor appearing alongside the player.
 */
public class XrayActor extends XrayElement {

    /**
     * Name, image and the other details live in the cast member. This class adds the set of
     * characters played.
     */
    private final IMDbCastMember mCastMember;
    /**
     * The set keeps insertion order, so characters come back in registration order. A character
     * equal by id and display name to one already present is not added again.
     */
    private Set<RelatedCharacter> mCharacters = Sets.newLinkedHashSet();

    /**
     * @param id The Actor id.
     * @param castMember The cast member details of the Actor.
     */
    @VisibleForTesting
    public XrayActor(@Nonnull final String id,
                     @Nonnull final IMDbCastMember castMember) {
        // The type is fixed to ACTOR, so equality inherited from XrayElement compares ids among
        // actors.
        super(id, XrayElementType.ACTOR);
        mCastMember = Preconditions.checkNotNull(castMember);
    }

    /**
     * @return the cast member associated with this actor.
     */
    @Nonnull
    public IMDbCastMember getCastMember() {
        return mCastMember;
    }

    /**
     * @return The Actor's Image, NULL if none exists.
     */
    @Nullable
    public IMDbImageData getImageData() {
        // This reads through the cast member on each call and caches nothing here.
        return getCastMember().getImageData();
    }

    /**
     * @return The Actor's name.
     */
    public String getName() {
        return getCastMember().getName();
    }

    /**
     * @return The characters played by the Actor.
     */
    public Set<RelatedCharacter> getRelatedCharacters() {
        // The live set is returned. Later registerCharacter calls show up in a set obtained
        // earlier, and callers can change it.
        return mCharacters;
    }

    @Override
    public String toString() {
        // Only the id is printed.
        return String.format("Actor Id: %s", getId());
    }

    /**
     * Registers a new character to the Actor.
     *
     * @param character The character to be mapped to the Actor.
     */
    public void registerCharacter(@Nonnull final RelatedCharacter character) {
        // A null character throws NullPointerException before the set is touched.
        mCharacters.add(Preconditions.checkNotNull(character));
    }

    /**
     * The Builder Class for The Xray Actor Class.
     */
    public static class XrayActorBuilder {

        /**
         * Builder state persists across build calls until reset. A second build without reset
         * gives another actor with the same values.
         */
        private String mId;
        private String mName;
        private IMDbImageData mImageData;
        private String mBiography;
        private float mHeightCentimeters;
        private String mBirthplace;
        private long mBirthDateMillis;
        private final List<String> mJobs = new LinkedList<String>();
        private final List<IMDbKnownFor> mKnownFor = new LinkedList<IMDbKnownFor>();

        /**
         * Setup the initial state of the builder.
         */
        public XrayActorBuilder() {
            // This sets the defaults: height 0 and birth date -1. These are what the cast member
            // receives if their setters are never called.
            reset();
        }

        /**
         * Resets all the parameters of the builder class.
         */
        public void reset() {
            mId = null;
            mName = null;
            mImageData = null;
            mBiography = null;
            mHeightCentimeters = 0;
            mBirthplace = null;
            mBirthDateMillis = IMDbCastMember.BIRTH_DATE_MILLIS_UNSET;
            // The lists are final and are cleared in place rather than replaced.
            mJobs.clear();
            mKnownFor.clear();
        }

        /**
         * Sets the Actor's id for this builder.
         * Overrides previous value.
         *
         * @param id The actor's id.
         * @return This builder object, for further building.
         */
        public XrayActorBuilder setId(final String id) {
            mId = id;
            return this;
        }

        /**
         * Sets the Actor's name for this builder.
         * Overrides previous value.
         *
         * @param name The Actor's name.
         * @return This builder object, for further building.
         */
        public XrayActorBuilder setName(final String name) {
            mName = name;
            return this;
        }

        /**
         * Sets the Actor's image for this builder.
         * Overrides previous value.
         *
         * @param imageData The {@link IMDbImageData} for the actor's image.
         * @return This builder object, for further building.
         */
        public XrayActorBuilder setImageData(final IMDbImageData imageData) {
            mImageData = imageData;
            return this;
        }

        /**
         * Sets the Actor's biographical paragraph for this builder.
         * Overrides previous value.
         *
         * @param biography Biographical paragraph.
         * @return This builder object, for further building.
         */
        public XrayActorBuilder setBiography(final String biography) {
            mBiography = biography;
            return this;
        }


        /**
         * Sets the Actor's height for this builder.
         * Overrides previous value.
         *
         * @param height Height in centimeters.
         * @return This builder object, for further building.
         */
        public XrayActorBuilder setHeightCentimeters(final float height) {
            mHeightCentimeters = height;
            return this;
        }

        /**
         * Sets the Actor's birth place for this builder.
         * Overrides previous value.
         *
         * @param text Birth place.
         * @return This builder object, for further building.
         */
        public XrayActorBuilder setBirthPlace(final String text) {
            mBirthplace = text;
            return this;
        }

        /**
         * Sets the Actor's birth date for this builder.
         * Overrides previous value.
         *
         * @param time Birth date in Java milliseconds (long int) since epoch.
         * @return This builder object, for further building.
         */
        public XrayActorBuilder setBirthDateMillis(final long time) {
            mBirthDateMillis = time;
            return this;
        }

        /**
         * Adds a new job description to this builder.
         *
         * @param job Job description.
         * @return This builder object, for further building.
         */
        public XrayActorBuilder addJob(final String job) {
            // Jobs are kept in the order added; duplicates and null are not rejected.
            mJobs.add(job);
            return this;
        }

        /**
         * Adds a new KnownFor object to this builder.
         *
         * @param knownFor IMDbKnownFor object.
         * @return This builder object, for further building.
         */
        public XrayActorBuilder addKnownFor(final IMDbKnownFor knownFor) {
            mKnownFor.add(knownFor);
            return this;
        }

        /**
         * Constructs and returns the Actor from the input objects.
         *
         * @return The newly created Actor, or {@code null} if object can't be constructed properly.
         */
        @Nullable
        public XrayActor build() {
            XrayActor actor = null;
            // Only id and name are required. Everything else, including empty job and known-for
            // lists, is passed on as it is.
            if ((mId == null) || (mName == null)) {
                DLog.warnf("Missing id or name required for an actor: id = %s, name = %s",
                           mId, mName);
            } else {
                // The cast member is created with the same id that becomes the element id.
                IMDbCastMember castMember = new IMDbCastMember(mId);
                castMember.setName(mName);
                castMember.setImageData(mImageData);
                castMember.setBiography(mBiography);
                castMember.setHeightCentimeters(mHeightCentimeters);
                castMember.setBirthDateMillis(mBirthDateMillis);
                castMember.setBirthPlace(mBirthplace);
                castMember.setKnownFor(mKnownFor);
                castMember.setJobs(mJobs);
                actor = new XrayActor(mId, castMember);
            }
            return actor;
        }
    }
}
