package com.amazon.sics;

import android.content.Context;

import com.amazon.sau.logging.LogLevel;

import java.io.File;

/**
 * The configuration of one cache, made with {@link SicsConfigs.Builder}.
 */
public interface ISicsConfig {
    Context getContext();

    /**
     * @return the cache's name, used in logs, thread names and inspector dumps.
     */
    String getName();

    /**
     * @return how many images may be available (decoded in memory) at once.
     */
    int getACacheSize();

    /**
     * @return how many images may be cold start ready; 0 turns cold start ready images off.
     */
    int getCsrCacheSize();

    /**
     * @return the memory-mapped file that holds cold start ready images.
     */
    File getCsrCacheFile();

    /**
     * @return how many images the download cache is meant to hold.
     */
    int getDlCacheSize();

    /**
     * @return the folder downloaded images are kept in.
     */
    File getDlCacheDir();

    int getImageMaxWidth();

    int getImageMaxHeight();

    LogLevel getLogLevel();

    SicsMode getMode();

    /**
     * @return the threading model the user gave, or null for the cache's own.
     */
    ISicsThreadingModel getThreadingModel();

    /**
     * @return the factory for custom identifiers, or null when only the cache's own are used.
     */
    IFileIdentifier.Factory getFileIdentifierFactory();

    SicsTransactionErrorResolution getTransactionErrorResolution();

    /**
     * Writes the configuration to the log.
     */
    void display();
}
