/*
 * Maps one Tracking element: its event attribute, its optional offset attribute (null when
 * absent), and its text as the URI.
 */
package com.amazon.avod.ads.parser.vast;

import java.net.URI;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

public class VastTracking {

	@Attribute(name = "event")
	private VastTrackingEventType mEventType;

	@Text
	private URI mUri;

	@Attribute(name = "offset", required = false)
	private VastOffset mOffset;

	public VastTrackingEventType getEventType() {
		return mEventType;
	}

	public VastOffset getOffset() {
		return mOffset;
	}

	public URI getUri() {
		return mUri;
	}
}
