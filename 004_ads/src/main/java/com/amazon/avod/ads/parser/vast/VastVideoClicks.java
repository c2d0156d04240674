/*
 * Maps a VideoClicks element: an optional ClickThrough link, plus ClickTracking and CustomClick
 * links that sit directly inside the element because both lists are inline. Any part that is
 * missing leaves its field null.
 */
package com.amazon.avod.ads.parser.vast;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class VastVideoClicks {

    @Element(name = "ClickThrough", required = false)
    private VastVideoClickLink mClickThrough;

    @ElementList(required = false, inline = true, entry = "ClickTracking")
    private List<VastVideoClickLink> mClickTracking;

    @ElementList(required = false, inline = true, entry = "CustomClick")
    private List<VastVideoClickLink> mCustomClick;

    public VastVideoClickLink getClickThrough() {
        return mClickThrough;
    }

    public List<VastVideoClickLink> getClickTracking() {
        return mClickTracking;
    }

    public List<VastVideoClickLink> getCustomClick() {
        return mCustomClick;
    }
}
