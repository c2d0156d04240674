/*
 * Adds the inline-only parts of a Linear element to the mapping inherited from VastWrapperLinear.
 * The skipoffset attribute is optional and is turned into a VastOffset by VastOffsetTransform,
 * while Duration and the MediaFiles wrapper are required, so a Linear missing either one fails the
 * parse.
 */
package com.amazon.avod.ads.parser.vast;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * The linear creative of an inline VAST ad, with its skip offset, duration, parameters and media files.
 */
public class VastInlineLinear extends VastWrapperLinear {
    @Attribute(name = "skipoffset", required = false)
    private VastOffset mSkipOffset;

    @Element(name = "Duration")
    private VastTimeSpan mDuration;

    @Element(name = "AdParameters", required = false)
    private VastAdParameters mAdParameters;

    /**
     * Wrapped list: the MediaFile entries sit inside a single MediaFiles element.
     */
    @ElementList(name = "MediaFiles", entry = "MediaFile")
    private List<VastMediaFile> mMediaFiles;

    public VastOffset getSkipOffset() {
        return mSkipOffset;
    }

    public VastTimeSpan getDuration() {
        return mDuration;
    }

    public VastAdParameters getAdParameters() {
        return mAdParameters;
    }

    public List<VastMediaFile> getMediaFiles() {
        return mMediaFiles;
    }
}
