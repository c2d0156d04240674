/*
 * Ties one element, identified by type and id, to a time window in seconds, optionally with a
 * character id and name that only actor events may carry. The builder gathers these values, and
 * build checks them in a fixed order (time range, then element, then character fields), logging an
 * error and returning null on the first failure, so callers must check for null. The builder does
 * not clear its fields after build; without reset, values from one event carry over into the next.
 * Equality and hashing cover all six values, so events with the same window and element but
 * different characters differ.
 */
package com.amazon.avod.imdb.xray.events;

import com.amazon.avod.imdb.xray.elements.XrayElement.XrayElementType;
import com.amazon.avod.util.DLog;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

@Immutable
@ThreadSafe
/**
 * An X-Ray Element Event describes an Element occuring in a window of time.
 * Base requirements for an event are Start Time, End Time and Element Type and Element ID
 * Optionally an event may also describe a Character Name and a Character ID (ie. a reference to an
 * Actor as their Character name)
 * This is an immutable object, and should only be created via the
 * {@link com.amazon.avod.imdb.xray.events.XrayElementEvent.XrayElementEventBuilder}
 */
public class XrayElementEvent extends XrayEvent {

	/**
	 * Lazily cached hash; zero means not yet computed, so a hash that truly comes out as zero is
	 * recomputed on each call.
	 */
	private int mHashCode;
	private final XrayElementType mElementType; 
	private final String mElementId;
	private final String mCharacterId;
	private final String mCharacterName;
	
	private XrayElementEvent(final int startTime, final int endTime, final XrayElementType elementType, final String elementId,
	                          final String characterId, final String characterName) {
		super(startTime, endTime);
		this.mElementType = elementType;
		this.mElementId = elementId;
		this.mCharacterId = characterId;
		this.mCharacterName = characterName;
	}

	@Nonnull
	public String getElementId() {
		return mElementId;
	}

	@Nonnull
	public XrayElementType getElementType() {
		return mElementType;
	}

	@Nullable
	public String getCharacterName() {
		return mCharacterName;
	}

	@Nullable
	public String getCharacterId() {
		return mCharacterId;
	}

	@Override
	public int hashCode() {
		// Caching is valid because every value read here comes from a final field.
		if (mHashCode == 0) {
			this.mHashCode = Objects.hashCode(
					this.getStartTime(),
					this.getEndTime(),
					this.getElementType(),
					this.getElementId(),
					this.getCharacterId(),
					this.getCharacterName());
		}
		return this.mHashCode;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof XrayElementEvent)) {
			return false;
		} else {
			final XrayElementEvent other = (XrayElementEvent) obj;
	
			// Compares the same six values that hashCode combines, so equal events always have
			// equal hashes; the int times are boxed for Objects.equal.
			return Objects.equal(this.getElementType(), other.getElementType()) &&
			       Objects.equal(this.getStartTime(), other.getStartTime()) &&
		           Objects.equal(this.getEndTime(), other.getEndTime()) &&
				   Objects.equal(this.getElementId(), other.getElementId()) &&
				   Objects.equal(this.getCharacterId(), other.getCharacterId()) &&
				   Objects.equal(this.getCharacterName(), other.getCharacterName());
		}
	}
	
	@Override
	public String toString() {
		// Only actor events print the character name and id, since build rejects character values
		// on any other type.
		return this.mElementType == XrayElementType.ACTOR
				? String.format("%s event: %s (%s) played by %s between [%s,%s]", 
	                    this.mElementType,
	                    this.mCharacterName,
	                    this.mCharacterId, 
	                    this.mElementId,
	                    this.getStartTime(),
	                    this.getEndTime())
				: String.format("%s event: %s between [%s,%s]", 
                        this.mElementType,
                        this.mElementId,
                        this.getStartTime(),
                        this.getEndTime());
	}
	
	/**
	 * Builder for creating {@link com.amazon.avod.imdb.xray.events.XrayElementEvent} objects.
	 * Invalid events will invoke logged messages and return a null {@link com.amazon.avod.imdb.xray.events.XrayElementEvent}
	 */
	@NotThreadSafe
	public static class XrayElementEventBuilder {

		/**
		 * Negative marker for an unset time, so that a build without setEventTimes fails the
		 * start-time check.
		 */
		private static final int INVALID_TIMECODE = -1;

		private int mStartTime = INVALID_TIMECODE; // Occurence start time (seconds)
		private int mEndTime = INVALID_TIMECODE; // Occurence end time (seconds)

		private XrayElementType mElementType;
		private String mElementId;
		private String mCharacterId;
		private String mCharacterName;
		
        public void reset() {
		    this.mStartTime = INVALID_TIMECODE;
		    this.mEndTime = INVALID_TIMECODE;
            this.mElementId = null;
            this.mElementType = null;
	        this.mCharacterId = null;
	        this.mCharacterName = null;
		}
		
		public XrayElementEvent build() {
			XrayElementEvent newEvent = null;
			// Mirrors the XrayEvent constructor's checks (start at least 0, end strictly after
			// start), so bad times are logged and yield null instead of throwing; for example
			// times (10,10) or the unset (-1,-1) both fail here.
			if (this.mStartTime < 0 || this.mEndTime <= this.mStartTime) {
				DLog.errorf("Parsing error while parsing event: invalid range of occurrence (%d-%d)",
						this.mStartTime, this.mEndTime);
			} else {
				if (this.mElementId == null || this.mElementType == null) {
					DLog.errorf("Parsing error while parsing event: nothing registered to event at (%d-%d)",
                            this.mStartTime, this.mEndTime);
				} else {
					// Character data is allowed only for ACTOR; for example, an actor event built
					// with a character name and then, without reset, a non-actor event reuses that
					// name and fails here.
					if ((this.mCharacterId != null || this.mCharacterName != null)
							&& (this.mElementType != XrayElementType.ACTOR)) {
					    DLog.errorf("Parsing error while parsing event: character name and/or id present for non-actor type element;"
                                + " ElementType: %s Character Name: %s, Character Id: %s",
                                this.mElementType, this.mCharacterName, this.mCharacterId);
					} else {
					    newEvent = new XrayElementEvent(this.mStartTime, this.mEndTime, this.mElementType,
					                              this.mElementId, this.mCharacterId, this.mCharacterName);
					}
				}
			}
			return newEvent;
		}
		
		/**
		 * Nothing is checked here; a reversed pair such as (20, 5) is stored and rejected only by
		 * build.
		 */
		public XrayElementEventBuilder setEventTimes(final int startTime, final int endTime) {
			this.mStartTime = startTime;
			this.mEndTime = endTime;
			return this;
		};
		
		public XrayElementEventBuilder setElement(final XrayElementType elementType, final String elementId) {
		    this.mElementType = elementType;
		    this.mElementId = elementId;
		    return this;
		}

		public XrayElementEventBuilder setCharacterName(final String characterName) {
		    this.mCharacterName = characterName;
		    return this;
		}

		public XrayElementEventBuilder setCharacterId(final String characterId) {
		    this.mCharacterId = characterId;
		    return this;
		}
	}
}
