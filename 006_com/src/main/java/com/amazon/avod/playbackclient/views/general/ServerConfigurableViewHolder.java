package com.amazon.avod.playbackclient.views.general;

import android.view.View;

import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.RefMarkable;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.util.ViewUtils;

import javax.annotation.Nonnull;

/**
 * Use ServerConfigurableViewHolder for a convenient way to show(), hide(), setEnabled(), and set
 * the OnClickListener of a View in a way that enforces server-defined configuration. The following
 * rules are followed:
 * <ol>
 * <li>If {@link ViewServerConfig} states that the {@link ViewServerConfig.ConfigurableView} is hidden
 * by server config, it will always be hidden. Any calls this class to {@link #show()} will not work.
 * <li>If {@link ViewServerConfig} states that the {@link ViewServerConfig.ConfigurableView} is disabled
 * by server config, it will always be disabled. Any calls this class to {@link #setEnabled(boolean)}
 * will not do anything.
 * </ol>
 * Otherwise, {@link ServerConfigurableViewHolder} will use set its own visibility or enablement
 * state directly. setOnClickListener is always passed onto the underlying view.
 */
public class ServerConfigurableViewHolder implements ViewHolder, RefMarkable {

    private final View mView;
    final ViewServerConfig mViewServerConfig;
    final ViewServerConfig.ConfigurableView mConfigurableView;

    public ServerConfigurableViewHolder(
            final ViewServerConfig.ConfigurableView configurableView,
            final @Nonnull View view) {
        this.mView = view;
        // The config instance is captured once, but every check below queries it again at call
        // time.
        this.mViewServerConfig = ViewServerConfig.getInstance();
        this.mConfigurableView = configurableView;

        // if for any reason, the UI is instantied or filled in when the server config is not
        // done configuring yet, we must pre-emptively make irrelevant UI go away.
        if (!this.mViewServerConfig.isServerConfiguredToBeAvailable(mConfigurableView)) {
            // The view is hidden up front so it never shows while the config is still loading.
            // show() checks availability again.
            ViewUtils.setViewVisibility(this.mView, false);
        }

        // Make sure this is disabled if it's set to be disabled by the server (but not vice versa)
        if (this.mViewServerConfig.isServerConfiguredToBeDisabled(mConfigurableView)) {
            this.mView.setEnabled(false);
        }
    }

    @Override
    public void show() {
        // Visibility follows availability, so show() on an unavailable view hides it.
        ViewUtils.setViewVisibility(this.mView,
                mViewServerConfig.isServerConfiguredToBeAvailable(mConfigurableView));
    }

    @Override
    public void hide() {
        ViewUtils.setViewVisibility(this.mView, false);
    }

    @Override
    public boolean isShowing() {
        // Reads the real view, so INVISIBLE and GONE both report false.
        return mView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Applied only when the view is available and not server-disabled. Otherwise the call is
        // dropped and the view keeps its current state.
        if (mViewServerConfig.isServerConfiguredToBeAvailable(mConfigurableView) &&
                !mViewServerConfig.isServerConfiguredToBeDisabled(mConfigurableView)) {
            this.mView.setEnabled(enabled);
        }
    }

    @Override
    public void setSelected(final boolean selected) {
        // Gated the same way as setEnabled.
        if (mViewServerConfig.isServerConfiguredToBeAvailable(mConfigurableView) &&
                !mViewServerConfig.isServerConfiguredToBeDisabled(mConfigurableView)) {
            this.mView.setSelected(selected);
        }
    }

    @Override
    public void setOnClickListener(final View.OnClickListener clickListener) {
        this.mView.setOnClickListener(clickListener);
    }

    @Override
    public String getRefMarker() {
        return RefMarkerUtils.getRefMarker(this.mView);
    }

    @Override
    public PageAction getPageAction() {
        return RefMarkerUtils.getPageAction(this.mView);
    }

    @Override
    public void setRefMarker(final String refMarker) {
        RefMarkerUtils.setRefMarker(this.mView, refMarker);
    }

    @Override
    public void setPageAction(final PageAction pageAction) {
        RefMarkerUtils.setPageAction(this.mView, pageAction);
    }
}
