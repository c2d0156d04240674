/*
 * Turns the constraint map that PlayReady reports into a DrmContentRights value, or into null when
 * the content has no usable license. parse first screens an "Error" entry and runs the validator.
 * It then reads hex counts of dates and counts and collects the 1-based "datetimeN" and "CountN"
 * entries. It shifts the first date by the gap between the DRM clock ("CurrTime") and the system
 * clock, then hands off to a handler chosen by the "Category" license type. The dated handlers
 * only log times outside their window, measured against the DRM time or else the system clock, and
 * build the rights from the expiry in seconds.
 */
package com.amazon.avod.drm.playready;

import com.amazon.avod.drm.db.DrmContentRights;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PlayReadyRightsParser {

  /**
   * Returns null for an error entry, a failed validation, a missing or malformed date or count
   * entry, or a NORIGHT or unrecognised license type. The caller's map may be changed, because a
   * non-error "Error" entry is removed from it.
   */
  public static DrmContentRights parse(Map<String, Object> rights) {
    DrmContentRights result;

    if (rights.containsKey("Error")) {
      final String errorString = rights.get("Error").toString();
      PlayReadyError licenseError = PlayReadyError.fromErrorString(errorString);

      // fromErrorString maps the raw value to a PlayReadyError. Any value other than NO_ERROR ends
      // the parse with null, after logging at a level that depends on the kind of error.
      if (licenseError != PlayReadyError.NO_ERROR) {
        DLog.devf("The rights map contains an Error key with value \"%s\"", errorString);
        if (licenseError ==  PlayReadyError.UNKNOWN_PLAYREADY_ERROR) {
          DLog.errorf("Unrecognized error \"%s\" from PlayReady's getConstraints()", errorString);
        } else if (licenseError == PlayReadyError.DRM_E_LICENSENOTFOUND) {
          DLog.log("No license currently available for this content");
        } else {
          DLog.warn("License ", licenseError);
        }
        return null;
      } else {
        DLog.dev("The rights map incorrectly contains an Error key with a non-error value; ignoring");
        // Dropping the entry lets the map carry on through validation and parsing without it.
        rights.remove("Error");
      }
    }

    if (!PlayReadyLicenseRightsValidator.validate(rights)) {
      return null;
    }
    String numDateKeys = rights.get("NumDates").toString();
    int numDates;
    Date dateTimes[];
    try {
      // The count is hexadecimal, so "2" gives 2 dates and "A" gives 10. A non-hex value lands in
      // the catch below and returns null.
      numDates = Integer.parseInt(numDateKeys, 16);
      dateTimes = new Date[numDates];
      for (int n = 0; n < numDates; n++) {
        // Keys are numbered from 1, so "datetime1" is stored at index 0 and "datetime2" at index
        // 1.
        final String key = "datetime" + Integer.toString(n + 1);
        Object keyVal = rights.get(key);
        if (keyVal == null || keyVal.toString() == null) {
          DLog.errorf("Did not find expected key \"%s\" in getConstraints() response", key);
          return null;
        }
        dateTimes[n] = PlayReadyDate.javaDateFromPlayReadyDate(keyVal.toString());
      }
    } catch (NumberFormatException e) {
      DLog.errorf("Invalid number of dates entry in the license: %s", numDateKeys);
      return null;
    }

    String numCountKeys = rights.get("NumCounts").toString();
    int numCounts;
    int counts[];
    try {
      // The same hex rule applies here. The catch below also covers a non-hex "CountN" value, not
      // only a bad "NumCounts", so either case returns null.
      numCounts = Integer.parseInt(numCountKeys, 16);
      counts = new int[numCounts];
      for (int n = 0; n < numCounts; n++) {
        final String key = "Count" + Integer.toString(n + 1);
        Object keyVal = rights.get(key);
        if (keyVal == null) {
          DLog.errorf("The license doesn't contain key count entry: %s", key);
          return null;
        }
        String value = keyVal.toString();
        if (value != null) {
          // A value such as "30" parses to 48. For EXPIRATION_AFTER_FIRSTUSE, this first count
          // becomes the viewing period in hours.
          counts[n] = Integer.parseInt(value, 16);
        } else {
          DLog.warnf("Did not find expected key \"%s\" in getConstraints() response", key);
          counts[n] = 0;
        }
      }
    } catch (NumberFormatException e) {
      DLog.errorf("Invalid number of keys in the license: %s", numCountKeys);
      return null;
    }
    // Stays null when "CurrTime" is absent, and the handlers then compare against the system clock
    // instead.
    Date drmTimeDuringCreation = null;

    Object drmTimeDuringCreationValue = rights.get("CurrTime");
    if(drmTimeDuringCreationValue != null)
    {
      drmTimeDuringCreation = PlayReadyDate.javaDateFromAndroidTimeStamp(drmTimeDuringCreationValue.toString());

      // Shift the first date by the offset between the DRM clock and the system clock
      if (dateTimes.length > 0 && dateTimes[0] != null) {
        // Suppose the DRM clock reads 10 minutes ahead of the system clock. The offset is then
        // +600000 ms and the first date moves 10 minutes earlier. Only index 0 is shifted, so a
        // second date keeps its original value.
        long offset = drmTimeDuringCreation.getTime() - System.currentTimeMillis();
        dateTimes[0] = new Date(dateTimes[0].getTime() - offset);
      }
    } else {
      DLog.warnf("Did not find expected key \"%s\" in getConstraints() response",
          "CurrTime");
    }

    // The category decides how many dates and counts each branch requires. A mismatch makes
    // Preconditions.checkState throw IllegalStateException, which parse does not catch, so the
    // caller gets an exception rather than null.
    String licenseTypeString = rights.get("Category").toString();
    PlayReadyLicenseType licenseType = PlayReadyLicenseType.fromNumericString(licenseTypeString);

    if (licenseType == PlayReadyLicenseType.NORIGHT) {
      DLog.log("No license currently available for this content");
      result = null;
    } else if (licenseType == PlayReadyLicenseType.UNLIM) {
      Preconditions.checkState(numDates == 0, "Invalid numDates value %s; must be 0 for UNLIM licenses", numDates);
      Preconditions.checkState(numCounts == 0, "Invalid numCounts value %s; must be 0 for UNLIM licenses", numCounts);
      result = handleLicenseTypeUnlim();
    } else if (licenseType == PlayReadyLicenseType.FROM) {
      Preconditions.checkState(numDates == 1, "Invalid numDates value %s; must be 1 for FROM licenses", numDates);
      Preconditions.checkState(numCounts == 0, "Invalid numCounts value %s; must be 0 for FROM licenses", numCounts);
      result = handleLicenseTypeFrom(dateTimes[0], drmTimeDuringCreation);
    } else if (licenseType == PlayReadyLicenseType.UNTIL) {
      Preconditions.checkState(numDates == 1, "Invalid numDates value %s; must be 1 for UNTIL licenses", numDates);
      Preconditions.checkState(numCounts == 0, "Invalid numCounts value %s; must be 0 for UNTIL licenses", numCounts);
      result = handleLicenseTypeUntil(dateTimes[0], drmTimeDuringCreation);
    } else if (licenseType == PlayReadyLicenseType.FROM_UNTIL) {
      Preconditions.checkState(numDates == 2, "Invalid numDates value %s; must be 2 for FROM_UNTIL licenses", numDates);
      Preconditions.checkState(numCounts == 0, "Invalid numCounts value %s; must be 0 for FROM_UNTIL licenses", numCounts);
      result = handleLicenseTypeFromUntil(dateTimes[0], dateTimes[1], drmTimeDuringCreation);
    } else if (licenseType == PlayReadyLicenseType.EXPIRATION_AFTER_FIRSTUSE) {
      Preconditions.checkState(numDates <= 2,
          "Invalid numDates value %s; must be <= 2 for EXPIRATION_AFTER_FIRSTUSE licenses", numDates);
      Preconditions.checkState(numCounts == 1,
          "Invalid numCounts value %s; must be 1 for EXPIRATION_AFTER_FIRSTUSE licenses", numCounts);
      Date fromDate = null;
      Date untilDate = null;
      // Two dates are the window start and end, and a single date is only the end. With no dates
      // both stay null, and the handler sees no window at all.
      if (numDates == 2) {
        fromDate = dateTimes[0];
        untilDate = dateTimes[1];
      } else if (numDates == 1) {
        untilDate = dateTimes[0];
      }
      result = handleLicenseTypeExpirationAfterFirstUse(fromDate, untilDate, counts[0], drmTimeDuringCreation);
    } else {
      DLog.errorf("Unexpected license type: %s", licenseType);
      result = null;
    }

    return result;
  }

  @VisibleForTesting
  static DrmContentRights handleLicenseTypeUnlim() {
    DLog.log("UNLIM license: valid for all time");
    return DrmContentRights.newEternalLicense();
  }

  /**
   * A start time later than the current time is only logged as an error. The result is still an
   * eternal license, and the start date is not carried into it.
   */
  @VisibleForTesting
  static DrmContentRights handleLicenseTypeFrom(Date startDate, Date drmTimeDuringCreation) {
    DLog.logf("FROM license: valid from %s onward", startDate);
    long nowMs = getCurrentTimeInMillis(drmTimeDuringCreation);
    if (startDate.getTime() > nowMs) {
      DLog.errorf("Invalid FROM license: start time: %s is in the future, "
              + "current time as returned by drm framework: %s, current system time: %s",
          startDate, drmTimeDuringCreation, new Date());
    }

    return DrmContentRights.newEternalLicense();
  }

  /**
   * A past expiry is only logged. The rights keep the expiry as whole seconds, and toSeconds
   * truncates, so 1500 ms becomes 1 s.
   */
  @VisibleForTesting
  static DrmContentRights handleLicenseTypeUntil(Date expiryDate, Date drmTimeDuringCreation) {
    DLog.logf("UNTIL license: valid until %s", expiryDate);
    long nowMs = getCurrentTimeInMillis(drmTimeDuringCreation);
    if (expiryDate.getTime() < nowMs) {
      DLog.warnf("Surprising UNTIL license: expiry date %s is in the past, "
              + "current time as returned by drm framework: %s, current system time: %s",
          expiryDate, drmTimeDuringCreation, new Date());
    }
    long expiryTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(expiryDate.getTime());
    return DrmContentRights.newFixedPeriodLicense(expiryTimeInSeconds);
  }

  /**
   * Both bounds are checked against the same current time, but either failure only produces a log.
   * Only the expiry reaches the result, and the start date is dropped.
   */
  @VisibleForTesting
  static DrmContentRights handleLicenseTypeFromUntil(Date startDate, Date expiryDate, Date drmTimeDuringCreation) {
    DLog.logf("FROM_UNTIL license: valid from %s to %s, current time as returned from DRMSystem %s",
              startDate, expiryDate, drmTimeDuringCreation);
    long nowMs = getCurrentTimeInMillis(drmTimeDuringCreation);
    if (startDate.getTime() > nowMs) {
      DLog.errorf("Invalid FROM_UNTIL license: start time %s is in the future, "
              + "current time as returned by drm framework: %s, current system time: %s",
          startDate, drmTimeDuringCreation, new Date());
    }
    if (expiryDate.getTime() < nowMs) {
      DLog.warnf("Surprising FROM_UNTIL license: expiry date %s is in the past, "
              + "current time as returned by drm framework: %s, current system time: %s",
              expiryDate, drmTimeDuringCreation, new Date());
    }
    long expiryTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(expiryDate.getTime());
    return DrmContentRights.newFixedPeriodLicense(expiryTimeInSeconds);
  }

  /**
   * Prefers the DRM time captured from "CurrTime" during parsing. When that is null, it reads the
   * system clock at the moment of the call.
   */
  private static long getCurrentTimeInMillis(Date drmTimeDuringCreation)
  {
    long nowMs = 0;
    if(null == drmTimeDuringCreation)
    {
      nowMs = new Date().getTime();
    }
    else
    {
      nowMs = drmTimeDuringCreation.getTime();

    }
    return nowMs;
  }
  /**
   * Either date may be null, matching how parse fills them from zero, one or two dates. The window
   * checks only log. The result holds the expiry in seconds, or -1 without one, together with the
   * adjusted viewing period.
   */
  @VisibleForTesting
  static DrmContentRights handleLicenseTypeExpirationAfterFirstUse(Date startDate, Date expiryDate,
                                                                   int viewingPeriodHours, Date drmTimeDuringCreation) {
    String msg = String.format("EXPIRATION_AFTER_FIRSTUSE license: valid for %s hours", viewingPeriodHours);
    if (startDate != null) {
      msg += String.format(" from %s", startDate.toString());
    }
    if (expiryDate != null) {
      msg += String.format(" until %s", expiryDate.toString());
    }
    msg += String.format("current time as returned by drm framework: %s, current system time: %s",
        drmTimeDuringCreation, new Date());
    DLog.log(msg);
    long nowMs = getCurrentTimeInMillis(drmTimeDuringCreation);
    if (startDate != null && startDate.getTime() > nowMs) {
      DLog.errorf("Invalid EXPIRATION_AFTER_FIRSTUSE license: start time %s is in the future, "
              + "current time as returned by drm framework: %s, current system time: %s",
          startDate, drmTimeDuringCreation, new Date());
    }
    if (expiryDate != null && expiryDate.getTime() < nowMs) {
      DLog.warnf("EXPIRATION_AFTER_FIRSTUSE license has expired without being played: expiry time was %s , "
              + "current time as returned by drm framework: %s, current system time: %s",
          expiryDate, drmTimeDuringCreation, new Date());
    }
    // Round an odd viewing period up to the next even number of hours
    if (viewingPeriodHours % 2 != 0) {
      // For example, 47 hours becomes 48 and 48 stays 48. Java's remainder keeps the sign, so an
      // odd negative value such as -3 also qualifies and becomes -2.
      ++viewingPeriodHours;
    }

    // -1 marks a result without an expiry date.
    long expiryTimeInSeconds = -1;
    if (expiryDate != null) {
      expiryTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(expiryDate.getTime());
    }
    return DrmContentRights.newExpiresAfterFirstUseLicense (
            expiryTimeInSeconds,
            viewingPeriodHours
    );
  }
}
