/*
 * Extends DynamicViewCreator with home-screen hooks: a scroll touch-event wizard, a switch that
 * enables showing the view, a HomeViewObserver for hide and show events, and the HomeScreenSection
 * the view stands for.
 */
package com.amazon.avod.client.views.dynamic.home;

import com.amazon.avod.client.views.dynamic.DynamicViewCreator;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.avod.widget.toucheventwizard.TouchEventWizard;

public interface HomeViewCreator extends DynamicViewCreator {
    void registerScrollTouchEventWizard(final TouchEventWizard touchEventWizard);

    void setShowViewEnabled(final boolean enabled);

    void setViewObserver(final HomeViewObserver scrollListener);

    HomeScreenSection getSection();
}
