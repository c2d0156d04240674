/*
 * Models one user action as a clickstream parameter backed by a single non-null reportable string,
 * with shared constants for the common actions. Equality and hashing use that string only,
 * together with the exact runtime class. Parceling writes just the string, and CREATOR reads it
 * back into a new PageAction that equals the constant it came from but is not the same reference.
 */
package com.amazon.avod.clickstream;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Defines actions taken by the user on a particular page.
 */
public class PageAction implements ClickstreamParam, Parcelable {
    @Deprecated public static final PageAction NAVIGATE = new PageAction("Navigate");
    @Deprecated public static final PageAction CLICK = new PageAction("Click");
    @Deprecated public static final PageAction LONG_CLICK = new PageAction("LongClick");

    public static final PageAction PLAY_STREAM = new PageAction("PlayStream");
    public static final PageAction PLAY_TRAILER = new PageAction("PlayTrailer");
    public static final PageAction PLAY_DOWNLOADED = new PageAction("PlayDownload");
    public static final PageAction SUBSCRIBE = new PageAction("Subscribe");
    public static final PageAction RENT = new PageAction("Rent");
    public static final PageAction PURCHASE = new PageAction("Purchase");
    public static final PageAction ADD_TO_WATCH_LIST = new PageAction("AddToWatchlist");
    public static final PageAction REMOVE_FROM_WATCH_LIST = new PageAction("RemoveFromWatchlist");
    public static final PageAction DOWNLOAD = new PageAction("Download");
    public static final PageAction IMPRESSION = new PageAction("Impression");
    public static final PageAction BACKGROUND = new PageAction("Background");
    public static final PageAction SCROLL = new PageAction("Scroll");
    public static final PageAction SEARCH = new PageAction("Search");

    public static final Parcelable.Creator<PageAction> CREATOR =
        new Parcelable.Creator<PageAction>() {
            @Override
            public PageAction createFromParcel(final Parcel source) {
                // Reads back the one string that writeToParcel wrote; the result is a fresh
                // object, so callers must compare it with equals rather than ==.
                return new PageAction(source.readString());
            }

            @Override
            public PageAction[] newArray(final int size) {
                return new PageAction[size];
            }
        };

    private final String mReportableString;

    public PageAction(final @Nonnull String reportableString) {
        // Rejects null at construction so getReportableString, hashCode and equals can rely on a
        // non-null value.
        mReportableString = Preconditions.checkNotNull(reportableString);
    }

    @Override
    public String getReportableString() {
        return mReportableString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Only the string is written, so any extra state in a subclass is lost across a parcel and
        // comes back as a plain PageAction.
        dest.writeString(mReportableString);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal actions share a hash code.
        return Objects.hashCode(mReportableString);
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equals;
        if (obj == this) {
            equals = true;
        } else if (obj != null && obj.getClass() == this.getClass()) {
            final PageAction other = (PageAction) obj;
            equals = getReportableString().equals(other.getReportableString());
        } else {
            equals = false;
        }
        return equals;
    }
}
