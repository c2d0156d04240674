/*
 * Lists the image kinds, each tied to the exact string used in JSON, and maps such strings back to
 * constants.
 */
package com.amazon.atv.title.v1.fragment.images.v0;

import com.google.common.base.Preconditions;

public enum ImageType {
    COVER_ART_TV_SERIES("coverArtTVSeries"),
    STRIPE_VERTICAL("stripeVertical"),
    OTHER("other"),
    STRIPE_HORIZONTAL("stripeHorizontal"),
    COVER_ART_TV("coverArtTV"),
    COVER_ART_TV_SEASON("coverArtTVSeason"),
    NETWORK_LOGO("networkLogo"),
    COVER_ART_MOVIE("coverArtMovie");
    
    private final String strValue;
    
    private ImageType(String strValue)
    {
        this.strValue = strValue;
    }

    public String getValue() {
        return strValue;
    }

    /**
     * Scans constants in declaration order with a case-sensitive comparison. It returns null when
     * nothing matches and throws NullPointerException for a null argument.
     */
    public static ImageType forValue(final String strValue) {
        Preconditions.checkNotNull(strValue);
        for (ImageType val : ImageType.values()) {
            if (val.strValue.equals(strValue)) {
                return val;
            }
        }
        return null;
    }
}
