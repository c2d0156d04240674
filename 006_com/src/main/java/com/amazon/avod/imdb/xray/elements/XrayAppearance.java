/*
 * Pairs an actor with the name of the character they play; the character name may be null. Two
 * appearances are equal when both the actor and the character name match, and hashCode() uses the
 * same pair.
 */
package com.amazon.avod.imdb.xray.elements;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class that represents an actor appearing alongside the player.
 */
public class XrayAppearance {
    private final XrayActor mActor;
    private final String mCharacter;
    
    /**
     * @param actor Actor of the appearance.
     * @param character Character name of the appearance.
     */
    public XrayAppearance(@Nonnull final XrayActor actor, @Nullable final String character) {
        mActor = Preconditions.checkNotNull(actor);
        mCharacter = character;
    }
    
    /**
     * @return the actor
     */
    @Nonnull
    public XrayActor getActor() {
        return mActor;
    }

    /**
     * @return the character
     */
    @Nullable
    public String getCharacterName() {
        return mCharacter;
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        // Starts true so that comparing an object with itself returns without any field checks.
        boolean returnValue = true;
        if (obj != this) {
            if (!(obj instanceof XrayAppearance)) {
                returnValue = false;
            } else {
                final XrayAppearance model = (XrayAppearance) obj;
                // Actors are compared with the equals() inherited from XrayElement, which checks
                // only id and element type. Character names are compared null-safely, so two null
                // names match.
                if (!Objects.equal(model.getActor(), this.getActor())
                    || !Objects.equal(model.getCharacterName(), this.getCharacterName())) {
                    returnValue = false;
                }
            }
        }
        return returnValue;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes the same two values that equals() compares, so equal appearances give equal hash
        // codes.
        return Objects.hashCode(getActor(), getCharacterName());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The actor part uses XrayActor's toString, which gives "Actor Id: a1" for an actor with
        // id a1; a null character then prints as "Actor Id: a1 playing as null".
        return String.format("%s playing as %s", mActor, mCharacter);
    }
}
