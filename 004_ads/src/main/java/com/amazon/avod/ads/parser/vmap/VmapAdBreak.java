/*
 * Maps one VMAP AdBreak: a required timeOffset and breakType, an optional id and repeat interval,
 * and optional AdSource and TrackingEvents children in the vmap namespace.
 */
package com.amazon.avod.ads.parser.vmap;

import com.amazon.avod.ads.parser.vast.VastOffset;
import com.amazon.avod.ads.parser.vast.VastTimeSpan;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;

public class VmapAdBreak {

	@Attribute(name = "timeOffset")
	private VastOffset mTimeOffset;

	/**
	 * VmapBreakType.parseXmlString turns "linear,display" into a set holding those two types, and
	 * drops names it does not know.
	 */
	@Attribute(name = "breakType")
	private VmapBreakType mBreakType;

	@Attribute(name = "breakId", required = false)
	private String mBreakId;

	/**
	 * Read as a VastTimeSpan, so "00:10:00" gives 600000 ms.
	 */
	@Attribute(name = "repeatAfter", required = false)
	private VastTimeSpan mRepeatAfter;

	/**
	 * The vmap prefix resolves to the namespace declared on the VMAP root in VmapDocument.
	 */
	@Element(name = "AdSource", required = false)
	@Namespace(prefix = "vmap")
	private VmapAdSource mAdSource;

	@ElementList(entry = "Tracking", name = "TrackingEvents", required = false)
	@Namespace(prefix = "vmap")
	private List<VmapTracking> mTrackingEvents;

	public VastOffset getTimeOffset() {
		return mTimeOffset;
	}

	public VmapBreakType getBreakType() {
		return mBreakType;
	}

	public String getBreakId() {
		return mBreakId;
	}

	public VastTimeSpan getRepeatAfter() {
		return mRepeatAfter;
	}

	public VmapAdSource getAdSource() {
		return mAdSource;
	}

	public List<VmapTracking> getTrackingEvents() {
		return mTrackingEvents;
	}

}
