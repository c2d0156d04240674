package com.amazon.avod.ads.parser.vmap;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

/**
 * a composite of break types (linear, nonlinear, display) that can exist in an
 * Ad Break.
 */
public class VmapBreakType {
	public enum BreakType {
		linear, nonlinear, display
	}

	private final Set<BreakType> mBreakTypes;

	/**
	 * The constructor is package-private; parseXmlString passes an ImmutableSet.
	 */
	VmapBreakType(Set<BreakType> breakTypes) {
		mBreakTypes = breakTypes;
	}

	public boolean hasLinear() {
		return mBreakTypes.contains(BreakType.linear);
	}

	public boolean hasNonLinear() {
		return mBreakTypes.contains(BreakType.nonlinear);
	}

	public boolean hasDisplay() {
		return mBreakTypes.contains(BreakType.display);
	}

	@Override
	public String toString() {
		List<String> outputKeys = Lists.newArrayListWithCapacity(3);
		// Output follows enum order, not input order: "display, linear" prints as
		// "linear,display".
		for (BreakType type : BreakType.values()) {
			if (mBreakTypes.contains(type)) {
				outputKeys.add(type.name());
			}
		}

		return Joiner.on(",").join(outputKeys);
	}

	/**
	 * parses a set of break types from a vmap file. Format is "linear,
	 * nonlinear" for example
	 */
	public static VmapBreakType parseXmlString(String xmlString) {
		ImmutableSet.Builder<BreakType> builder = ImmutableSet.builder();

		// Names are matched case-sensitively after trimming, and unknown ones are dropped.
		// "Linear, video" yields an empty set, so every has* method returns false.
		for (String breakType : xmlString.split(",")) {
			try {
				builder.add(BreakType.valueOf(breakType.trim()));
			} catch (IllegalArgumentException ex) {
				// eat it, we'll just build a set without this entry...
			}
		}

		return new VmapBreakType(builder.build());
	}
}
