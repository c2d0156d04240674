package com.amazon.avod.clickstream;

/**
 * The top level of page specification reported with every clickstream event. The reported strings
 * are at most {@link ClickstreamConstants.LengthLimits#PAGE_TYPE} characters long.
 */
public enum PageType implements ClickstreamParam {
    HOME("Home"),
    BROWSE("Browse"),
    DETAIL("Detail"),
    SEARCH("Search"),
    LIBRARY("Library"),
    WATCHLIST("Watchlist"),
    PLAYER("Player"),
    SECOND_SCREEN("SecondScreen"),
    XRAY("XRay"),
    IMDB("IMDb"),
    ITEM_MENU("ItemMenu"),
    SETTINGS("Settings"),
    HELP("Help"),
    LOGIN("Login"),
    SWITCH_ACCOUNT("SwitchAccount"),
    PRIME_SIGNUP("PrimeSignup"),
    DISPATCH("Dispatch"),
    WEBVIEW("WebView"),
    FSK18("FSK18");

    private final String mReportableString;

    private PageType(final String reportableString) {
        mReportableString = reportableString;
    }

    @Override
    public String getReportableString() {
        return mReportableString;
    }
}
