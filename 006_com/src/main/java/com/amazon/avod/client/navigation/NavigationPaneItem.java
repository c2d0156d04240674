package com.amazon.avod.client.navigation;

import com.amazon.avod.util.config.categories.LinkAction;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * This class represents a single item within {@link NavigationTreeModel}.
 */
@Immutable
public class NavigationPaneItem {
    /**
     * Only the type and the child list are guaranteed non-null. Every other field may be null.
     */
    private final String mId;
    private final String mTitle;
    private final NavigationItemType mType;
    private final String mRefTag;
    private final LinkAction mLinkAction;
    private final String mSecondaryText;
    private final String mTertiaryText;
    private final String mImageUrl;

    // Represents child items in a group folder.
    private final ImmutableList<NavigationPaneItem> mChildItems;

    private NavigationPaneItem(final String title,
                               final NavigationItemType type,
                               final String refTag,
                               final String id,
                               final LinkAction linkAction,
                               final ImmutableList<NavigationPaneItem> childItems,
                               final String secondaryText,
                               final String tertiaryText,
                               final String imageUrl) {
        // The builder leaves the type null until setType is called, so build() without setType
        // throws NullPointerException here.
        Preconditions.checkNotNull(type);
        // The builder defaults this to an empty list, so this fails only after
        // setChildItems(null).
        Preconditions.checkNotNull(childItems);

        // All fields are final and the child list cannot change, so an item never changes once it
        // is built.
        mId = id;
        mTitle = title;
        mType = type;
        mRefTag = refTag;
        mLinkAction = linkAction;
        mChildItems = childItems;
        mSecondaryText = secondaryText;
        mTertiaryText = tertiaryText;
        mImageUrl = imageUrl;
    }

    /**
     * Retrieve nullable link action.
     * 
     * @return Nullable {@link LinkAction} associated with this {@link NavigationPaneItem}.
     */
    @Nullable
    public LinkAction getLinkAction() {
        return mLinkAction;
    }

    /**
     * Retrieve nullable ID.
     * 
     * @return Nullable ID associated with this {@link NavigationPaneItem}.
     */
    @Nullable
    public String getId() {
        return mId;
    }

    /**
     * Retrieve nullable title.
     * 
     * @return Nullable title associated with this {@link NavigationPaneItem}.
     */
    @Nullable
    public String getTitle() {
        return mTitle;
    }

    /**
     * Retrieve non-nullable {@link NavigationItemType}.
     * 
     * @return Non-nullable {@link NavigationItemType} associated with this {@link NavigationPaneItem}.
     */
    @Nonnull
    public NavigationItemType getType() {
        return mType;
    }

    /**
     * Retrieve nullable refTag.
     * 
     * @return Nullable refTag associated with this {@link NavigationPaneItem}.
     */
    @Nullable
    public String getRefTag() {
        return mRefTag;
    }

    /**
     * Retrieve non-nullable child item list.
     * 
     * @return Non-nullable list of child items.
     */
    @Nonnull
    public ImmutableList<NavigationPaneItem> getChildren() {
        return mChildItems;
    }

    /**
     * Retrieve nullable secondary text.
     * 
     * @return Nullable secondary text associated with this {@link NavigationPaneItem}.
     */
    @Nullable
    public String getSecondaryText() {
        return mSecondaryText;
    }

    /**
     * Retrieve nullable tertiary text.
     * 
     * @return Nullable tertiary text associated with this {@link NavigationPaneItem}.
     */
    @Nullable
    public String getTertiaryText() {
        return mTertiaryText;
    }

    /**
     * Retrieve nullable image URL.
     * 
     * @return Nullable image URL associated with this {@link NavigationPaneItem}.
     */
    @Nullable
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Builder for {@link NavigationPaneItem}.
     */
    public static final class NavigationPaneItemBuilder {
        /**
         * The builder is mutable and can be reused. Each build() creates a new item from the
         * current values, and successive items share the same child list instance.
         */
        private String mId;
        private String mTitle;
        private NavigationItemType mType;
        private String mRefTag;
        private LinkAction mLinkAction;
        /**
         * Defaults to an empty list so that leaf items need no setChildItems call and still pass
         * the constructor check.
         */
        private ImmutableList<NavigationPaneItem> mChildItems = ImmutableList.of();
        private String mSecondaryText;
        private String mTertiaryText;
        private String mImageUrl;

        /**
         * Sets id of {@link NavigationPaneItem} that is being built.
         * 
         * @param id
         *            id of {@link NavigationPaneItem}.
         * @return This builder.
         */
        public NavigationPaneItemBuilder setId(final String id) {
            this.mId = id;
            return this;
        }

        /**
         * Sets title of {@link NavigationPaneItem} that is being built.
         * 
         * @param title
         *            title of {@link NavigationPaneItem}.
         * @return This builder.
         */
        public NavigationPaneItemBuilder setTitle(final String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * Sets type of {@link NavigationPaneItem} that is being built.
         * 
         * @param type
         *            type of {@link NavigationPaneItem}.
         * @return This builder.
         */
        public NavigationPaneItemBuilder setType(@Nonnull final NavigationItemType type) {
            this.mType = type;
            return this;
        }

        /**
         * Sets refTag of {@link NavigationPaneItem} that is being built.
         * 
         * @param regTag
         *            refTag of {@link NavigationPaneItem}.
         * @return This builder.
         */
        public NavigationPaneItemBuilder setRefTag(final String regTag) {
            this.mRefTag = regTag;
            return this;
        }

        /**
         * Sets linkAction of {@link NavigationPaneItem} that is being built.
         * 
         * @param linkAction
         *            linkAction of {@link NavigationPaneItem}.
         * @return This builder.
         */
        public NavigationPaneItemBuilder setLinkAction(final LinkAction linkAction) {
            this.mLinkAction = linkAction;
            return this;
        }

        /**
         * Sets child navigation items of {@link NavigationPaneItem} that is being built.
         * 
         * @param children
         *            immutable list of navigation items.
         * @return This builder.
         */
        public NavigationPaneItemBuilder setChildItems(@Nonnull final ImmutableList<NavigationPaneItem> children) {
            this.mChildItems = children;
            return this;
        }

        /**
         * Sets the secondary text of {@link NavigationPaneItem} that is being built.
         * 
         * @param text
         *            the secondary text of {@link NavigationPaneItem}
         * @return this Builder
         */
        public NavigationPaneItemBuilder setSecondaryText(final String text) {
            this.mSecondaryText = text;
            return this;
        }

        /**
         * Sets the tertiary text of {@link NavigationPaneItem} that is being built.
         * 
         * @param text
         *            the tertiary text of {@link NavigationPaneItem}
         * @return this Builder
         */
        public NavigationPaneItemBuilder setTertiaryText(final String text) {
            this.mTertiaryText = text;
            return this;
        }

        /**
         * Sets the image URL of {@link NavigationPaneItem} that is being built.
         * 
         * @param imageUrl
         *            the image URL of {@link NavigationPaneItem}
         * @return this Builder
         */
        public NavigationPaneItemBuilder setImageUrl(final String imageUrl) {
            this.mImageUrl = imageUrl;
            return this;
        }

        /**
         * Builds {@link NavigationPaneItem}.
         * 
         * @return A newly constructed {@link NavigationPaneItem}.
         */
        public NavigationPaneItem build() {
            // Arguments follow the constructor's parameter order, in which the title comes before
            // the type and the id comes fourth.
            return new NavigationPaneItem(mTitle, mType, mRefTag, mId, mLinkAction, mChildItems, mSecondaryText, mTertiaryText,
                    mImageUrl);
        }

        /**
         * Build a divider.
         * 
         * @return A newly constructed {@link NavigationPaneItem} with an item type of {@link NavigationItemType#DIVIDER}.
         */
        public static NavigationPaneItem getDivider() {
            // Static, so it ignores any builder state. The title, ref tag and id are empty strings
            // rather than null, and the link action and extra texts are null.
            return new NavigationPaneItem("", NavigationItemType.DIVIDER, "", "", null, ImmutableList.<NavigationPaneItem>of(),
                    null, null, null);
        }
    }

    /**
     * NavigationTreeModel.clearLeftPanelRefineMenu removes every top-level REFINE and DIVIDER
     * item.
     */
    public enum NavigationItemType {
        HEADER,
        NORMAL,
        DOWNLOAD,
        SECOND_SCREEN,
        REFINE,
        YOUR_VIDEO_LIBRARY,
        VIDEO,
        AD,

        ITEM_LIST,
        LIST_ITEM,

        DIVIDER,
    }
}
