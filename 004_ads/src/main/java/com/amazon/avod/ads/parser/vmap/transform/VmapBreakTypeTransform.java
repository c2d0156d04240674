/*
 * Converts VMAP break types between XML text and the enum so the Simple XML framework can read and
 * write them.
 */
package com.amazon.avod.ads.parser.vmap.transform;

import com.amazon.avod.ads.parser.vmap.VmapBreakType;

import org.simpleframework.xml.transform.Transform;

public class VmapBreakTypeTransform implements Transform<VmapBreakType> {
    @Override
    public VmapBreakType read(final String value) throws Exception {
        // Trimming first lets attribute text with surrounding whitespace parse the same as
        // unpadded text.
        return VmapBreakType.parseXmlString(value.trim());
    }

    @Override
    public String write(final VmapBreakType value) throws Exception {
        return value.toString();
    }
}
