package com.amazon.avod.ads.parser.vast;

/**
 * A static, iframe or HTML resource of a companion, non-linear ad or icon.
 */
public interface VastResource {
}
