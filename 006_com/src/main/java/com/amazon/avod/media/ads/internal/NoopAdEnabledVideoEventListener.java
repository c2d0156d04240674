package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdEnabledVideoEventListener;
import com.amazon.avod.media.ads.AdError;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Implementation of AdEnabledVideoEventListener that does nothing. Useful whenever there aren't any listeners to
 * call, as an object to reference instead of a cascade of null-checks.
 */
@Immutable
public class NoopAdEnabledVideoEventListener implements AdEnabledVideoEventListener {
    /**
     * One instance can be shared because the class holds no state. The shared context falls back
     * to it, so raising events never needs a null check.
     */
    public static final NoopAdEnabledVideoEventListener INSTANCE = new NoopAdEnabledVideoEventListener();

    /**
     * Every callback is empty, so raising any event on this listener has no effect.
     */
    @Override
    public void onBeginAdBreak(final AdBreak adStop) {
    }

    @Override
    public void onEndAdBreak(final AdBreak adStop) {
    }

    @Override
    public void onAdBreakError(@Nonnull final AdBreak adBreak, @Nonnull final AdError error) {
    }

    @Override
    public void onBeginAdClip(AdClip adClip) {
    }

    @Override
    public void onEndAdClip(AdClip adClip) {
    }

    @Override
    public void onAdClipError(@Nonnull final AdClip adClip, @Nonnull final AdError error) {
    }
}
