package com.amazon.avod.ads.api;

/**
 * The kinds of creative a VAST ad holds. The names are the VAST element kinds in lower case.
 */
public enum CreativeType {
    linear,
    nonlinear,
    companion
}
