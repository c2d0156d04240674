package com.amazon.avod.util.config.categories;

public interface LinkAction
{
    /**
     * Each action class shown returns one fixed value from getType, except LinkToAsinBasedAction,
     * which returns whatever type its constructor was given. LinkActionBase.toString also prints
     * this type.
     */
    public enum LinkActionType
    {
        LAUNCH_STATIC_BROWSE,
        LAUNCH_WATCHLIST,
        LAUNCH_HOME_PAGE,
        LAUNCH_HELP_PAGE,
        LAUNCH_YVL,
        LAUNCH_ASIN_DETAIL_PAGE,
        LAUNCH_COMPANION_MODE,
        PURCHASE_ASIN,
        WATCH_ASIN_TRAILER,
        WATCH_ASIN,
        DISPLAY_ITEM_OPTIONS,
        DISPLAY_WEB_PAGE,
        LAUNCH_GENERIC_INTENT,
        LAUNCH_CLICK_LISTENER,
        LAUNCH_PERSONAL_VIDEOS
    };
    
    /**
     * @return The {@link LinkActionType} to be performed on a <code>DetailPageActionBar</code>
     * widget click.
     */
    LinkActionType getType();
    
    /**
     * @return The id of the {@link LinkAction}.
     */
    public String getId();
    
    /**
     * @return The id of the link displayed in the detail page.
     */
    public String getLinkId();
    
    /**
     * @return The text associated with the link to be displayed in the detail page.
     */
    public String getLinkText();
}
