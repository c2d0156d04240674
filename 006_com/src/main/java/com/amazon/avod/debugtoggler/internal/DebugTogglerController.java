package com.amazon.avod.debugtoggler.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.Map;

/**
 * This class is controller for DebugToggler feature.
 * Its interactions with DebugTogglerPrefsController for modifying/getting preferences.
 *
 */
public class DebugTogglerController {
    private final Activity mActivity;
    private DebugTogglerPrefsController mDTPrefsController;
    private Switch mDLogTracingSwitch;
    private CheckBox mDLogDevEnableCb;
    private CheckBox mDLogTimeStampEnableCb;
    private CheckBox mDLogStripSensitiveDataEnableCb;
    private Button mDLogResetButton;

    private View mMainView = null;
    private ScrollView mMainScrollView;
    private LinearLayout mMainLayout;

    private final CompoundButton.OnCheckedChangeListener mDLogSwitchListener;
    private final CompoundButton.OnCheckedChangeListener mDLogDevCBListener;
    private final CompoundButton.OnCheckedChangeListener mDLogTimeStampCBListener;
    private final CompoundButton.OnCheckedChangeListener mDLogStripCBListener;
    private final OnClickListener mDLogResetButtonListener;

    private final CompoundButton.OnCheckedChangeListener mNetworkOverlaySwitchListener;
    private final CompoundButton.OnCheckedChangeListener mFpsOverlaySwitchListener;
    private final CompoundButton.OnCheckedChangeListener mImagePriorityOverlaySwitchListener;
    private final CompoundButton.OnCheckedChangeListener mProfilerOverlaySwitchListener;
    private final CompoundButton.OnCheckedChangeListener mTopCommandOverlaySwitchListener;

    private final OnClickListener mForceCloseButtonListener;
    private final OnClickListener mClearDataButtonListener;

    /**
     * Constructor which initializes all the preference items(Checkbox and Buttons).
     * And add Event listeners to each preference items, which are responsible for storing preferences
     * when user modifies data.
     * @param activity Activity which shows preferences
     */
    public DebugTogglerController(final Activity activity) {
        // These listeners read view fields that exist only after createMainLayout. They cannot
        // fire earlier, because each is attached after its view's initial state is set.
        mDLogSwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDTPrefsController.setDLogTogglePref(isChecked);
                DLog.setTracingEnable(isChecked);
                // The sub-options are greyed out while tracing is off. Their stored values are
                // kept.
                mDLogDevEnableCb.setEnabled(isChecked);
                mDLogTimeStampEnableCb.setEnabled(isChecked);
                mDLogStripSensitiveDataEnableCb.setEnabled(isChecked);
            }
        };

        mDLogDevCBListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDTPrefsController.setDLogDevPref(isChecked);
                DLog.setDevEnable(isChecked);
            }
        };

        mDLogTimeStampCBListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDTPrefsController.setDLogTimestampPref(isChecked);
                DLog.setTimestampEnable(isChecked);
            }
        };

        mDLogStripCBListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDTPrefsController.setDLogStrippingPref(isChecked);
                DLog.setStripSensitiveData(isChecked);
            }
        };

        mDLogResetButtonListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reset works through setChecked, so each listener stores the pref and updates
                // DLog. A control already in its target state fires nothing. Tracing is set first
                // so the checkboxes are enabled again.
                mDLogTracingSwitch.setChecked(true);
                mDLogDevEnableCb.setChecked(false);
                mDLogTimeStampEnableCb.setChecked(false);
                mDLogStripSensitiveDataEnableCb.setChecked(true);
            }
        };

        mNetworkOverlaySwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Overlay prefs are only stored here. As the caution text says, they apply after a
                // force close.
                mDTPrefsController.setNetworkOverlayPref(isChecked);
            }
        };

        mFpsOverlaySwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDTPrefsController.setFpsCommandOverlayPref(isChecked);
            }
        };

        mImagePriorityOverlaySwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDTPrefsController.setImagePriorityCommandOverlayPref(isChecked);
            }
        };

        mProfilerOverlaySwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDTPrefsController.setProfilerOverlayPref(isChecked);
            }
        };

        mTopCommandOverlaySwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDTPrefsController.setTopCommandOverlayPref(isChecked);
            }
        };

        mForceCloseButtonListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // show confirmation dialog
                (new AlertDialog.Builder(mActivity))
                .setTitle("Force Close Application?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the process at once; no lifecycle callbacks run.
                        forceCloseApplication();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
            }
        };

        mClearDataButtonListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // show confirmation dialog
                (new AlertDialog.Builder(mActivity))
                .setTitle("Clear Data and Force Close Application?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearApplicationDataAndForceClose();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
            }
        };

        //set activity reference
        mActivity = activity;

        //get instance of prefs controller for retrieving preference values.
        mDTPrefsController = DebugTogglerPrefsController.getInstance();

        // check whether we have valid instance of prefs controller
        Preconditions.checkArgument( mDTPrefsController.isInitialized(),
                "DTPrefsController should be initialized!!!");
    }

    /**
     * This method will return an instance of the main layout, built in code, to be used
     * for rendering this view.
     * @return Main layout instance(of type android View) which should be used as view for
     *         DebugToggler.
     */
    public View getMainView() {
        if(mMainView == null) {
            // Built on first call only. Every later call returns the same view tree, with the same
            // listeners and fields.
            mMainView = createMainLayout();
        }
        return mMainView;
    }

    /**
     * This function will forcefully stop the actual application(which owns this class)
     */
    private void forceCloseApplication() {
        // Kills this app's own process.
        Process.killProcess(Process.myPid()); 
    }

    /**
     * This function will remove the data of the application(excluding lib dir; preferences are
     * restored afterwards) and forcefully stops the actual application(which owns this class)
     */
    private void clearApplicationDataAndForceClose() {
        // Store all the preference before deleting app data. So that
        // we can restore pref after cleaning up application data.
        Map<String, ?> currentPrefs = mDTPrefsController.getAllPrefs();
        // clear data
        java.io.File  cache = mActivity.getCacheDir();
        // The parent of the cache directory is the app's data directory.
        java.io.File  appDir = new java.io.File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                // Exact name match; only the top-level "lib" entry is kept.
                if (!s.equals("lib")) {
                    deleteDir(new java.io.File(appDir, s));
                }
            }
        }
        // restore all the pref data
        mDTPrefsController.storeAllPrefs(currentPrefs);

        // close the application
        forceCloseApplication();
    }

    /**
     * This method will delete a specified directory/file
     */
    private static void deleteDir(final java.io.File dir) {
        if (dir != null) {
            // Children are deleted first, since File.delete fails on a non-empty directory.
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (String s : children) {
                    deleteDir(new java.io.File(dir, s));
                }
            }
            // A failed delete is only logged, and the remaining entries are still processed.
            boolean status = dir.delete();
            DLog.devf("Delete file %s status - %b", dir.getAbsolutePath(), status);
        }
    }

    /**
     * This function will create activity layout for DTActivity, which will show all the check/uncheck
     * boxes and buttons.
     * @return instance of created View.
     */
    private ScrollView createMainLayout() {
        // create switch view and set initial state from preference values
        mDLogTracingSwitch = createSwitch("DLog Tracing", mDTPrefsController.isDLogTogglePrefEnabled(),
                true, mDLogSwitchListener);

        // check boxes to enable/disable dev logging
        mDLogDevEnableCb = createCheckBox("Enable dev messages", mDTPrefsController.isDLogDevPrefEnabled(),
                mDLogTracingSwitch.isChecked(), mDLogDevCBListener);

        //Set CheckBox to enable/disable timestamp for DLOG messages
        mDLogTimeStampEnableCb = createCheckBox("Enable timestamps", mDTPrefsController.isDLogTimestampPrefEnabled(),
                mDLogTracingSwitch.isChecked(), mDLogTimeStampCBListener);

        // check boxes to enable/disable stripping sensitive data.
        mDLogStripSensitiveDataEnableCb = createCheckBox("Strip sensitive data", mDTPrefsController.isDLogStrippingPrefEnabled(),
                mDLogTracingSwitch.isChecked(), mDLogStripCBListener);

        //Set Reset button to reset DTOptions to default
        mDLogResetButton = createButton("Reset DLog options", true, mDLogResetButtonListener);

        //Network Overlay toggle switch
        final Switch networkOverlaySwitch = createSwitch("Network Overlay", mDTPrefsController.isNetworkCommandOverlayPrefEnabled(),
                true, mNetworkOverlaySwitchListener);

        //FPS OverLay toggle switch
        final Switch fpsOverlaySwitch = createSwitch("FPS overlay", mDTPrefsController.isFpsCommandOverlayPrefEnabled(),
                true, mFpsOverlaySwitchListener);

        //Image priority toggle switch
        final Switch imagePriorityOverlaySwitch = createSwitch("Image Priority Overlay", mDTPrefsController.isImagePriorityCommandOverlayPrefEnabled(),
                true, mImagePriorityOverlaySwitchListener);

        //Profiler Overlay
        final Switch profilerOverlay = createSwitch("Profiler Overlay", mDTPrefsController.isProfilerOverlayPrefEnabled(),
                true, mProfilerOverlaySwitchListener);

        //Top Command Overlay
        final Switch topCommandOverlay = createSwitch("Top Command Overlay", mDTPrefsController.isTopCommandOverlayPrefEnabled(),
                true, mTopCommandOverlaySwitchListener);

        // Text view for changes caution note.
        final TextView cautionNoticeTv = new TextView(mActivity);
        cautionNoticeTv.setText("Overlay changes would need force close");
        // -65536 is 0xFFFF0000, which is opaque red in ARGB.
        cautionNoticeTv.setTextColor(-65536); // red

        //button to close the app forcefully
        final Button forceCloseAppButton = createButton("Force Close", true, mForceCloseButtonListener);

        //button to clear the data and close the app forcefully
        final Button clearDataAndForceCloseAppButton = createButton("Clear Data", true, mClearDataButtonListener);

        //final layout creation
        mMainScrollView = new ScrollView(mActivity);
        // ScrollView holds a single child, so all controls go into this vertical layout.
        mMainLayout =  new LinearLayout(mActivity);

        // set layout orientation as vertical as all views will be shown of form of array
        mMainLayout.setOrientation(LinearLayout.VERTICAL);

        //add all views(Checkbox and Buttons)
        mMainLayout.addView(mDLogTracingSwitch);
        // The order of addView calls is the on-screen order, top to bottom.
        mMainLayout.addView(mDLogDevEnableCb);
        mMainLayout.addView(mDLogTimeStampEnableCb);
        mMainLayout.addView(mDLogStripSensitiveDataEnableCb);
        mMainLayout.addView(mDLogResetButton);
        mMainLayout.addView(networkOverlaySwitch);
        mMainLayout.addView(fpsOverlaySwitch);
        mMainLayout.addView(imagePriorityOverlaySwitch);
        mMainLayout.addView(profilerOverlay);
        mMainLayout.addView(topCommandOverlay);
        mMainLayout.addView(cautionNoticeTv);
        mMainLayout.addView(forceCloseAppButton);
        mMainLayout.addView(clearDataAndForceCloseAppButton);

        //add the main layout inside scroll view
        mMainScrollView.addView(mMainLayout);
        return mMainScrollView;
    }

    /**
     * This method will create a switch for UI elements.
     * @param text string message to be shown along with switch.
     * @param defaultValue init value for switch
     * @param enabled initial value of enabled in state of switch
     * @param listener OnCheckedChangeListener for this switch
     * @return Switch instance
     */
    private Switch createSwitch(final String text, boolean defaultValue, boolean enabled,
            final CompoundButton.OnCheckedChangeListener listener) {
        Switch tempSwitch = new Switch(mActivity);
        // The state is set before the listener is attached, so building the view does not write
        // prefs or change DLog.
        tempSwitch.setChecked(defaultValue);
        tempSwitch.setEnabled(enabled);
        tempSwitch.setText(text);

        // the height of the components should be 60 dp and size in px may be different
        // depending upon device screen density.
        int pxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mActivity.getResources().getDisplayMetrics());
        tempSwitch.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                pxHeight));
        tempSwitch.setOnCheckedChangeListener(listener);
        return tempSwitch;
    }

    /**
     * This method will create a checkbox for UI elements.
     * @param text string message to be shown along with checkbox.
     * @param defaultValue init value for checkbox
     * @param enabled initial value of enabled in state of checkbox
     * @param listener OnCheckedChangeListener for this CB
     * @return CheckBox instance
     */
    private CheckBox createCheckBox(final String text, boolean defaultValue, boolean enabled,
            final CompoundButton.OnCheckedChangeListener listener) {
        final CheckBox tempCB = new CheckBox(mActivity);
        // The checked state is set before the listener is attached, for the same reason as in
        // createSwitch.
        tempCB.setChecked(defaultValue);
        tempCB.setEnabled(enabled);
        tempCB.setText(text);
        tempCB.setOnCheckedChangeListener(listener);
        return tempCB;
    }

    /**
     * This method will create a button for UI listener.
     * @param btnText Label of the button
     * @param enabled whether button is enabled
     * @param listener button click listener
     * @return  instance of created button.
     */
    private Button createButton(final String btnText, boolean enabled, final OnClickListener listener) {
        final Button tempButton = new Button(mActivity);
        tempButton.setEnabled(enabled);
        tempButton.setText(btnText);
        // Buttons size to their label, unlike switches, which fill the width at a fixed height.
        tempButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tempButton.setOnClickListener(listener);
        return tempButton;
    }
}
