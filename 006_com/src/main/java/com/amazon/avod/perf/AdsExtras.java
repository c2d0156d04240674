package com.amazon.avod.perf;

/**
 * Extras that tell which kind of ad break a marker of {@link AdsMarkers} belongs to.
 */
public final class AdsExtras {
    public static final Extra PRE_ROLL = new Extra("PreRoll");
    public static final Extra MID_ROLL = new Extra("MidRoll");
    public static final Extra POST_ROLL = new Extra("PostRoll");

    private AdsExtras() {
    }
}
