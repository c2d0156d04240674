package com.amazon.avod.graphics.util;

import com.google.common.base.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * An immutable class with the required information for requesting
 * an image of a particular size.
 */
@Immutable
public class ImageSizeSpec {
    /**
     * The image size spec object that will be returned in the absence of image criteria.
     */
    public static final ImageSizeSpec NO_SPECIFICATION = new ImageSizeSpec();
    
    /**
     * Flag integer that indicates a size parameter as unspecified.
     */
    public static final int NOT_SPECIFIED = 0;
    
    private final int mWidth;
    private final int mHeight;
    
    
    /**
     * Private constructor used to construct the static, no-criteria object.
     */
    private ImageSizeSpec() {
        // Equality uses only the sizes, so NO_SPECIFICATION equals any new ImageSizeSpec(0, 0).
        mWidth = NOT_SPECIFIED;
        mHeight = NOT_SPECIFIED;
    }
    
    /**
     * Public constructor
     * @param width The width of the target image.
     * @param height The height of the target image.
     */
    public ImageSizeSpec(final int width, final int height) {
        mWidth = width;
        mHeight = height;
    }
    
    /**
     * Returns the target width where zero indicates the value was
     * not explicitly specified.
     */
    public int getWidth() {
        return mWidth;
    }
    
    /**
     * Returns the target height where zero indicates the value was
     * not explicitly specified.
     */
    public int getHeight() {
        return mHeight;
    }
    
    /**
     * Returns true if the token is not NO_SPECIFICATION and has a specified width.
     */
    public boolean isWidthSpecified() {
        // Only positive values count. A negative width is neither specified nor NOT_SPECIFIED.
        return (mWidth > 0);
    }
    
    /**
     * Returns true if the token is not NO_SPECIFICATION and has a specified height.
     */
    public boolean isHeightSpecified() {
        return (mHeight > 0);
    }
    
    /**
     * Returns true if the height and width parameters are both specified.
     */
    public boolean isSpecified() {
        // Both must be positive. For example, 300x0 is not specified even though its width is.
        return mWidth > 0 && mHeight > 0;
    }
    
    @Override
    public boolean equals(final Object obj) {
        // Allow tokens of the same exact class with identical width and height values
        // to evaluate as equal.
        if (obj == null || obj.getClass() != getClass()) {
            // An exact class match is required, so a subclass instance never equals a base
            // instance with the same sizes.
            return false;
        }
        
        final ImageSizeSpec other = (ImageSizeSpec) obj;
        
        return (Objects.equal(mWidth, other.mWidth) && Objects.equal(mHeight, other.mHeight));
    }
    
    @Override
    public int hashCode() {
        // Size specs are considered equivalent if they have the same width and height, so
        // delegate just to those fields.
        return Objects.hashCode(mWidth, mHeight);
    }
    
    @Override
    public String toString() {
        // Negative sizes print as "?" and zero prints as-is. For example, (-1, 200) gives "?x200"
        // and NO_SPECIFICATION gives "0x0".
        return String.format("%sx%s",
                (mWidth >= 0) ? String.valueOf(mWidth) : "?",
                (mHeight >= 0) ? String.valueOf(mHeight) : "?");
    }
}
