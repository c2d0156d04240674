package com.amazon.avod.messaging.whisperplay;

import com.amazon.whisperlink.service.activity.BasicActivityKey;

/**
 * This defines the ActivityKey for use with WhisperPlay actions
 */
public class AIVActivityKey extends BasicActivityKey {
	/**
	 * Fixed so the serialized form stays compatible as long as this value is kept.
	 */
	private static final long serialVersionUID = 5619696724070793359L;

	/**
	 * Constructs a new {@link AIVActivityKey} for use with WhisperPlay
	 */
	public AIVActivityKey() {
		// Every instance carries the same fixed namespace and activity id.
		super("amzn.aiv");
		setActivityId("AIVActivityView");
	}
}
