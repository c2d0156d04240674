/*
 * Maps a VMAP Tracking element: a required event attribute read as VmapTrackingEventType, and the
 * element text as the URI.
 */
package com.amazon.avod.ads.parser.vmap;

import java.net.URI;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class VmapTracking {

	@Attribute(name = "event")
	private VmapTrackingEventType mEventType;

	@Text()
	private URI mUri;

	public VmapTrackingEventType getEventType() {
		return mEventType;
	}

	public URI getUri() {
		return mUri;
	}
}
