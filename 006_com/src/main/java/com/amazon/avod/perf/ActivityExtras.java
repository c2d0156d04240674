package com.amazon.avod.perf;

/**
 * One {@link Extra} per activity, attached to the {@link ActivityMarkers} that the activity
 * triggers so that activity metrics can tell the activities apart.
 */
public final class ActivityExtras {
    public static final Extra HOMESCREEN = new Extra("HomeScreen");
    public static final Extra BROWSE = new Extra("Browse");
    public static final Extra DETAIL = new Extra("Detail");
    public static final Extra SEARCH = new Extra("Search");
    public static final Extra LIBRARY = new Extra("Library");
    public static final Extra WATCHLIST = new Extra("Watchlist");
    public static final Extra PLAYBACK = new Extra("Playback");
    public static final Extra PRIME_SIGN_UP = new Extra("PrimeSignUp");
    public static final Extra CMS_DISPATCH = new Extra("CMSDispatch");

    private ActivityExtras() {
    }
}
