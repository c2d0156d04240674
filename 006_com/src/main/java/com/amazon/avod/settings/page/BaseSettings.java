/*
 * Base activity for the settings pages: it wraps the preference list in the app's navigation
 * layout (header, left pane and right panel), injects dependencies, and passes each lifecycle
 * callback on to the features registered with a FeatureManager. Subclasses must call
 * onCreate(Bundle, int), which injects the fields, runs the platform onCreate, sets the title,
 * registers the features, adds preferences for the page class and then sends OnCreate to the
 * features. The NavigationController is created lazily on first request and then kept. A static
 * view state, shared by every settings page, decides whether the left panel shows and which header
 * button style is used.
 */
package com.amazon.avod.settings.page;

import amazon.android.di.DependencyInjectorFactory;
import amazon.android.di.SimpleInjection;
import amazon.android.di.events.Feature;
import amazon.android.di.events.OnActivityResult;
import amazon.android.di.events.OnBackPressed;
import amazon.android.di.events.OnConfigurationChanged;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnNewIntent;
import amazon.android.di.events.OnPause;
import amazon.android.di.events.OnPostCreate;
import amazon.android.di.events.OnRestart;
import amazon.android.di.events.OnResume;
import amazon.android.di.events.OnStart;
import amazon.android.di.events.OnStop;
import amazon.android.di.internal.FeatureManager;
import amazon.widget.HeaderActionBar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.UnmodifiablePageInfo;
import com.amazon.avod.client.activity.feature.AppEntryPointTrackerFeature;
import com.amazon.avod.client.activity.feature.DefaultAccountChangeWatcher;
import com.amazon.avod.client.clicklistener.LinkActionResolver;
import com.amazon.avod.client.controller.HeaderController;
import com.amazon.avod.client.controller.NavigationController;
import com.amazon.avod.client.navigation.NavigationPaneFactory;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.device.ISoftkeysBuilder;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.rightpanel.RightPanelControllerFactory;
import com.amazon.avod.secondscreen.client.controller.SecondScreenNavPaneConfigurator;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.settings.SettingsCreator;
import com.amazon.avod.upnavigation.UpNavigatesToHomeScreen;
import com.amazon.avod.upnavigation.UpNavigationBehavior;
import com.amazon.avod.upnavigation.UpNavigator;
import com.amazon.avod.util.ApplicationVisibilityTracker;
import com.amazon.avod.util.CategoryConfigResultManager;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DownloadAwareItemFactory;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.inject.Inject;

public class BaseSettings extends PreferenceActivity implements PageInfoSource {

    /**
     * Shared by every instance; each settings page reports itself as PageType.SETTINGS unless a
     * subclass overrides getPageInfo.
     */
    private static final PageInfo PAGE_INFO = new UnmodifiablePageInfo(PageType.SETTINGS);

    private final ApplicationVisibilityTracker mAppVisibilityTracker = ApplicationVisibilityTracker.getInstance();

    /**
     * Null until getOrCreateNavigationController first runs; the lifecycle methods further down
     * use it without a null check.
     */
    private NavigationController mNavigationController;

    @Inject UserConfig mUserConfig;
    @Inject LinkActionResolver mLinkActionResolver;
    @Inject ClientDownloadManager mClientDownloadManager;
    @Inject HeaderController.Factory mHeaderControllerFactory;
    @Inject NavigationPaneFactory mNavigationPaneFactory;
    /**
     * Set when the object is constructed, so it already exists when configureUpNavigation hands it
     * to the UpNavigator.
     */
    @Feature
    protected final AppEntryPointTrackerFeature mEntryPointTracker
            = new AppEntryPointTrackerFeature();

    @Inject
    RightPanelControllerFactory mRightPanelControllerFactory;

    /**
     * Immutable map from page class to preference XML, handed to SettingsCreator; only
     * MainSettings, MobileSettings and SurroundSoundSettings have an entry here.
     */
    private static final Map<Class<? extends PreferenceActivity>, Integer> AMAZON_PREFERENCES =
            ImmutableMap.<Class<? extends PreferenceActivity>, Integer>builder().
            put(MainSettings.class, R.xml.main_settings).
            put(MobileSettings.class, R.xml.mobile_settings).
            put(SurroundSoundSettings.class, R.xml.surround_sound_settings).
            build();

    /**
     * Indicates where the Settings were launched from. The view state decides whether the left panel is shown
     * and which header button style is used. It is kept in a static field so that it applies to every
     * settings page.
     */
    public static enum SettingsViewState {
        IN_APP,
        PLATFORM,
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
        justification = "See jdoc above; we don't currently know of a better way to do this.",
        value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    private static SettingsViewState sSettingsViewState = SettingsViewState.IN_APP;

    /**
     * Set by the injector and also marked as a feature, so it takes part in the lifecycle events
     * sent through mFeatureManager.
     */
    @Feature @Inject protected DefaultAccountChangeWatcher mAccountChangeWatcher;

    @Feature private final ISoftkeysBuilder mSoftkeysBuilder = SimpleInjection.getInstance(ISoftkeysBuilder.class);

    private final FeatureManager mFeatureManager = new FeatureManager();

    private final SettingsCreator mSettingsCreator = new SettingsCreator(AMAZON_PREFERENCES);

    protected void onCreate(final Bundle savedInstanceState, final int titleResId) {

        // Android requires window features to be requested before any content is added, so this
        // must come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Injection runs before super.onCreate so that the resolver and factories used to build
        // the navigation controller are already set when content is laid out.
        DependencyInjectorFactory.getDependencyInjector(this).injectMembers(this);

        super.onCreate(savedInstanceState);
        // Uses mNavigationController directly, so the controller must already exist by this point;
        // here it runs after super.onCreate has set the content view.
        setTitleAndDescription(titleResId);

        // Registration comes before addPreferences and before the OnCreate event, so every feature
        // receives OnCreate.
        mFeatureManager.register(this);
        // Add the preferences for the kind of settings we're viewing
        mSettingsCreator.addPreferences(this);

        // The header controller is then given the list view as its scrollable body;
        // getOrCreateNavigationController returns the controller that already exists at this
        // point.
        mFeatureManager.invoke(new OnCreate(this, savedInstanceState));

        // Let the header controller know which view is the scrollable body
        getOrCreateNavigationController().getHeaderController().onScrollableBodyChanged(getListView());
    }

    @Override
    public void setContentView(final int layoutResId) {
        // The layoutResId argument is not used: settings_base_layout is inflated whatever layout
        // is requested.
        final View contentView = ProfiledLayoutInflater.from(BaseSettings.this).inflate(
                R.layout.settings_base_layout,
                null);
        // The inflated content becomes the main content of the navigation controller, and the
        // controller's whole view is what the activity displays.
        final View outerView = this.addOuterViews(contentView);
        super.setContentView(outerView);

        // The list only allows over-scroll when its content is long enough to scroll.
        getListView().setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        // Ensure that the view state is in the proper state
        applyViewState(sSettingsViewState);
    }

    /**
     * @param innerView the child view to which the navigation pane should be wrapped
     * @return the outer view which the {@link #setContentView(int)} method of the superclass actually receives.
     */
    protected View addOuterViews(final View innerView) {
        // Set up header and left pane.
        final NavigationController navigationController = this.getOrCreateNavigationController();
        // Places the page's own content inside the navigation layout before the combined view is
        // returned.
        navigationController.setMainContent(innerView);

        return navigationController.getView();
    }

    protected NavigationController getOrCreateNavigationController() {
        // The first caller (setContentView, addOuterViews, applyViewState or onCreate) builds the
        // controller, and later calls reuse it.
        if (mNavigationController == null) {
            // Set up header and navigation panes
            final SecondScreenNavPaneConfigurator secondScreenConfigurator =
                new SecondScreenNavPaneConfigurator(
                    new GetAsinDetailsServiceClient(DownloadAwareItemFactory.getInstance()), this);
            // Takes the injected mLinkActionResolver, mClientDownloadManager,
            // mNavigationPaneFactory and mRightPanelControllerFactory, so injection must already
            // have happened.
            mNavigationController = NavigationController.createControllerAndViews(
                    this,
                    mLinkActionResolver,
                    CategoryConfigResultManager.getInstance(),
                    mClientDownloadManager,
                    secondScreenConfigurator,
                    mHeaderControllerFactory.createControllerAndViews(this),
                    mNavigationPaneFactory,
                    mRightPanelControllerFactory);
            // Settings pages never offer search in the header.
            mNavigationController.getHeaderController().setSearchEnabled(false);

            // configureUpNavigation reads mNavigationController, so it must run after the
            // assignment above.
            this.configureUpNavigation();
        }
        return mNavigationController;
    }

    /**
     * Configure {@code mNavigationController} to show an Up button. This must be called after {@code
     * mEntryPointTracker} is initialized.
     */
    private void configureUpNavigation() {
        final UpNavigationBehavior logicalRootUpNavigationBehavior =
                new UpNavigatesToHomeScreen(this);
        // Combines the entry-point tracker with a fallback that goes to the home screen.
        final UpNavigator upNavigator =
                new UpNavigator(this, mEntryPointTracker, logicalRootUpNavigationBehavior);
        mNavigationController.getHeaderController().setUpNavigator(upNavigator);
    }

    private void setTitleAndDescription(final int stringId) {
        final String title = this.getString(stringId);
        // Set title in the action bar
        mNavigationController.getHeaderController().setTitle(title);
        // Set description of activity for accessibility
        AccessibilityUtils.setDescription(this, stringId);

        // Reads getTitle at the moment of the call, which may differ from the header title set
        // just above.
        announceTitle();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // Ignore window state events; the title is announced separately
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // Returning true marks the event as handled and skips the activity's default filling
            // of window state events.
            return true;
        }
        // Otherwise pass to Activity
        return super.dispatchPopulateAccessibilityEvent(event);
    }

    private final void announceTitle() {
        final AccessibilityManager accessibilityManager =
                (AccessibilityManager) this.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The announcement event is built and sent only when accessibility is enabled on the
        // device.
        if (accessibilityManager.isEnabled()) {
            final AccessibilityEvent event =
                    AccessibilityUtils.obtainAccessibilityEvent(this, AccessibilityUtils.TYPE_ANNOUNCEMENT, this.getTitle());
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Sets the entry point the Settings were launched from and applies the matching view state.
     *
     * @param settingsViewState Entry point used to launch Settings.
     */
    protected void setViewState(final SettingsViewState settingsViewState) {
        // Writing the static field affects this page now and every settings page created
        // afterwards.
        sSettingsViewState = settingsViewState;
        applyViewState(sSettingsViewState);
    }

    private void applyViewState(final SettingsViewState settingsViewState) {

        // May create the controller if it does not exist yet.
        final NavigationController navigationController = this.getOrCreateNavigationController();

        switch (settingsViewState) {
            case PLATFORM:
                // If launching from the mobile app settings, remove the left panel.
                navigationController.setLeftPanelEnabled(false);
                // Use the "Up" arrow for the close Settings button for mobile app settings.
                navigationController.setHeaderButtonStyle(HeaderActionBar.NavigationSetting.UP);
                break;

            case IN_APP:
                // If launching within the app, keep the left panel enabled.
                navigationController.setLeftPanelEnabled(true);
                navigationController.setHeaderButtonStyle(HeaderActionBar.NavigationSetting.LEFT);
                break;
            default:
                DLog.warn("Attempted to apply unexpected settings view state");
                break;
        }

    }

    public UserConfig getUserConfig() {
        return mUserConfig;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu XML resource comes from the soft-keys builder.
        final int softKeysId = this.mSoftkeysBuilder.getActivityOptionsMenuXML(this);
        final MenuInflater mi = this.getMenuInflater();
        mi.inflate(softKeysId, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is about to show, removing the Settings entry that the inflated
        // menu may contain.
        menu.removeItem(R.id.MenuSettings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return mSoftkeysBuilder.onMenuItemSelected(item, this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mFeatureManager.invoke(new OnConfigurationChanged(this, newConfig));
        // The controller is told after the features.
        this.mNavigationController.onConfigurationChanged();
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mFeatureManager.invoke(new OnPostCreate(this, savedInstanceState));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFeatureManager.invoke(new OnActivityResult(this, requestCode, resultCode, data));
    }

    @Override
    public void onRestart() {
        super.onRestart();
        mFeatureManager.invoke(new OnRestart(this));

        // Announces the title again when the activity comes back from being stopped.
        announceTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFeatureManager.invoke(new OnResume(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On start the controller starts first, then the visibility tracker, then the features;
        // onStop undoes these in reverse order before super.onStop.
        mNavigationController.start();
        mAppVisibilityTracker.onActivityStart();
        mFeatureManager.invoke(new OnStart(this));
    }

    @Override
    protected void onPause() {
        // Features hear OnPause before the platform pause runs.
        mFeatureManager.invoke(new OnPause(this));
        super.onPause();
    }

    @Override
    protected void onStop() {
        mNavigationController.stop();
        mFeatureManager.invoke(new OnStop(this));
        mAppVisibilityTracker.onActivityStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The controller is finished before the features receive OnDestroy.
        mNavigationController.finish();
        mFeatureManager.invoke(new OnDestroy(this));
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        mFeatureManager.invoke(new OnBackPressed(this));
        // super.onBackPressed finishes the activity by default; the entry-point check runs
        // afterwards.
        super.onBackPressed();

        if (mEntryPointTracker.shouldMoveTaskToBack()) {
            DLog.log("This activity was externally launched. Exiting the app here.");
            // Passing true moves the whole task to the back even when this activity is not the
            // root of the task.
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mFeatureManager.invoke(new OnNewIntent(this, intent));
    }

    @Override
    public PageInfo getPageInfo() {
        return PAGE_INFO;
    }
}
