/*
 * Dagger binding that builds AndroidPlatform through its no-argument constructor, with no
 * dependencies to link.
 */
package com.amazon.avod.media.framework.platform;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Factory for creating AndroidPlatform instances.
 */
public final class AndroidPlatform$$InjectAdapter extends Binding<AndroidPlatform> implements Provider<AndroidPlatform> {

    public AndroidPlatform$$InjectAdapter() {
        // The false flag marks it as not a singleton, so each get call builds a new instance.
        super("com.amazon.avod.media.framework.platform.AndroidPlatform", "members/com.amazon.avod.media.framework.platform.AndroidPlatform", false, AndroidPlatform.class);
    }

    @Override
    public AndroidPlatform get() {
        AndroidPlatform result = new AndroidPlatform();
        return result;
    }
}
