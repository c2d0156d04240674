package com.amazon.avod.client.dialog;

import android.app.Activity;

import com.amazon.avod.config.UserConfig;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Factory for creating {@link DismissibleDialogBuilder}.
 * Expected usage includes:
 * <ol>
 * <li>Obtain a singleton reference to this factory through {@link DismissibleDialogBuilderFactory#getInstance()}.</li>
 * <li>Call {@link DismissibleDialogBuilderFactory#initialize(DialogResourceProvider)} to initialize the factory. Do
 * this explicitly at application startup to ensure the factory can be used later on.</li>
 * <li>Create new builders through {@link DismissibleDialogBuilderFactory#newBuilder(Activity, UserConfig)}.</li>
 * </ol>
 */
public class DismissibleDialogBuilderFactory {
    
    /**
     * Created eagerly when the class loads and bound to the ClickstreamDialogBuilderFactory
     * singleton. It stays unusable until initialize() is called.
     */
    private static final DismissibleDialogBuilderFactory INSTANCE = new DismissibleDialogBuilderFactory();
    
    private final DialogBuilderFactory mDialogBuilderFactory;
    /**
     * Null until initialize() succeeds. The builder methods read it only after the mIsInitialized
     * check.
     */
    private DialogResourceProvider mDialogResourceProvider;
    /**
     * Guards both builder methods. Once set, it stays true for the life of the process.
     */
    private boolean mIsInitialized;
    
    /**
     * Private -- clients can only access through {@link #getInstance()}.
     */
    private DismissibleDialogBuilderFactory() {
        this(ClickstreamDialogBuilderFactory.getInstance());
    }
    
    /**
     * @param dialogBuilderFactory the underlying {@link DialogBuilderFactory} on which this class depends.
     */
    @VisibleForTesting
    DismissibleDialogBuilderFactory(final DialogBuilderFactory dialogBuilderFactory) {
        mDialogBuilderFactory = dialogBuilderFactory;
    }
    
    /**
     * Gets the singleton instance.
     * 
     * @return the singleton instance.
     */
    @Nonnull
    public static DismissibleDialogBuilderFactory getInstance() {
        return INSTANCE;
    }
    
    /**
     * Initializes this class. Clients must do this explicitly before creating any builders.
     * 
     * @param dialogResourceProvider A non-null instance of a {@link DialogResourceProvider}.
     */
    public void initialize(@Nonnull final DialogResourceProvider dialogResourceProvider) {
        // checkNotNull throws before the flag is set, so a null argument leaves the factory in its
        // prior state. A later call replaces the provider used by subsequently created builders.
        mDialogResourceProvider = Preconditions.checkNotNull(dialogResourceProvider);
        
        mIsInitialized = true;
    }
    
    /**
     * Create a new builder for a dialog which may be dismissed forever -- such that after it is dismissed once, it will
     * not be shown again.
     * 
     * @param activity the activity in which the dialog will be shown.
     * @param userConfig the {@link UserConfig} to control dismissal.
     * @param <T> the Enum type of the values saved to dismiss forever.
     * @return a builder for a dismissible dialog.
     * @throws IllegalStateException if {@link #initialize(DialogResourceProvider)} has not yet been called.
     */
    public <T extends Enum<T>> DismissibleDialogBuilder<T> newBuilder(final Activity activity, final UserConfig userConfig) {
        // Throws IllegalStateException rather than handing a null resource provider to the
        // builder.
        Preconditions.checkState(mIsInitialized, "Must call initialize before using DismissibleDialogBuilderFactory");
        
        return new DismissibleDialogBuilder<T>(activity, userConfig, mDialogBuilderFactory.newBuilder(activity), mDialogResourceProvider);
    }
    
    /**
     * Create a new builder for a dialog which may be suppressed/dismissed forever through "Do not show again", using
     * just a {@link UserConfig.DisableSimpleDialogPref} and a corresponding {@link UserConfig.Key}.
     * 
     * @param activity the activity in which the dialog will be shown.
     * @param userConfig the {@link UserConfig} to control dismissal.
     * @param preferenceKey the {@link UserConfig.Key} for the {@link UserConfig.DisableSimpleDialogPref}.
     * @return a builder for a dismissible dialog.
     * @throws IllegalStateException if {@link #initialize(DialogResourceProvider)} has not yet been called.
     */
    public DismissibleDialogBuilder<UserConfig.DisableSimpleDialogPref>
            newSimpleBuilder(final Activity activity, final UserConfig userConfig, final UserConfig.Key preferenceKey) {
        // Fails before any builder is created or any provider getter runs.
        Preconditions.checkState(mIsInitialized, "Must call initialize before using DismissibleDialogBuilderFactory");
        
        final DismissibleDialogBuilder<UserConfig.DisableSimpleDialogPref> builder = newBuilder(activity, userConfig);
        // Accepting stores NEVER_SHOW under preferenceKey. All three texts come from the provider
        // given to initialize().
        builder.setDismissForeverPrefsParams(UserConfig.DisableSimpleDialogPref.class, preferenceKey)
                .setDismissForeverText(mDialogResourceProvider.getDismissForeverTextResId())
                .setAcceptButtonDismissForeverSaveValue(UserConfig.DisableSimpleDialogPref.NEVER_SHOW)
                .setAcceptButtonText(mDialogResourceProvider.getAcceptButtonTextResId())
                .setCancelButtonText(mDialogResourceProvider.getCancelButtonTextResId());
                
        return builder;
    }
}
