/*
 * Maps a MediaFile element to attributes that describe the media and to its text content, the
 * media URI, which URITransform parses. The delivery, type, width and height attributes and the
 * URI text are required, so a missing one fails the parse; the other attributes are optional.
 */
package com.amazon.avod.ads.parser.vast;

import java.net.URI;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * A VAST Media file is the URI information in addition to meta-data of a piece of media to be played,
 * as well as media-specific data.
 */
public class VastMediaFile {
    // This must match the strings defined in the VastDocument element schema definition
    public enum DeliveryType {
        /**
         * The constants are lowercase because Simple XML matches the delivery attribute to
         * constant names exactly, so only streaming or progressive parse; any other value,
         * including a different case, fails.
         */
        streaming, progressive
    }
    
    @Attribute(name = "id", required = false)
    private String mId;
    
    @Attribute(name = "delivery")
    private DeliveryType mDeliveryType;
    
    @Attribute(name = "type")
    private String mMimeType;
    
    /**
     * Boxed types let an absent optional attribute read as null, distinct from 0 or false.
     */
    @Attribute(name = "bitrate", required = false)
    private Integer mBitrate;

    @Attribute(name = "minBitrate", required = false)
    private Integer mMinBitrate;

    @Attribute(name = "maxBitrate", required = false)
    private Integer mMaxBitrate;
    
    /**
     * Primitive int: the attribute is required and must be numeric.
     */
    @Attribute(name = "width")
    private int mWidth;

    @Attribute(name = "height")
    private int mHeight;
    
    @Attribute(name = "scalable", required = false)
    private Boolean mScalable;
    
    @Attribute(name = "maintainAspectRatio", required = false)
    private Boolean mMaintainAspectRatio;
    
    @Attribute(name = "codec", required = false)
    private String mCodec;
    
    @Attribute(name = "apiFramework", required = false)
    private String mApiFramework;

    @Text
    private URI mUri;
    
    public String getId() {
        return mId;
    }
    
    public DeliveryType getDeliveryType() {
        return mDeliveryType;
    }
    
    public String getMimeType() {
        return mMimeType;
    }
    
    public Integer getBitrate() {
        return mBitrate;
    }
    
    public Integer getMinBitrate() {
        return mMinBitrate;
    }
    
    public Integer getMaxBitrate() {
        return mMaxBitrate;
    }
    
    public int getWidth() {
        return mWidth;
    }
    
    public int getHeight() {
        return mHeight;
    }
    
    /**
     * Returns null when the scalable attribute is absent, so unboxing the result directly can
     * throw.
     */
    public Boolean isScalable() {
        return mScalable;
    }
    
    public Boolean shouldMaintainAspectRatio() {
        return mMaintainAspectRatio;
    }
    
    public String getApiFramework() {
        return mApiFramework;
    }
    
    public String getCodec() {
        return mCodec;
    }
    
    public URI getUri() {
        return mUri;
    }
}
