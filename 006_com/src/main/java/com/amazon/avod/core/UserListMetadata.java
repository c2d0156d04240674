/*
 * Holds one user list's id, title, public value, type and default flag, built from constructor
 * arguments, a JSON object or an Android Parcel. A dummy instance with every field null stands in
 * when the user has no valid list, and isDummyList recognises it by its null id.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserListMetadata implements Parcelable {
    private final String mListId;
    private final String mListTitle;
    private final String mPublic;
    private final String mListType;
    private final boolean mIsDefault;

    public boolean isDefault() {
        return mIsDefault;
    }

    /**
     * True for any instance with a null id, including the one from getUserEmptyList; fromJSON
     * instances are not, since optString returns a default rather than null for a missing key.
     */
    public boolean isDummyList() {
        return getListId() == null;
    }

    public static final Parcelable.Creator<UserListMetadata> CREATOR
            = new Parcelable.Creator<UserListMetadata>() {
        @Override
        public UserListMetadata createFromParcel(final Parcel in) {
            return new UserListMetadata(in);
        }

        @Override
        public UserListMetadata[] newArray(final int size) {
            return new UserListMetadata[size];
        }
    };

    public UserListMetadata(final String listId, final String listTitle,
                             final String aPublic,
                             final String listType, final boolean isDefault) {
        mListId = listId;
        mListTitle = listTitle;
        mPublic = aPublic;
        mListType = listType;
        mIsDefault = isDefault;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misreads every later field.
     */
    public UserListMetadata(final Parcel in) {
        mListId = in.readString();
        mListTitle = in.readString();
        mPublic = in.readString();
        mListType = in.readString();
        // The boolean is sent as an int, and only 1 reads back as true.
        mIsDefault = in.readInt() == 1;
    }

    public String getListType() {
        return mListType;
    }

    public String getPublic() {
        return mPublic;
    }

    public String getListTitle() {
        return mListTitle;
    }

    public String getListId() {
        return mListId;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(mListId);
        out.writeString(mListTitle);
        out.writeString(mPublic);
        out.writeString(mListType);
        out.writeInt(mIsDefault ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This is not intended to be a valid empty List. It's a dummy object that can be passed around
     * instead of UserListMetadata when there's no valid list in the user's collection.
     */
    private UserListMetadata() {
        mListId = null;
        mListTitle = null;
        mPublic = null;
        mListType = null;
        mIsDefault = false;
    }

    /**
     * Returns a new dummy on each call, so test it with isDummyList rather than by reference.
     */
    public static UserListMetadata getUserEmptyList() {
        return new UserListMetadata();
    }

    /**
     * Missing keys produce optString's default, and false for isDefault, instead of an exception.
     */
    public static UserListMetadata fromJSON(final JSONObject jsonObject) {
        final String listId = jsonObject.optString("listId");
        final String listTitle = jsonObject.optString("listTitle");
        final String aPublic = jsonObject.optString("public");
        final String listType = jsonObject.optString("listType");
        final boolean isDefault = jsonObject.optBoolean("isDefault");

        return new UserListMetadata(listId, listTitle, aPublic, listType, isDefault);
    }
}
