/*
 * Bridges ContentProvider-style calls to a Module. Each hook packs its raw arguments into a small
 * request object and passes it to the single delegate held in mInner. The delegate can be given to
 * the constructor or set later through setModule. Until a real one is set, mInner is a ModuleImpl,
 * and every one of its methods throws UnsupportedOperationException. The request classes only hold
 * references and render readable toString text, which MappingModule uses in its log lines.
 */
package com.amazon.avod.provider.module;

import amazon.android.di.AsyncDependencyInjectingContentProvider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.avod.provider.request.DeleteRequest;
import com.amazon.avod.provider.request.InsertRequest;
import com.amazon.avod.provider.request.QueryRequest;
import com.amazon.avod.provider.request.UpdateRequest;

import java.util.Arrays;

/**
 * Adapts a {@link Module} so it can be used as a {@link ContentProvider}.
 *
 */
public abstract class ModuleContentProviderAdapter extends AsyncDependencyInjectingContentProvider {

    /**
     * Never null after construction, because setModule swaps a null argument for a fresh
     * ModuleImpl.
     */
    private Module mInner;

    /**
     * Subclasses using this constructor must call setModule with a real Module before any hook
     * runs, or each call throws UnsupportedOperationException.
     */
    public ModuleContentProviderAdapter() {
        this(null);
    }

    public ModuleContentProviderAdapter(final Module inner) {
        // setModule is protected and overridable, so a subclass override runs here before the
        // subclass constructor body has run.
        setModule(inner);
    }

    /**
     * Sets the delegate module this class will delegate to.
     * @param inner the delegate module.
     */
    protected void setModule(final Module inner) {
        // Null becomes a throwing stub rather than being stored, so every hook can call mInner
        // without a null check.
        if (inner == null) {
            mInner = new ModuleImpl();
        } else {
            mInner = inner;
        }
    }

    @Override
    public String getTypeAfterInject(final Uri uri) {
        // The bare Uri is passed because Module.getType takes no request object.
        return mInner.getType(uri);
    }

    @Override
    public int deleteAfterInject(final Uri uri, final String selection, final String[] selectionArgs) {
        return mInner.delete(new AdaptedDeleteRequest(uri, selection, selectionArgs));
    }

    @Override
    public Uri insertAfterInject(final Uri uri, final ContentValues values) {
        return mInner.insert(new AdaptedInsertRequest(uri, values));
    }

    @Override
    public Cursor queryAfterInject(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // The query arguments keep their ContentProvider order in the request: uri, projection,
        // selection, selectionArgs, sortOrder.
        return mInner.query(new AdaptedQueryRequest(uri, projection, selection, selectionArgs, sortOrder));
    }

    @Override
    public int updateAfterInject(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        // Values come before selection here, matching the AdaptedUpdateRequest constructor's
        // parameter order rather than its field order.
        return mInner.update(new AdaptedUpdateRequest(uri, values, selection, selectionArgs));
    }

    private static class AdaptedInsertRequest implements InsertRequest {
        private final Uri mUri;
        private final ContentValues mValues;
        
        public AdaptedInsertRequest(final Uri uri, final ContentValues values) {
            // Stored as given, not copied, so later changes to the caller's ContentValues show
            // through getValues.
            mUri = uri;
            mValues = values;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public ContentValues getValues() {
            return mValues;
        }
        
        @Override
        public String toString() {
            return String.format("[URI=%s values=%s]", mUri, mValues);
        }
    }

    private static class AdaptedDeleteRequest implements DeleteRequest {
        private final Uri mUri;
        private final String mSelection;
        private final String[] mSelectionArgs;

        public AdaptedDeleteRequest(final Uri uri, final String selection, final String[] selectionArgs) {
            mUri = uri;
            mSelection = selection;
            // The array is kept by reference, so a Module that writes into it changes the caller's
            // array.
            mSelectionArgs = selectionArgs;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public String getSelection() {
            return mSelection;
        }

        @Override
        public String[] getSelectionArgs() {
            return mSelectionArgs;
        }

        @Override
        public String toString() {
            // Arrays.toString prints the array contents, for example "[a, b]", where a plain %s
            // would print only the array type and hash; a null array prints "null".
            return String.format("[URI=%s selection=%s selectionArgs=%s]", mUri, mSelection, Arrays.toString(mSelectionArgs));
        }

    }

    private static class AdaptedUpdateRequest implements UpdateRequest {

        private final Uri mUri;
        private final String mSelection;
        private final String[] mSelectionArgs;
        private final ContentValues mValues;

        public AdaptedUpdateRequest(final Uri uri,
                final ContentValues values,
                final String selection,
                final String[] selectionArgs) {
            mUri = uri;
            mSelection = selection;
            mSelectionArgs = selectionArgs;
            mValues = values;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public ContentValues getValues() {
            return mValues;
        }

        @Override
        public String getSelection() {
            return mSelection;
        }

        @Override
        public String[] getSelectionArgs() {
            return mSelectionArgs;
        }

        @Override
        public String toString() {
            // The values part relies on ContentValues.toString for its text.
            return String.format("[URI=%s selection=%s selectionArgs=%s values=%s]", mUri, mSelection, Arrays.toString(mSelectionArgs), mValues);
        }

    }

    private static class AdaptedQueryRequest implements QueryRequest {

        private final Uri mUri;
        private final String[] mProjection;
        private final String mSelection;
        private final String[] mSelectionArgs;
        private final String mSortOrder;

        public AdaptedQueryRequest(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
            mUri = uri;
            mProjection = projection;
            mSelection = selection;
            mSelectionArgs = selectionArgs;
            mSortOrder = sortOrder;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public String[] getProjection() {
            return mProjection;
        }

        @Override
        public String getSelection() {
            return mSelection;
        }

        @Override
        public String[] getSelectionArgs() {
            return mSelectionArgs;
        }

        @Override
        public String getSortOrder() {
            return mSortOrder;
        }

        @Override
        public String toString() {
            // Projection and selectionArgs both go through Arrays.toString, so their contents
            // appear in logs and a null array prints as "null".
            return String.format("[URI=%s projection=%s selection=%s selectionArgs=%s sortOrder=%s]", mUri, Arrays.toString(mProjection), mSelection, Arrays.toString(mSelectionArgs), mSortOrder);
        }

    }

}
