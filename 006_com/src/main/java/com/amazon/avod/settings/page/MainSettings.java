/*
 * Builds the video settings screen and keeps its self-updating preferences in step with the
 * activity lifecycle. On creation it walks the whole preference tree and lets each
 * UpdatablePreference initialise itself. It then optionally adds a footer button driven by beta
 * test config, and picks a view state from the launching intent. The same recursive walk runs
 * again on resume and pause to forward those events. The nested Dispatcher copies its launching
 * intent's action, categories and data into an intent aimed at MainSettings, so that intent
 * decides the view state.
 */
package com.amazon.avod.settings.page;

import amazon.android.di.AsyncDependencyInjectingActivity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.client.activity.ContinuousPlaybackTestActivity;
import com.amazon.avod.settings.BetaTestConfig;
import com.amazon.avod.settings.preference.UpdatablePreference;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.CastUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

/**
 * Activity for managing the video settings.
 * The view state depends on how it was launched: the settings action or the settings category
 * select the platform view state, anything else the in-app view state.
 */
public class MainSettings extends BaseSettings {

    private final BetaTestConfig mBetaTestConfig = BetaTestConfig.getInstance();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Preferences must exist before the walk below, so the base setup runs first.
        super.onCreate(savedInstanceState, R.string.video_settings);

        /*
         * First make sure that all preferences that change form based on content
         * are set to the correct value even if they have not been visited or clicked by the user.
         */
        checkPreferencesOnCreate();

        addOptionsFromServerConfig();

        Intent intent = getIntent();
        final String action = intent.getAction();
        final Set<String> categories = intent.getCategories();
        // PLATFORM is chosen if either the action matches or the category set contains the
        // settings category; for example, null action and null categories give IN_APP, while the
        // matching action gives PLATFORM whatever the categories are.
        if (!"com.amazon.avod.intent.action.SETTINGS".equals(action) && (categories == null || !categories.contains("amazon.intent.category.SETTINGS"))) {
            setViewState(SettingsViewState.IN_APP);
        } else {
            setViewState(SettingsViewState.PLATFORM);
        }
    }

    private void checkPreferencesOnCreate() {
        // A fresh walk each time, so the list reflects whatever preferences the screen holds at
        // that moment.
        List<UpdatablePreference> updatablePreferenceList = getAllUpdatablePreferences();

        for (UpdatablePreference preference : updatablePreferenceList) {
            preference.onCreate(this);
        }
    }

    private List<UpdatablePreference> getAllUpdatablePreferences() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        return getUpdatablePreferencesFromGroup(preferenceScreen);
    }

    /** Returns all {@link UpdatablePreference}s nested arbitrarily deep below
     * the supplied {@link PreferenceGroup}. */
    private List<UpdatablePreference> getUpdatablePreferencesFromGroup(final PreferenceGroup preferenceGroup) {
        // Each call builds a new list, so callers may iterate it without affecting the screen.
        List<UpdatablePreference> targetList = Lists.newLinkedList();
        int preferenceCount = preferenceGroup.getPreferenceCount();

        for (int i = 0; i < preferenceCount; i++) {
            Preference preference = preferenceGroup.getPreference(i);

            // A group is searched recursively before the group itself is checked, so a group that
            // is also an UpdatablePreference comes after its children in the result.
            PreferenceGroup subPreferenceGroup = CastUtils.castTo(preference, PreferenceGroup.class);
            if (subPreferenceGroup != null) {
                targetList.addAll(getUpdatablePreferencesFromGroup(subPreferenceGroup));
            }

            // This is not an else branch: a single preference can contribute both its nested
            // children and itself.
            UpdatablePreference updatablePreference = CastUtils.castTo(preference, UpdatablePreference.class);
            if (updatablePreference != null) {
                targetList.add(updatablePreference);
            }
        }
        return targetList;
    }

    @Override
    protected void onResume() {
        super.onResume();

        List<UpdatablePreference> updatablePreferenceList = getAllUpdatablePreferences();
        for (UpdatablePreference preference : updatablePreferenceList) {
            preference.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        List<UpdatablePreference> updatablePreferenceList = getAllUpdatablePreferences();
        for (UpdatablePreference preference : updatablePreferenceList) {
            preference.onPause();
        }
    }

    private void addOptionsFromServerConfig() {

        List<View> additionalOptionViews = Lists.newArrayList();

        // Only this beta flag can add a view; with it off the list stays empty and nothing is
        // attached.
        if (mBetaTestConfig.isContinuousPlaybackTestEnabled()) {
            additionalOptionViews.add(getContinuousPlaybackOption());
        }

        // Skipping the empty case avoids adding an empty footer layout to the list.
        if (!additionalOptionViews.isEmpty()) {

            LinearLayout additionalOptionsLayout = new LinearLayout(this);
            additionalOptionsLayout.setOrientation(LinearLayout.VERTICAL);

            for (View view : additionalOptionViews) {
                additionalOptionsLayout.addView(view);
            }

            // The footer goes on the preference list's ListView, so the extra options scroll below
            // the last preference.
            ListView preferencesList = (ListView)findViewById(android.R.id.list);
            preferencesList.addFooterView(additionalOptionsLayout);
        }
    }

    private View getContinuousPlaybackOption() {
        Button continuousPlaybackButton = new Button(this);
        continuousPlaybackButton.setText("Go to Continuous Playback Testing");
        continuousPlaybackButton.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Starts the test activity with ACTION_VIEW and no extras.
                ActivityUtils.startActivity(MainSettings.this, ContinuousPlaybackTestActivity.class, Intent.ACTION_VIEW, null);
            }
        }));
        return continuousPlaybackButton;
    }

    /**
     * Launcher activity that relaunches {@link MainSettings} with the data of the
     * launching intent filled in, then finishes itself.
     */
    public static class Dispatcher extends AsyncDependencyInjectingActivity {

        @Override
        protected void onCreateAfterInject(final Bundle savedInstanceState) {
            super.onCreateAfterInject(savedInstanceState);
            Intent intent = new Intent(this, MainSettings.class);
            // With flags 0, fillIn copies only fields still unset here, such as action, categories
            // and data; the MainSettings component set above is kept.
            intent.fillIn(getIntent(), 0);
            // setFlags replaces the whole flag set, so the hop to MainSettings has no transition
            // animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // Finishing right away keeps the dispatcher out of the back stack.
            finish();
        }

    }
}
