package com.amazon.blasthtml5android;

/**
 * Events of the BLAST page that the activity hosting {@link BlastWebView} acts on. Both are called on
 * the UI thread.
 */
public interface BlastEventListener {

    /**
     * The page asked to leave the app.
     */
    void onAppExit();

    /**
     * The page finished loading.
     *
     * @param error true if the page itself could not be loaded
     */
    void onPageLoaded(boolean error);
}
