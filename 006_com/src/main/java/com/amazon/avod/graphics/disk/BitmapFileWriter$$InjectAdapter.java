package com.amazon.avod.graphics.disk;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Contains constructor injection binding.
 */
public final class BitmapFileWriter$$InjectAdapter extends Binding<BitmapFileWriter> implements Provider<BitmapFileWriter> {
    /**
     * Creates a {@code Binding<Foo>} to {@code @Inject Foo()}.
     */
    public BitmapFileWriter$$InjectAdapter() {
        // The true flag marks the binding as a singleton, matching @Singleton on BitmapFileWriter.
        super("com.amazon.avod.graphics.disk.BitmapFileWriter", "members/com.amazon.avod.graphics.disk.BitmapFileWriter", true, BitmapFileWriter.class);
    }

    /**
     * Get an instance of this class.
     */
    @Override
    public BitmapFileWriter get() {
        // Uses the no-argument constructor, so injected writers always get the default config.
        final BitmapFileWriter result = new BitmapFileWriter();
        return result;
    }
}
