package com.amazon.avod.imdb.xray.events;

import com.google.common.base.Preconditions;

/**
 * An event bridges a set of XrayElements (characters or Actors)
 * to an occurrence of elements at a given time
 */
public abstract class XrayEvent {

	private final int mStartTime;
	private final int mEndTime;

	/**
	 * Zero is accepted as a start time, and the end must be strictly greater, so every event spans
	 * at least one second.
	 */
	public XrayEvent(final int startTime, final int endTime) {
		Preconditions.checkArgument(startTime >= 0, "Start Time must be a positive integer");
		Preconditions.checkArgument(endTime > startTime, "End Time must be after Start Time ");
		this.mStartTime = startTime;
		this.mEndTime = endTime;
	}
	
	public int getStartTime() {
		return this.mStartTime;
	}

	public int getEndTime() {
		return this.mEndTime;
	}

	/**
	 * The window is half-open. An event over [10,20] occurs at seconds 10 through 19 but not at
	 * 20.
	 */
	public boolean occursAtTime(final int timeInSeconds) {
		return timeInSeconds >= this.mStartTime && timeInSeconds < this.mEndTime;
	}
}
