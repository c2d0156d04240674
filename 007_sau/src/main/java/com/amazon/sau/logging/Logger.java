/*
 * Wraps Android's Log with a per-instance on/off switch for each LogLevel and a tag that can carry
 * a bracketed context name. The constructor builds the tag and then calls enableFrom, which clears
 * every switch and turns on the chosen level and each level after it in its switch. Every public
 * v, d, i, w, e and wtf method funnels into the private log. That method checks the level's switch
 * before formatting the message and passing it, with any throwable, to the matching Log call.
 */
package com.amazon.sau.logging;

import android.util.Log;

import com.amazon.sau.ParamCheck;

public class Logger {
    public final static String STARTS_HERE = "vvvvvvvvvvvvvvvvvvvv", ENDS_HERE = "^^^^^^^^^^^^^^^^^^^^";

    /**
     * The array length equals the number of enum constants, so every ordinal is a valid index into
     * enabled.
     */
    private final static int NUM_LEVELS = LogLevel.values().length;
    private final static String NAME_PREFIX = "[", NAME_SUFFIX = "]";

    private final String tag, name;
    private final transient String contextualTag;
    /**
     * Indexed by LogLevel ordinal; true means messages at that level are sent to Log.
     */
    private final boolean[] enabled;

    public Logger(String tag) {
        this(tag, null, null);
    }

    public Logger(String tag, String context) {
        this(tag, context, null);
    }

    /**
     * A null level falls back to LogLevel.getDefault inside enableFrom.
     */
    public Logger(String tag, String context, LogLevel level) {
        this.tag = tag;
        this.name = context;
        if (this.name == null) {
            this.contextualTag = this.tag;
        } else {
            // For tag "Net" and context "Http" the contextual tag is "Net[Http]"; with a null
            // context it is just the tag.
            this.contextualTag = new StringBuilder(this.tag).append(NAME_PREFIX).append(
                context).append(NAME_SUFFIX).toString();
        }
        enabled = new boolean[NUM_LEVELS];
        // This must run after enabled is allocated, because enableFrom writes into the array.
        enableFrom(level);
    }

    public String getContextualTag() {
        return this.contextualTag;
    }

    public String getTag() {
        return this.tag;
    }

    public String getName() {
        return this.name;
    }

    /** Disables all levels of this {@link Logger}. */
    public void resetToDefaults() {
        for (LogLevel l : LogLevel.values()) {
            this.enabled[l.ordinal()] = false;
        }
    }

    public boolean isEnabled(LogLevel level) {
        ParamCheck.notNull(level);
        return this.enabled[level.ordinal()];
    }

    /** Sets the enable/disable status for the given level. */
    public void enable(LogLevel level, boolean enable) {
        ParamCheck.notNull(level);
        // Changes only this one level and leaves the others as they were, unlike enableFrom.
        enabled[level.ordinal()] = enable;
    }

    /** Enables every level starting from given level and disables all others. */
    public void enableFrom(LogLevel level) {
        if (level == null) {
            level = LogLevel.getDefault();
        }

        // Clearing first keeps every level ahead of the chosen one off.
        resetToDefaults();

        // The cases have no break, so control falls through: Verbose turns on all six levels, Info
        // turns on Info, Warning, Error and Wtf, and Wtf turns on only Wtf.
        switch (level) {
            case Verbose:
                enabled[LogLevel.Verbose.ordinal()] = true;
            case Debug:
                enabled[LogLevel.Debug.ordinal()] = true;
            case Info:
                enabled[LogLevel.Info.ordinal()] = true;
            case Warning:
                enabled[LogLevel.Warning.ordinal()] = true;
            case Error:
                enabled[LogLevel.Error.ordinal()] = true;
            case Wtf:
                enabled[LogLevel.Wtf.ordinal()] = true;
            default:
                break;
        }

        // This is logged at Verbose, so it only appears when Verbose has just been enabled.
        log(LogLevel.Verbose, null, "Log level set to: " + level.name());
    }

    /** Logs at LogLevel.Verbose. */
    public void v(String msg, Object... extras) {
        log(LogLevel.Verbose, null, msg, extras);
    }

    /** Logs at LogLevel.Debug. */
    public void d(String msg, Object... extras) {
        log(LogLevel.Debug, null, msg, extras);
    }

    /** Logs at LogLevel.Info. */
    public void i(String msg, Object... extras) {
        log(LogLevel.Info, null, msg, extras);
    }

    /** Logs at LogLevel.Warning. */
    public void w(String msg, Object... extras) {
        log(LogLevel.Warning, null, msg, extras);
    }

    /** Logs at LogLevel.Error. */
    public void e(String msg, Object... extras) {
        log(LogLevel.Error, null, msg, extras);
    }

    /** Logs at LogLevel.Wtf. */
    public void wtf(String msg, Object... extras) {
        log(LogLevel.Wtf, null, msg, extras);
    }

    /** Logs at LogLevel.Verbose. */
    public void v(Throwable t, String msg, Object... extras) {
        log(LogLevel.Verbose, t, msg, extras);
    }

    /** Logs at LogLevel.Debug. */
    public void d(Throwable t, String msg, Object... extras) {
        log(LogLevel.Debug, t, msg, extras);
    }

    /** Logs at LogLevel.Info. */
    public void i(Throwable t, String msg, Object... extras) {
        log(LogLevel.Info, t, msg, extras);
    }

    /** Logs at LogLevel.Warning. */
    public void w(Throwable t, String msg, Object... extras) {
        log(LogLevel.Warning, t, msg, extras);
    }

    /** Logs at LogLevel.Error. */
    public void e(Throwable t, String msg, Object... extras) {
        log(LogLevel.Error, t, msg, extras);
    }

    /** Logs at LogLevel.Wtf. */
    public void wtf(Throwable t, String msg, Object... extras) {
        log(LogLevel.Wtf, t, msg, extras);
    }

    /**
     * Returning here means a disabled level never pays for the String.format call.
     */
    private void log(LogLevel desired, Throwable t, String msg, Object... extras) {
        // Don't bother continuing
        if (!this.enabled[desired.ordinal()])
            return;

        switch (desired) {
            case Verbose:
                // msg always goes through String.format, even when extras is empty, so a literal
                // percent sign in msg is read as a format specifier. A null msg or mismatched
                // extras makes String.format throw. t may be null.
                Log.v(this.contextualTag, String.format(msg, extras), t);
                break;
            case Debug:
                Log.d(this.contextualTag, String.format(msg, extras), t);
                break;
            case Info:
                Log.i(this.contextualTag, String.format(msg, extras), t);
                break;
            case Warning:
                Log.w(this.contextualTag, String.format(msg, extras), t);
                break;
            case Error:
                Log.e(this.contextualTag, String.format(msg, extras), t);
                break;
            case Wtf:
                Log.wtf(this.contextualTag, String.format(msg, extras), t);
                break;
            // Reached only if LogLevel has a constant beyond the six handled here; such a message
            // is not logged.
            default:
                // Unrecognized LogLevel
                break;

        }
    }
}
