package com.amazon.avod.ads.parser.vast;

import java.net.URI;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.core.PersistenceException;
import org.simpleframework.xml.core.Validate;

/**
 * A VastInlineNonLinear does not contain a single block of media, instead its Resource is one
 * of a series of primitives (HTML, IFrame or static resource).
 * The information for each of these different resource types is stored in a VastResource object.
 * <p/>
 * An inline nonlinear must have both a width and a height.
 */
public class VastInlineNonLinear extends VastWrapperNonLinear {

    /**
     * Required, unlike in VastCompanion, so one of the three resource elements must be present.
     */
    @ElementUnion({
        @Element(name = "StaticResource", type = VastResourceStatic.class),
        @Element(name = "IFrameResource", type = VastResourceIFrame.class),
        @Element(name = "HTMLResource", type = VastResourceHTML.class)
    })
    private VastResource mResource;

    @Element(name = "NonLinearClickThrough", required = false)
    private URI mNonLinearClickThrough;

    @Element(name = "AdParameters", required = false)
    private VastAdParameters mAdParameters;

    public VastResource getResource() {
        return mResource;
    }

    public URI getNonLinearClickThrough() {
        return mNonLinearClickThrough;
    }

    public VastAdParameters getAdParameters() {
        return mAdParameters;
    }
    
    /**
     * Runs after the fields are read. Throwing here aborts the whole document read, so an inline
     * NonLinear without a width or height is never returned, even though the inherited getters can
     * yield null.
     */
    @Validate
    private void validate() throws PersistenceException {
        if (getWidth() == null) {
            // The empty array fills the format arguments, and the message uses none.
            throw new PersistenceException("A VAST inline nonlinear is missing its width", new Object[0]);
        }

        if (getHeight() == null) {
            throw new PersistenceException("A VAST inline nonlinear is missing its height", new Object[0]);
        }
    }
}
