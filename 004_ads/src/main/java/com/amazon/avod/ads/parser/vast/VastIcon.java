/*
 * Maps an Icon element through Simple XML annotations, filled by VastVmapParser's Persister. The
 * program, width, height, xPosition and yPosition attributes are required, so a missing one fails
 * the parse, while offset, duration and apiFramework are optional and null when absent.
 */
package com.amazon.avod.ads.parser.vast;

import java.net.URI;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementUnion;

/**
 * Defines an overlay graphic (typically a PNG, GIF, or JavaScript program) on top of a
 * VAST linear-creative.
 */
public class VastIcon {
    @Attribute(name = "program")
    private String mProgram;
    
    @Attribute(name = "width")
    private int mWidth;
    
    @Attribute(name = "height")
    private int mHeight;
    
    /**
     * Positions are kept as raw strings; no parsing or range check happens here.
     */
    @Attribute(name = "xPosition")
    private String mXPosition;
    
    @Attribute(name = "yPosition")
    private String mYPosition;
    
    /**
     * Converted from text by VastTimeSpanTransform, which VastVmapParser binds to VastTimeSpan.
     */
    @Attribute(name = "offset", required = false)
    private VastTimeSpan mOffset;
    
    @Attribute(name = "duration", required = false)
    private VastTimeSpan mDuration;
    
    @Attribute(name = "apiFramework", required = false)
    private String mApiFramework;

    /**
     * Unlike the Companion resource, this one is not optional: one of the three resource elements
     * has to be present or the parse fails, and the runtime class of mResource tells which one it
     * was.
     */
    @ElementUnion({
        @Element(name = "StaticResource", type = VastResourceStatic.class),
        @Element(name = "IFrameResource", type = VastResourceIFrame.class),
        @Element(name = "HTMLResource", type = VastResourceHTML.class)
    })
    private VastResource mResource;
    
    @Element(name = "IconClicks", required = false)
    private VastIconClicks mIconClicks;
    
    /**
     * Inline list of IconViewTracking elements repeated directly under Icon; it is null when there
     * are none.
     */
    @ElementList(inline = true, name = "IconViewTracking", entry = "IconViewTracking", required = false)
    private List<URI> mIconViewTracking;
    
    public String getProgram() {
        return mProgram;
    }
    
    public int getWidth() {
        return mWidth;
    }
    
    public int getHeight() {
        return mHeight;
    }
    
    public String getXPosition() {
        return mXPosition;
    }
    
    public String getYPosition() {
        return mYPosition;
    }
    
    public VastTimeSpan getOffset() {
        return mOffset;
    }
    
    public VastTimeSpan getDuration() {
        return mDuration;
    }
    
    public String getApiFramework() {
        return mApiFramework;
    }
    
    public VastResource getResource() {
        return mResource;
    }
    
    public VastIconClicks getIconClicks() {
        return mIconClicks;
    }
    
    public List<URI> getIconViewTracking() {
        return mIconViewTracking;
    }
}
