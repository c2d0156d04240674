package com.amazon.avod.util.config.categories;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageAction;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * A tile displayed by {@link SmartlistCarouselSection} which modifies the user's lists when pressed.
 * A {@link PageAction} should be fired when such a tile is pressed.
 */
public class SmartlistContentAction
{
    /**
     * A {@link PageAction} fired when the button is pressed.
     */
    private PageAction mPageAction;

    /**
     * String resource ID associated with the operation (e.g. DELETE/ADD_TO_WATCHLIST/REMOVE_FROM_WATCHLIST)
     * performed when button is pressed, or 0 if the operation is unknown.
     */
    private int mUserActionType;

    /**
     * Android never assigns resource id 0, so 0 here means no known operation.
     */
    private static final int INVALID_RESOURCE_ID = 0;
    /**
     * Maps a user action type to the string resource ID of the notification shown for it.
     */
    private static final ImmutableMap<String, Integer> mUserActionTypeResourceIdMap =
            new ImmutableMap.Builder<String, Integer>()
                    .put("DELETE", R.string.removed)
                    .put("ADD_TO_WATCHLIST", R.string.added_to_watchlist_short)
                    .put("REMOVE_FROM_WATCHLIST", R.string.removed_from_watchlist_short)
                    .build();

    /**
     * Parameters required to be passed in by the user to perform this operation.
     */
    private List<SmartlistInputParam> mInputParamList = Lists.newArrayList();

    /**
     * ID of the list modified as part of this action, when the user starts requested mutation.
     */
    private List<String> mListsBeingModified = Lists.newArrayList();

    private String mReadableName;

    private String mURI;

    private String mQuery;

    private String mRefTag;

    public int getUserActionType()
    {
        return mUserActionType;
    }

    /**
     * Stores a resource id, not the given name. Unknown or null names become INVALID_RESOURCE_ID,
     * so getUserActionType never needs a null check.
     */
    public void setUserActionType(final String userActionType)
    {
        final Integer userActionResourceId = mUserActionTypeResourceIdMap.get(userActionType);
        //make sure this maping is non null
        mUserActionType = userActionResourceId != null ? userActionResourceId : INVALID_RESOURCE_ID;
    }

    public List<SmartlistInputParam> getInputParamList()
    {
        return mInputParamList;
    }

    /**
     * Like setListsBeingModified, this stores the caller's list without copying, replacing the
     * empty default; null is accepted.
     */
    public void setInputParamList(final List<SmartlistInputParam> inputParamList)
    {
        mInputParamList = inputParamList;
    }

    public String getReadableName()
    {
        return mReadableName;
    }

    public void setReadableName(final String readableName)
    {
        this.mReadableName = readableName;
    }

    public String getURI()
    {
        return mURI;
    }

    public void setURI(final String uRI)
    {
        this.mURI = uRI;
    }

    public String getQuery()
    {
        return mQuery;
    }

    public void setQuery(final String query)
    {
        this.mQuery = query;
    }

    public String getRefTag()
    {
        return mRefTag;
    }

    public void setRefTag(final String refTag)
    {
        this.mRefTag = refTag;
    }

    /**
     * null until setPageAction is called.
     */
    public PageAction getPageAction()
    {
        return mPageAction;
    }

    public void setPageAction(final String pageAction)
    {
        // Builds a new PageAction from the string on every call; the string itself is not kept.
        this.mPageAction = new PageAction(pageAction);
    }

    public List<String> getListsBeingModified() {
        return mListsBeingModified;
    }

    public void setListsBeingModified(final List<String> listsBeingModified) {
        mListsBeingModified = listsBeingModified;
    }
}
