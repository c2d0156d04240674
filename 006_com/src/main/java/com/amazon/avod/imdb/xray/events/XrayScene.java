package com.amazon.avod.imdb.xray.events;

import com.amazon.avod.util.DLog;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A X-Ray Scene is a component of the overall X-Ray container; it represents a collection of events (x-ray elements occurring over a
 * given timecode window).
 * </p>
 * The XrayScene object is not immutable and not thread-safe. New events (ie: {@link com.amazon.avod.imdb.xray.events.XrayElementEvent}s)
 * and the index can be added after the Scene is created, using the
 * {@link com.amazon.avod.imdb.xray.events.XrayScene#registerEvent(com.amazon.avod.imdb.xray.events.XrayElementEvent)}.
 * @see com.amazon.avod.imdb.xray.events.XrayScene.Builder
 */
public class XrayScene extends XrayEvent {

	private final String mName;
	private final List<XrayElementEvent> mEvents;
	/**
	 * This stays 0 until registerIndex is called.
	 */
	private int mIndex;
	
	public XrayScene(@Nullable final String name, final int startTime, final int endTime) {
		super(startTime, endTime);
		mName = name;
		mEvents = Lists.newLinkedList();
	}

	@Nullable
	public String getName() {
		return mName;
	}

	public int getIndex() {
		return mIndex;
	}

	/**
	 * This returns the live list rather than a copy. Events registered later are visible through
	 * it, and registering while iterating fails with ConcurrentModificationException.
	 */
	public Iterable<XrayElementEvent> getEvents() {
		return mEvents;
	}

	/**
	 * There is no null or time check, so an event outside this scene's window is accepted.
	 */
	public void registerEvent(final XrayElementEvent event) {
		this.mEvents.add(event);
	}

	public void registerIndex(final int index) {
		this.mIndex = index;
	}

	@Override
	public String toString() {
		return String.format("Scene: %s from [%s,%s] with %s events.",
				this.mName, this.getStartTime(),
				this.getEndTime(), this.mEvents.size());
	}

	/**
	 * Builder class for the {@link com.amazon.avod.imdb.xray.events.XrayScene} object
	 */
	@NotThreadSafe
	public static class Builder {

		private static final int INVALID_TIMECODE = -1;
		private int mStartTime = INVALID_TIMECODE;
		private int mEndTime = INVALID_TIMECODE;
		private String mSceneName;

		public void reset() {
		    this.mStartTime = INVALID_TIMECODE;
		    this.mEndTime = INVALID_TIMECODE;
		    this.mSceneName = null;
		}
		
		public Builder setSceneName(@Nullable final String sceneName) {
		    this.mSceneName = sceneName;
		    return this;
		}
		
		public Builder setStartTime(final int startTime) {
		    this.mStartTime = startTime;
		    return this;
		}
		
		public Builder setEndTime(final int endTime) {
		    this.mEndTime = endTime;
		    return this;
		}
		
		public XrayScene build() {
			XrayScene newScene = null;
			// This repeats the XrayEvent range rule so that bad input logs and returns null
			// instead of throwing. Unset times (-1) fail here. State is kept after build, so call
			// reset between scenes.
			if (this.mStartTime < 0 || this.mEndTime <= this.mStartTime) {
				DLog.errorf("Parsing error while parsing scene: invalid range of occurrence (%d-%d)",
						this.mStartTime, this.mEndTime);
			} else {
				newScene = new XrayScene(this.mSceneName, this.mStartTime,  this.mEndTime);
			}
			return newScene;
		}
	}
}
