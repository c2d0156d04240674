/*
 * Drives the playback screen's side-panel layout. Outside XRAY mode, the left panel is not
 * interactive and the layout passes touch releases to the activity. The constructor starts in that
 * locked state and gives each listed button in the left panel a listener that closes the panel
 * when the button is released. onModeUpdated, called as a LayoutModeSwitcher listener, switches
 * between the locked state and the interactive XRAY state.
 */
package com.amazon.avod.client.controller;

import amazon.widget.SidePanel;
import amazon.widget.SidePanelLayout;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.util.EACUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Controls the playback side panels, switching the left panel's interactivity with the layout mode.
 */
public class PlaybackSidePanelController implements LayoutModeSwitcher.LayoutModeChangeListener
{
    @Nonnull
    protected final Activity mActivity;

    @Nonnull
    protected final SidePanelLayout mSidePanelLayout;

    @Nonnull
    protected final SidePanel mLeftPanel;

    /**
     * May be null: the right panel is stored without a check, unlike the left panel.
     */
    @Nullable
    protected final SidePanel mRightPanel;

    /**
     * Buttons in the left panel's content whose release closes the panel. Each id must resolve to
     * a view inside that content.
     */
    private static final int[] BUTTON_RESOURCE_IDS = {R.id.InSceneButton, R.id.ActorButton, R.id.CharacterButton, R.id.FactButton, R.id.MusicButton, R.id.DetailsButton};

    public PlaybackSidePanelController(@Nonnull final Activity activity, @Nonnull final SidePanelLayout sidePanelLayout)
    {
        mActivity = Preconditions.checkNotNull(activity);
        mSidePanelLayout = Preconditions.checkNotNull(sidePanelLayout);

        mLeftPanel = Preconditions.checkNotNull(sidePanelLayout.getLeftPanel(), "Left panel must be configured.");
        EACUtils.disablePeekTiltIfNecessary(mSidePanelLayout);
        mRightPanel = mSidePanelLayout.getRightPanel();

        // Starts in the same state that onModeUpdated sets for any mode other than XRAY, and stays
        // there until the first mode update arrives.
        mLeftPanel.setInteractive(false);
        mSidePanelLayout.setOnTouchListener(mInputOverlayTouchListener);

        // Intercept touches made to all the buttons
        for (final int id : BUTTON_RESOURCE_IDS)
        {
            interceptTouchEvent(id);
        }
    }

    private void interceptTouchEvent(final int id)
    {
        final View view = mLeftPanel.getContent().findViewById(id);
        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(final View view, final MotionEvent event)
            {
                // Only the release closes the panel, after the press has already reached the
                // button.
                if (event.getActionMasked() == MotionEvent.ACTION_UP)
                {
                    mLeftPanel.close();
                }

                // Returning false leaves the event unconsumed, so the button still gets its normal
                // press and click handling.
                return false;
            }
        });
    }

    @Override
    public void onModeUpdated(final LayoutModeSwitcher.LayoutMode layoutMode)
    {
        // For example, LayoutMode.XRAY gives true: the panel becomes interactive and the touch
        // listener is removed. Any other mode gives false, which locks the panel and restores the
        // forwarding listener.
        final boolean isInteractive = layoutMode == LayoutModeSwitcher.LayoutMode.XRAY;

        mLeftPanel.setInteractive(isInteractive);
        mSidePanelLayout.setOnTouchListener(isInteractive ? null :mInputOverlayTouchListener);
    }

    public View getView()
    {
        return mSidePanelLayout;
    }

    /**
     * Declared after the constructor, but field initialisers run before the constructor body, so
     * it is already non-null when the constructor installs it.
     */
    private final View.OnTouchListener mInputOverlayTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(final View view, final MotionEvent event)
        {
            boolean isHandled = true;

            final int action = event.getActionMasked();
            switch (action)
            {
                // Only ACTION_UP is forwarded to the activity's onTouchEvent and consumed. Every
                // other action returns false and goes on to the layout's own handling.
                case MotionEvent.ACTION_UP:
                    mActivity.onTouchEvent(event);
                    break;
                default:
                    isHandled = false;
            }

            return isHandled;
        }
    };
}
