/*
 * Holds a duration in milliseconds and converts between it and an HH:MM:SS or HH:MM:SS.mmm string.
 * The constructor is private, so parseXmlTime builds every instance by summing each matched field
 * in milliseconds, and toString splits the total back into those fields.
 */
package com.amazon.avod.ads.parser.vast;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores a time span, with millisecond accuracy, and provides conversions to other
 * time representations.
 */
public class VastTimeSpan {

	/**
	 * Groups: two-digit hours (at most 99), minutes and seconds limited to 00-59, and optional
	 * three-digit milliseconds.
	 */
	private static final Pattern TIME_PATTERN = Pattern.compile(
			"(\\d\\d):([0-5]\\d):([0-5]\\d)\\.?(\\d\\d\\d)?");
	private static final int HOURS = 1;
	private static final int MINUTES = 2;
	private static final int SECONDS = 3;
	private static final int MILLISECONDS = 4;

	private final long mMilliseconds;

	private VastTimeSpan(long milliseconds) {
		mMilliseconds = milliseconds;
	}

	public static VastTimeSpan parseXmlTime(String xmlTime) {

		Matcher timeMatcher = TIME_PATTERN.matcher(xmlTime);
		long milliseconds = 0;

		// find() accepts the pattern anywhere in the string, and with no match the span is 0 ms;
		// "01:02:03.456" gives 3600000 + 120000 + 3000 + 456 = 3723456.
		if (timeMatcher.find()) {
			int count = timeMatcher.groupCount();
			for (int i = 1; i <= count; ++i) {
				switch (i) {
				case HOURS:
					milliseconds += getTimeMilliseconds(TimeUnit.HOURS,
							timeMatcher.group(i));
					break;
				case MINUTES:
					milliseconds += getTimeMilliseconds(TimeUnit.MINUTES,
							timeMatcher.group(i));
					break;
				case SECONDS:
					milliseconds += getTimeMilliseconds(TimeUnit.SECONDS,
							timeMatcher.group(i));
					break;
				case MILLISECONDS:
					// This group is null when the fraction is absent.
					if (timeMatcher.group(i) != null) {
						milliseconds += getTimeMilliseconds(
								TimeUnit.MILLISECONDS, timeMatcher.group(i));
					}
					break;
				default:
					break;
				}
			}
		}

		return new VastTimeSpan(milliseconds);
	}

	/**
	 * Truncates, so 3723456 ms gives 3723.
	 */
	public long getTotalSeconds() {
		return TimeUnit.MILLISECONDS.toSeconds(mMilliseconds);
	}

	public long getTotalMilliseconds() {
		return mMilliseconds;
	}

	@Override
	public String toString() {
		return String.format("%02d:%02d:%02d.%03d", TimeUnit.MILLISECONDS
				.toHours(mMilliseconds), TimeUnit.MILLISECONDS
				.toMinutes(mMilliseconds) % 60, TimeUnit.MILLISECONDS
				.toSeconds(mMilliseconds) % 60, (mMilliseconds % 1000));
	}

	private static long getTimeMilliseconds(TimeUnit timeUnit, String data) {
		// Matched groups hold only digits, so this parse does not throw for them.
		int time = Integer.parseInt(data);
		return timeUnit.toMillis(time);
	}
}
