package com.amazon.avod.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.amazon.avod.R;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Formats dates, times and durations for display.
 */
public class DateTimeUtils {
    private final Context mContext;
    private final Resources mResources;
    
    public DateTimeUtils(final Context context) {
        mContext = context;
        mResources = context.getResources();
    }
    
    public String formatWithUnits(final long value, final int pluralResId) {
        // The value is cast to int both to choose the plural form and as the format argument.
        // Values outside the int range are truncated by the cast.
        return mResources.getQuantityString(pluralResId, (int)value, Integer.valueOf((int)value));
    }
    
    public String formatDays(final long days) {
        return formatWithUnits(days, R.plurals.days);
    }
    
    public String formatHrs(final long hrs) {
        return formatWithUnits(hrs, R.plurals.hrs);
    }

    public String formatHours(final long hours) {
        return formatWithUnits(hours, R.plurals.hours);
    }

    public String formatMins(final long mins) {
        return formatWithUnits(mins, R.plurals.mins);
    }
    
    public String formatMinutes(final long minutes) {
        return formatWithUnits(minutes, R.plurals.minutes);
    }
    
    public String formatSecs(final long secs) {
        return formatWithUnits(secs, R.plurals.secs);
    }
    
    public String formatSeconds(final long seconds) {
        return formatWithUnits(seconds, R.plurals.seconds);
    }
    
    /**
     * @param seconds
     *            is the number of seconds (to an exaggerated precision) the
     *            user has watched
     * @return {@link String} representing text for P&H
     */
    public String getResumeTime(final long seconds) {
        long hours, mins, secs;
        // For example, 3725 gives secs 5, mins 62, then hours 1 and mins 2, shown as "1h 2m" with
        // the seconds dropped. 125 gives "2m 5s", 45 gives "45s", and 120 reaches the last branch
        // as "0h 2m".
        secs = seconds % 60;
        mins = seconds / 60;
        hours = mins / 60;
        mins %= 60;
        String outStr = null;
        if (hours == 0 && mins == 0) {
            outStr = String.format("%ds", secs);
        } else if (hours == 0 && secs != 0) {
            outStr = String.format("%dm %ds", mins, secs);
        } else {
            outStr = String.format("%dh %dm", hours, mins);
        }
        return outStr;
    }

    /**
     * Gets the formatted time from seconds. If the time is exactly one day
     * with no additional whole hours, it is shown as 24 hours.
     *
     * Time values will not be repeated, with x units being the highest unit of
     * time ([Xd] [Yh] Zm Ws).
     *
     * @param timeInSeconds
     *            time in seconds
     * @param showFullNaming
     *            use full naming (e.g. 7 min / 6 hours / 5 seconds) vs. the
     *            short naming (e.g. 7 m / 6 h / 5 s)
     * @param showSomeUnits
     *            the number of units to keep from the highest to display. Set
     *            this to 0 or less to show all units, otherwise, the first
     *            non-zero unit of time and the following units up to this
     *            count are displayed and the rest discarded.
     */
    public String getFormattedTime(final long timeInSeconds, final boolean showFullNaming, final int showSomeUnits) {
        String timeStr = null;

        long seconds = timeInSeconds;
        long days = 0;
        long hours = 0;
        long minutes = 0;

        // For example, 90061 gives minutes 1501 and seconds 1, then hours 25 and minutes 1, then
        // days 1 and hours 1.
        minutes = seconds / 60;
        seconds = seconds % 60;
        hours = minutes / 60;
        minutes = minutes % 60;

        days = hours / 24;
        hours = hours % 24;

        // Format time to use 24h if there is only 1 day (and no additional
        // full hours).
        boolean useFullFormatting = showFullNaming;
        // 86400 gives days 1 and hours 0, so it is shown as 24 hours. 88200 likewise becomes 24
        // hours and 30 minutes.
        if (1 == days && 0 == hours) {
            days = 0;
            hours = 24;
        }

        final List<String> timeComponents = new ArrayList<String>();

        // All four slots are always added, with null for a zero unit, so indices 0 to 3 stay fixed
        // as days, hours, minutes and seconds for the trimming below.
        timeComponents.add((0 < days ? formatDays(days) : null));
        timeComponents.add((0 < hours ? (useFullFormatting ? formatHours(hours) : formatHrs(hours)) : null));
        timeComponents.add((0 < minutes ? (useFullFormatting ? formatMinutes(minutes) : formatMins(minutes)) : null));
        timeComponents.add((0 < seconds ? (useFullFormatting ? formatSeconds(seconds) : formatSecs(seconds)) : null));

        // remove everything but the numUnitsToKeep
        if (0 < showSomeUnits) {
            final int timeComponentsSize = timeComponents.size();
            int firstRemIdx = 0;
            for (final String component : timeComponents) {
                if (!TextUtils.isEmpty(component)) {
                    break;
                }
                firstRemIdx++;
            }
            // firstRemIdx counts the leading null slots, and then showSomeUnits more slots are
            // kept. With 2 hours, 0 minutes and 5 seconds and showSomeUnits 2, slots 1 and 2 are
            // kept and the seconds are cleared, which leaves only hours. If every slot is null,
            // the loop does not run.
            firstRemIdx += showSomeUnits;
            for (int idx = firstRemIdx; idx < timeComponentsSize; ++idx) {
                timeComponents.set(idx, null);
            }
        }

        Iterables.removeIf(timeComponents, Predicates.isNull());
        timeStr = TextUtils.join(" ", timeComponents);

        // Only reached when no unit is positive, as for an input of 0, which then shows as zero
        // seconds.
        if (TextUtils.isEmpty(timeStr)) {
            timeStr = formatSecs(seconds);
        }

        return timeStr;
    }
    
    public String getReadyToWatchText(final long timeInSeconds) {
      // 0 means still loading. Otherwise at most two units are shown, with short naming.
      return 0 == timeInSeconds ? mContext.getString(R.string.video_loading) : String.format(mContext.getString(R.string.ready_to_watch_format), getFormattedTime(timeInSeconds, false, 2));
    }

    /**
     * Release date text, converting from microseconds.
     */
    public String getReleaseDateText(final long microseconds) {
    	// Formatted in GMT, so the date does not shift with the device's time zone.
    	final Date releaseDate = new Date(TimeUnit.MICROSECONDS.toMillis(microseconds));
    	final SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.release_date_format));
    	sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    	return sdf.format(releaseDate);
    }

    /**
     * Runtime text, converting from milliseconds.
     */
    public String getRuntimeText(final long milliseconds) {
    	// Convert milliseconds to seconds.
        return getFormattedTime(milliseconds / 1000, true, 0);
    }
    
    /**
     * Takes in epoch time in microseconds and returns a textual representation
     * of the release date year (e.g. "2000").
     */
    public String getYearFromMicros(final long epochTimeInMicros){
    	// The value is read as microseconds and converted to milliseconds for Date.
    	final Date releaseDate = new Date(TimeUnit.MICROSECONDS.toMillis(epochTimeInMicros));
    	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
    	sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    	return sdf.format(releaseDate);
    }
    
    /**
     * Formats the rental period using {@link RentalPeriodFormatting#LONG_SPACED_RENTAL_PERIOD_MODE}.
     */
    public String formatRentalPeriod(final long rentalExpiryTermFromStart) {
        return formatRentalPeriod(rentalExpiryTermFromStart, RentalPeriodFormatting.LONG_SPACED_RENTAL_PERIOD_MODE);
    }

    /**
    * Util method to convert rental time remaining to a human readable time remaining in
    * hours or days like 7 hr or 6 days
    */
    public String formatRentalPeriod(final long rentalExpiryTermFromStart,
                                     final RentalPeriodFormatting formatting) {
        String exparyTimeTxt = "";
        if (rentalExpiryTermFromStart != -1L) {
            // Integer division at 3600000 ms per hour drops partial hours, so 5400000 gives 1. -1
            // means no term and yields an empty string.
            final long hours = rentalExpiryTermFromStart / 3600000L;

            switch (formatting) {
                case ABBREVIATED_RENTAL_PERIOD_MODE:
                    // Exactly 48 hours is still shown in hours. From 49 hours on, whole days are
                    // shown, so 71 hours gives 2 days.
                    exparyTimeTxt = (hours > 48) ? formatDays(hours / 24) : String.format(
                            mContext.getString(R.string.hour_abbrev_format), hours);
                    break;
                case SHORT_HYPHEN_RENTAL_PERIOD_MODE:
                    exparyTimeTxt = (hours > 48) ? formatDays(hours / 24) : String.format(
                            mContext.getString(R.string.hour_hyphen_format), hours);
                    break;
                case PLURAL_RENTAL_PERIOD_MODE:
                    exparyTimeTxt = (hours > 48) ? formatDays(hours / 24) :
                        formatHours(hours);
                    break;
                default:
                    /*
                     * Up to 48 hours are shown in hours, longer periods in days.
                     */
                    exparyTimeTxt = (hours > 48) ? String.format(
                            mContext.getString(R.string.day_proper_format), hours / 24) : String.format(
                            mContext.getString(R.string.hour_proper_format), hours);
                    break;
            }
        }
        return exparyTimeTxt;
    }
    
    public String getReleaseDateStr(final long licenseRemainingSeconds){
        final Calendar cal = Calendar.getInstance();
        // The remaining seconds are converted to milliseconds and added to the current time. The
        // result is formatted in the device's default time zone, unlike the GMT release date
        // methods.
        final long epochReleaseTimeMs = cal.getTimeInMillis() + 1000L * licenseRemainingSeconds;
        return getNewReleaseDateText(epochReleaseTimeMs, cal.getTimeZone());
    }
    
    private String getNewReleaseDateText(final long epochTimeMillis, final TimeZone timezone) {
        // The value is used as milliseconds since the epoch, which is what getReleaseDateStr
        // passes.
        final Date releaseDate = new Date(epochTimeMillis);
        final SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.new_release_date_format));
        sdf.setTimeZone(timezone);
       
        return sdf.format(releaseDate);
    }
    
    
    /**
     * LONG_SPACED_RENTAL_PERIOD_MODE is handled by the default branch of formatRentalPeriod.
     */
    public enum RentalPeriodFormatting {
        LONG_SPACED_RENTAL_PERIOD_MODE(),
        SHORT_HYPHEN_RENTAL_PERIOD_MODE(),
        ABBREVIATED_RENTAL_PERIOD_MODE(),
        PLURAL_RENTAL_PERIOD_MODE();
    }
}
