package com.amazon.avod.util.config.categories;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.compare.OrderBy;

import javax.annotation.Nullable;

public class LinkToYvlAction extends LinkActionBase
{
    /**
     * Indicates that a toggle should be selected.
     */
    private Boolean mUseCloudToggle = null;

    /**
     * A user stated goal is to display either movies or TV series.
     */
    private ContentType mContentType = null;

    /**
     * Specifies which field to order the items by and the type of ordering to use.
     * A value of null means use the YVL default ordering.
     */
    @Nullable
    private OrderBy mOrderBy = null;

    /**
     * Constant type. The content type and ordering are each null until set.
     */
    @Override
    public LinkActionType getType()
    {
        return LinkActionType.LAUNCH_YVL;
    }

    public void setUseCloudToggle(final Boolean flag)
    {
        mUseCloudToggle = flag;
    }

    public Boolean getUseCloudToggle()
    {
        return mUseCloudToggle;
    }

    public void setContentType(final ContentType contentType)
    {
        mContentType = contentType;
    }

    @Nullable
    public ContentType getContentType()
    {
        return mContentType;
    }

    public void setOrderBy(final OrderBy order)
    {
        mOrderBy = order;
    }

    @Nullable
    public OrderBy getOrderBy()
    {
        return mOrderBy;
    }
}
