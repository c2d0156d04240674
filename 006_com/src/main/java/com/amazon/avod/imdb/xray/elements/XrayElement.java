package com.amazon.avod.imdb.xray.elements;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The base object for portraying x-ray Elements.
    * Has an id and a type.
 */
public abstract class XrayElement {
    /**
     * The id is unique within one element type only, so identity is the pair of id and type.
     */
    private final String mId;
    private final XrayElementType mXRayElementType;

    /**
     * For the proper construction of the XrayElement the id and type must be supplied.
     * @param id The Unique id of the Element.  That will always be unique within the element type, but not across types.
     * @param elementType The XrayElementType for this element.
     */
    public XrayElement(@Nonnull final String id, @Nonnull final XrayElementType elementType) {
        mId = Preconditions.checkNotNull(id);
        mXRayElementType = Preconditions.checkNotNull(elementType);
    }

    /**
     * Used to return the type of the element for use in managing different objects within different containers.
     *
     * @return the type of the Element.
     */
    public XrayElementType getXRayElementType() {
        return mXRayElementType;
    }

    /**
     * Returns the ID of the element.
     *
     * @return the id of the element.
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns the hashcode of the xray element.
     *
     * @return the hashcode of the xray element.
     */
    @Override
    public int hashCode() {
        // Hash and equality use only id and type. Subclass fields such as a name or text never
        // affect them.
        return Objects.hashCode(mId, mXRayElementType);
    }

    /**
     * Returns true if the other object is Equivalent to this one.
     *
     * @param other The other object.
     * @return true if they are equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof XrayElement)) {
            // Any XrayElement subclass may match. Each subclass fixes its type, so elements of
            // different kinds are not equal even with the same id.
            return false;
        } else {
            final XrayElement o = (XrayElement) other;
            return Objects.equal(mId, o.getId()) && Objects.equal(mXRayElementType, o.getXRayElementType());
        }
    }

    /**
     * Returns the String representation of the XRayElement.
     *
     * @return the String representation of the XRayElement.
     */
    @Override
    public String toString() {
        // The type prints through its display name, e.g. "XRayElement Type: Actor and Id: a1".
        return String.format("XRayElement Type: %s and Id: %s", mXRayElementType, mId);
    }

    /**
     * X-Ray Element Types.
     */
    public enum XrayElementType {
        CHARACTER("Character"), ACTOR("Actor"), FACT("Fact"), MUSIC("Music"), ALBUM("Album");

        private final String mName;

        XrayElementType(final String name) {
            mName = name;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            // Returns the display name, such as "Actor", rather than the constant name ACTOR.
            return mName;
        }
    }
}
