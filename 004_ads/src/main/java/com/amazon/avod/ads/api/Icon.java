package com.amazon.avod.ads.api;

import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastIcon;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Public API for an Icon declared in a VAST document.
 * This is an informational graphical image to be overlaid over the creative
 * to inform the user about an upcoming ad, or about who paid for the advertisement. 
 */
public class Icon {
    
    /**
     * Discrete locations where an icon could be placed.
     */
    public enum IconPositionType {
        /** icon is to be placed at the top of the screen */
        TOP("top"),
        /** icon is to be placed at the bottom of the screen */
        BOTTOM("bottom"),
        LEFT("left"),
        RIGHT("right"),
        /** matches if the position is specified as a number of pixels */
        NUMBER("[0-9]+");
        
        /**
         * String.matches needs the whole string to match, so "12px" or " 12" match no type.
         */
        private final @Nonnull String mMatchRegex;
        
        IconPositionType(final @Nonnull String match) {
            mMatchRegex = match;
        }
        
        boolean matches(final @Nonnull String target) {
            return target.matches(mMatchRegex);
        }
    }
    
    private final @Nonnull AdHttpClient mHttpClient;
    private final @Nonnull VastIcon mInnerIcon;
    private final @Nonnull IconPositionType mXPositionType;
    private final @Nullable Integer mXPosition;
    private final @Nonnull IconPositionType mYPositionType;
    private final @Nullable Integer mYPosition;
    private final @Nullable Duration mOffset;
    private final @Nullable Duration mDuration;
    private final @Nonnull Resource mResource;
    
    public Icon(final @Nonnull AdHttpClient httpClient, final @Nonnull VastIcon parserObject) {
        mHttpClient = Preconditions.checkNotNull(httpClient);
        mInnerIcon = Preconditions.checkNotNull(parserObject);
        
        // Types are tried in declaration order and the first match wins. Only all-digit strings
        // reach NUMBER.
        mXPositionType = findPositionType(mInnerIcon.getXPosition());
        if (mXPositionType == IconPositionType.NUMBER) {
            // Only reached for digit strings. A value beyond int range, such as "3000000000",
            // makes parseInt throw NumberFormatException.
            mXPosition = Integer.parseInt(mInnerIcon.getXPosition());
        } else {
            mXPosition = null;
        }

        mYPositionType = findPositionType(mInnerIcon.getYPosition());
        if (mYPositionType == IconPositionType.NUMBER) {
            mYPosition = Integer.parseInt(mInnerIcon.getYPosition());
        } else {
            mYPosition = null;
        }
        
        // Offset and duration are optional. Each stays null when not declared.
        if (mInnerIcon.getOffset() != null) {
            mOffset = new Duration(mInnerIcon.getOffset());
        } else {
            mOffset = null;
        }
        
        if (mInnerIcon.getDuration() != null) {
            mDuration = new Duration(mInnerIcon.getDuration());
        } else {
            mDuration = null;
        }
        
        // Resource throws for an unknown resource type. Such an icon cannot be built, and so
        // neither can the CreativeLinear holding it.
        mResource = new Resource(parserObject.getResource());
    }
    
    /**
     * @return the recommended pixel width for display.
     */
    public int getWidth() {
        return mInnerIcon.getWidth();
    }

    /**
     * @return the recommended pixel height for display.
     */
    public int getHeight() {
        return mInnerIcon.getHeight();
    }
    
    public @Nonnull IconPositionType getXPositionType() {
        return mXPositionType;
    }
    
    /**
     * @return the number of pixels along the X axis, or null if {@link #getXPositionType()} is not
     *      {@link IconPositionType#NUMBER}
     */
    public @Nullable Integer getXPosition() {
        return mXPosition;
    }
    
    public @Nonnull IconPositionType getYPositionType() {
        return mYPositionType;
    }

    /**
     * @return the number of pixels along the Y axis, or null if {@link #getYPositionType()} is not
     *      {@link IconPositionType#NUMBER}
     */
    public @Nullable Integer getYPosition() {
        return mYPosition;
    }
    
    /**
     * @return the {@link String} uniquely identifying the program (for when the content and ads are different).
     */
    public @Nonnull String getProgram() {
        // Used by CreativeLinear.getIcons() as the key that keeps one icon per program.
        return mInnerIcon.getProgram();
    }
   
    /**
     * @return the point in time from the beginning of the presentation at which the Icon is to be shown or null if no start offset was declared
     */
    public @Nullable Duration getOffset() {
        return mOffset;
    }

    /**
     * @return time after which the Icon is to be removed or hidden and no longer displayed or null if no Duration was declared
     */
    public @Nullable Duration getDuration() {
        return mDuration;
    }
  
    /**
     * @return URI to be used if the user clicks through the icon, or null if this {@link Icon} has no clickthrough URI
     */
    public @Nullable URI getClickThroughUri() {
        // Null when IconClicks is missing or has no click-through.
        return (mInnerIcon.getIconClicks() != null ? mInnerIcon.getIconClicks().getIconClickThrough() : null);
    }

    /**
     * @return the resource to create and show based on this {@link Icon}
     */
    public @Nonnull Resource getResource() {
        return mResource;
    }
    
    /**
     * Sends a beacon call to the view tracking link when the {@link Icon} is viewed.
     * 
     * @param playHead the current play head position
     * @param assetUri the URI of the asset being played
     * @throws AdNetworkException
     */
    public void sendIconViewEvent(final Duration playHead, final URI assetUri)
            throws AdNetworkException {

        // A single view tracking URI. Nothing is sent if it is absent.
        if (mInnerIcon.getIconViewTracking() != null) {
            mHttpClient.sendVastBeacon(mInnerIcon.getIconViewTracking(), playHead, assetUri);
        }
    }
    
    /**
     * Sends a beacon call to the click tracking links when the {@link Icon} is clicked.
     * 
     * @param playHead the current play head position
     * @param assetUri the URI of the asset being played
     * @throws AdNetworkException
     */
    public void sendIconClickEvent(final Duration playHead, final URI assetUri)
            throws AdNetworkException {

        List< URI > iconClickTracking = null;
        if (mInnerIcon.getIconClicks() != null) {
            iconClickTracking = mInnerIcon.getIconClicks().getIconClickTracking();
        }
        
        if (iconClickTracking != null) {
            // The whole list is handed to sendVastBeacon in one call.
            mHttpClient.sendVastBeacon(iconClickTracking, playHead, assetUri);
        }
    }

    /**
     * Declaration order of IconPositionType decides which candidate is tried first.
     */
    private @Nullable IconPositionType findPositionType(final @Nonnull String inputPosition) {
        for (IconPositionType positionCandidate : IconPositionType.values()) {
            if (positionCandidate.matches(inputPosition)) {
                return positionCandidate;
            }
        }
        return null;
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("Resource", getResource())
                .add("Width", getWidth())
                .add("Height", getHeight())
                .add("Program", getProgram())
                .add("Duration", getDuration())
                .add("Offset", getOffset())
                .toString();
    }
}
