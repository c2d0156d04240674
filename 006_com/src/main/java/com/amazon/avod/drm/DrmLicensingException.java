package com.amazon.avod.drm;

import com.amazon.avod.drm.playready.PlayReadyError;
import com.amazon.avod.media.framework.error.MediaException;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents licensing exceptions specific to DRM licensing issues.
 */
public class DrmLicensingException extends MediaException {
    private static final long serialVersionUID = 5313725342780500186L;

    private final String mNote;

    /**
     * Creates a new {@code DrmLicensingException}.
     */
    private DrmLicensingException(@Nonnull final PlayReadyError error, @Nullable final String message, @Nullable final Throwable cause, @Nullable final String note) {
        super(error, message, cause);
        // The note is never null; it is empty when no note was given.
        mNote = Strings.nullToEmpty(note);
    }

    /**
     * Creates a new {@code DrmLicensingException}.
     */
    public DrmLicensingException(@Nonnull final PlayReadyError error, @Nullable final String message, @Nullable final Throwable cause) {
        this(error, message, cause, null);
    }

    /**
     * Creates a new {@code DrmLicensingException}.
     */
    public DrmLicensingException(@Nonnull final String message) {
        // A message without an error code is classed as UNKNOWN_PLAYREADY_ERROR.
        this(PlayReadyError.UNKNOWN_PLAYREADY_ERROR, message, null, null);
    }

    /**
     * Creates a new {@code DrmLicensingException}.
     */
    public DrmLicensingException(@Nonnull final Throwable cause) {
        // A cause without an error code is also classed as UNKNOWN_PLAYREADY_ERROR.
        this(PlayReadyError.UNKNOWN_PLAYREADY_ERROR, null, cause, null);
    }

    /**
     * Creates a new {@code DrmLicensingException}.
     */
    public DrmLicensingException(@Nonnull final PlayReadyError error) {
        this(error, null, null, null);
    }

    /**
     * Creates a new {@code DrmLicensingException}.
     */
    public DrmLicensingException(@Nonnull final PlayReadyError error, @Nonnull final Throwable cause) {
        this(error, null, cause, null);
    }

    /**
     * Creates a new {@code DrmLicensingException}.
     */
    public DrmLicensingException(@Nonnull final PlayReadyError error, @Nonnull final String message) {
        this(error, message, null, null);
    }

    /**
     * Creates a new {@code DrmLicensingException} with a note. Extracts error, message, and cause from the original exception.
     */
    public DrmLicensingException(@Nonnull final DrmLicensingException original, @Nullable final String note) {
        // Notes are joined with no separator: an existing note "a" plus "b" gives "ab". A null
        // note appends nothing. The error, message and cause are carried over.
        this(original.getErrorCode(), original.getMessage(), original.getCause(), original.getNote() + Strings.nullToEmpty(note));
    }

    /**
     * @return Extra information about this exception.
     */
    @Nonnull
    public String getNote() {
        return mNote;
    }

    @Override
    public PlayReadyError getErrorCode() {
        // Every constructor here passes a PlayReadyError to the superclass, and this narrowing
        // relies on that.
        return (PlayReadyError) super.getErrorCode();
    }
}
