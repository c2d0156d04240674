package com.amazon.avod.app;

/**
 * Told once the application is injected and initialized. Implementations are bound into the
 * {@code Set<OnAppInitialization>} that the application walks through.
 */
public interface OnAppInitialization {
    /**
     * Called once on the application's initialization thread.
     */
    void onAppInitialization();
}
