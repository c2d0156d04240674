package com.amazon.sics;

/**
 * Picks the state graph a configuration needs.
 */
final class SicsGraphFactory {
    private SicsGraphFactory() {
    }

    /**
     * @return the cold start ready graph when the configuration has room for cold start ready
     *         images, the basic graph otherwise.
     */
    static SicsGraph from(final SicsInternalConfig config) {
        final SicsTransitionResolver resolver = new SicsTransitionResolver();
        return config.getCsrCacheSize() > 0
                ? new SicsInternalCsrGraph(resolver, config)
                : new SicsInternalGraph(resolver, config);
    }
}
