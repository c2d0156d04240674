/*
 * Gives query requests value semantics so they can act as Guava cache keys. equals compares the
 * URI, projection, selection, selection arguments and sort order of any QueryRequest, comparing
 * arrays by content. hashCode mixes a subset of those same values.
 */
package com.amazon.avod.provider.request;

import android.net.Uri;

import com.google.common.base.Objects;

import java.util.Arrays;

/**
 * Used to represent a query request to ContentProvider.query, decoupling subtypes from a Uri input type.
 *
 * Please update the equals and hashCode methods if you add fields
 */
public class QueryRequestImpl implements QueryRequest {
    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public String[] getProjection() {
        return null;
    }

    @Override
    public String getSelection() {
        return null;
    }

    @Override
    public String[] getSelectionArgs() {
        return null;
    }

    @Override
    public String getSortOrder() {
        return null;
    }

    @Override
    public int hashCode() {
        // The cast to Object[] passes the array's elements as the varargs, so two arrays with
        // equal contents hash alike; a null array hashes to 0.
        int selectionArgs = Objects.hashCode((Object[])getSelectionArgs());

        // Projection and sort order are not hashed, but requests that are equal still get equal
        // hashes because equals checks those fields in addition.
        return Objects.hashCode(getUri(), getSelection(), selectionArgs);
    }

    @Override
    public final boolean equals(final Object object) {
        boolean isEqual = this == object;
        if (!isEqual) {
            // Any QueryRequest implementation can compare equal to this one, not only this class.
            if (!(object instanceof QueryRequest)) {
                isEqual = false;
            } else {
                final QueryRequest that = (QueryRequest) object;
                isEqual = (Objects.equal(that.getUri(), this.getUri())
                        && Arrays.equals(that.getProjection(), this.getProjection())
                        && Objects.equal(that.getSelection(), this.getSelection())
                        && Arrays.equals(that.getSelectionArgs(), this.getSelectionArgs())
                        && Objects.equal(that.getSortOrder(), this.getSortOrder()));
            }
        }

        return isEqual;
    }
}
