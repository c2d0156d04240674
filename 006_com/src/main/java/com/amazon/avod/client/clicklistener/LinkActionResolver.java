/*
 * Turns a configured link action, optionally paired with a content item, into an OnClickListener
 * for a view. newClickListenerForItem builds item-based listeners from the injected
 * ClickListenerFactory for the playback, trailer, options and detail-page types. For everything
 * else it defers to newClickListener, which dispatches on the action's type to the factory, to the
 * ASIN-based helper or to the browse helper. An absent action, an absent ASIN or an unhandled type
 * falls back to the shared EMPTY_ONCLICK_LISTENER. Both collaborators are fixed at construction,
 * and the class keeps no other state.
 */
package com.amazon.avod.client.clicklistener;

import android.view.View;
import android.view.View.OnClickListener;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.core.Item;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.CategoryConfigResultManager;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.LinkAction;
import com.amazon.avod.util.config.categories.LinkToAsinBasedAction;
import com.amazon.avod.util.config.categories.LinkToBrowseAction;
import com.amazon.avod.util.config.categories.LinkToClickListenerAction;
import com.amazon.avod.util.config.categories.LinkToCompanionModeAction;
import com.amazon.avod.util.config.categories.LinkToGenericIntentAction;
import com.amazon.avod.util.config.categories.LinkToWatchlistAction;
import com.amazon.avod.util.config.categories.LinkToYvlAction;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Converts a configured {@link LinkAction} to a real {@link OnClickListener}.  A single class encapsulates this logic
 * so it can be reused across views.
 */
public class LinkActionResolver {
    /**
     * Dummy OnClickListener for actions that do not have a click listener.
     */
    public static final OnClickListener EMPTY_ONCLICK_LISTENER =
        Clickstream.newOnClickListener(new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Only logs the clicked view. The instance is wrapped once by Clickstream and shared
            // by every fallback case.
            DLog.devf("Clicked on %s", v);
        }
    });

    /**
     * Supplies almost every concrete listener. The exceptions are the LAUNCH_CLICK_LISTENER case
     * and the inner browse listener.
     */
    private final ClickListenerFactory mClickListenerFactory;
    /**
     * Used only to build the browse header listener in newLaunchBrowseClickListener.
     */
    private final CategoryConfigResultManager mCategoryConfigResultManager;

    /**
     * Dagger supplies only the factory. The config manager comes from its static accessor, and the
     * package-private constructor below lets tests pass their own.
     */
    @Inject
    public LinkActionResolver(final ClickListenerFactory clickListenerFactory) {
        this(CategoryConfigResultManager.getInstance(), clickListenerFactory);
    }

    @VisibleForTesting
    LinkActionResolver(final CategoryConfigResultManager categoryConfigResultManager,
                       final ClickListenerFactory clickListenerFactory) {
        mClickListenerFactory = clickListenerFactory;
        mCategoryConfigResultManager = categoryConfigResultManager;
    }

    /**
     * Creates a new OnClickListener which starts an activity for a given item.
     *
     * @param linkAction The action to use for the created OnClickListener.
     * @param item Associated item for the caller's action.
     * @param offlineTransitionFeature Offline transition feature.
     * @return The OnClickListener for the given {@link LinkAction}.
     */
    public OnClickListener newClickListenerForItem(@Nullable final LinkAction linkAction,
                                                   @Nullable final Item item,
                                                   @Nullable final OfflineTransitionFeature offlineTransitionFeature) {
        OnClickListener clickListener;

        // If no link action is defined, just use an empty click listener.
        if (linkAction == null) {
            clickListener = EMPTY_ONCLICK_LISTENER;
        } else if (item == null) {
            // Without an item there is nothing to build an item-based listener from, so the
            // action's own data, such as its ASIN, is used instead.
            clickListener = newClickListener(linkAction);
        } else {
            // With an item, these four types use it directly. For example, WATCH_ASIN here plays
            // the given item and ignores any ASIN in the action, whereas newClickListener would
            // read the ASIN from the action.
            switch (linkAction.getType()) {
                case WATCH_ASIN:
                    clickListener = mClickListenerFactory.newStartPlaybackOnClickListener(item);
                    break;
                case WATCH_ASIN_TRAILER:
                    clickListener = mClickListenerFactory.newStartTrailerOnClickListener(item);
                    break;
                case DISPLAY_ITEM_OPTIONS:
                    // The offline transition feature reaches the factory only for
                    // DISPLAY_ITEM_OPTIONS and may be null.
                    clickListener = mClickListenerFactory.newDisplayItemOptionsOnClickListener(item, offlineTransitionFeature);
                    break;
                case LAUNCH_ASIN_DETAIL_PAGE:
                    clickListener = mClickListenerFactory.newLaunchDetailPageOnClickListener(item);
                    break;
                // The remaining types do not use the item and resolve exactly as newClickListener
                // would.
                default:
                    clickListener = newClickListener(linkAction);
                    break;
            }
        }

        return clickListener;
    }

    /**
     * Builds a browse action in place of a configured one: isPrime becomes the custom toggle and
     * itemType the type to browse. The action then goes through the same type dispatch as
     * configured actions.
     */
    @Deprecated
    public OnClickListener newLaunchBrowseClickListener(final int itemType, final boolean isPrime) {
        final LinkToBrowseAction action = new LinkToBrowseAction();
        action.setCustomToggleSelected(isPrime);
        action.setItemTypeToBrowse(itemType);
        return newClickListener(action);
    }

    /**
     * Creates a new OnClickListener based on the specified {@link LinkAction}.
     *
     * @param linkAction The action to use for the created OnClickListener.
     * @return The OnClickListener for the given {@link LinkAction}.
     */
    public OnClickListener newClickListener(@Nullable final LinkAction linkAction) {
        OnClickListener clickListener;

        // If no link action is defined, just use an empty click listener.
        if (linkAction == null) {
            clickListener = EMPTY_ONCLICK_LISTENER;
        } else {
            switch (linkAction.getType()) {
                case WATCH_ASIN:
                case LAUNCH_ASIN_DETAIL_PAGE:
                    // Both types share the ASIN path. If the cast helper yields null,
                    // newAsinBasedClickListener falls back to the empty listener.
                    clickListener = newAsinBasedClickListener(CastUtils.castTo(linkAction, LinkToAsinBasedAction.class));
                    break;
                case LAUNCH_STATIC_BROWSE:
                    clickListener = newLaunchBrowseClickListener(CastUtils.castTo(linkAction, LinkToBrowseAction.class));
                    break;
                case LAUNCH_WATCHLIST:
                    // This case and the ones below require the action object to be the matching
                    // subclass. A plain cast fails with ClassCastException otherwise.
                    clickListener = mClickListenerFactory.newStartWatchlistOnClickListener(((LinkToWatchlistAction) linkAction).getContentType());
                    break;
                case LAUNCH_HOME_PAGE:
                    clickListener = mClickListenerFactory.newStartHomePageOnClickListener();
                    break;
                case LAUNCH_HELP_PAGE:
                    clickListener = mClickListenerFactory.newStartHelpPageOnClickListener();
                    break;
                case LAUNCH_YVL:
                    final LinkToYvlAction toYvlAction = (LinkToYvlAction) linkAction;
                    clickListener = mClickListenerFactory.newStartYvlOnClickListener(toYvlAction.getUseCloudToggle(),
                            toYvlAction.getContentType(), toYvlAction.getOrderBy());
                    break;
                case LAUNCH_GENERIC_INTENT:
                    final LinkToGenericIntentAction toIntentAction = (LinkToGenericIntentAction) linkAction;
                    clickListener = mClickListenerFactory.newStartGenericIntentOnClickListener(toIntentAction.getClassName(),
                            toIntentAction.getAction(), toIntentAction.getExtras());
                    break;
                case LAUNCH_COMPANION_MODE:
                    final LinkToCompanionModeAction toCompanionModeAction = (LinkToCompanionModeAction) linkAction;
                    clickListener = mClickListenerFactory.newLaunchCompanionModeOnClickListener(toCompanionModeAction.getRemoteDeviceKey(), toCompanionModeAction.getItem());
                    break;
                case LAUNCH_CLICK_LISTENER:
                    final LinkToClickListenerAction toClickListenerAction = (LinkToClickListenerAction) linkAction;
                    // The action carries a ready-made listener, which is returned as is without
                    // going through the factory.
                    clickListener = toClickListenerAction.getClickListener();
                    break;
                case LAUNCH_PERSONAL_VIDEOS:
                    clickListener = mClickListenerFactory.newStartPersonalVideosOnClickListener();
                    break;
                default:
                    // A type with no case here resolves to the empty listener, and its type is
                    // logged so it can be spotted.
                    DLog.logf("Unhandled link action type: %s", linkAction.getType());
                    clickListener = EMPTY_ONCLICK_LISTENER;
                    break;
            }
        }

        return clickListener;
    }

    @Nullable
    private OnClickListener newAsinBasedClickListener(@Nullable final LinkToAsinBasedAction linkAction) {
        final OnClickListener clickListener;

        if (linkAction == null) {
            clickListener = EMPTY_ONCLICK_LISTENER;
        } else {
            final String asin = parseAsinFromLinkAction(linkAction);
            // An action without an ASIN logs its type and gets the empty listener, for example a
            // WATCH_ASIN action whose ASIN is null.
            if (asin == null) {
                DLog.logf("No asin provided to %s.", linkAction.getType());
                clickListener = EMPTY_ONCLICK_LISTENER;
            } else {
                // newClickListener routes only these two types here. The default covers any other
                // type reaching this method.
                switch (linkAction.getType()) {
                    case WATCH_ASIN:
                        clickListener = mClickListenerFactory.newStartPlaybackOnClickListener(asin);
                        break;
                    case LAUNCH_ASIN_DETAIL_PAGE:
                        clickListener = mClickListenerFactory.newLaunchDetailPageOnClickListener(asin);
                        break;
                    default:
                        DLog.logf("Unhandled asin-based link action type: %s", linkAction.getType());
                        clickListener = EMPTY_ONCLICK_LISTENER;
                        break;
                }
            }
        }

        return clickListener;
    }

    @Nullable
    private String parseAsinFromLinkAction(@Nullable final LinkToAsinBasedAction asinBasedAction) {
        // Returns null for a null action; otherwise returns the action's ASIN, which may itself be
        // null.
        return (asinBasedAction != null) ? asinBasedAction.getAsin() : null;
    }

    @Nullable
    private OnClickListener newLaunchBrowseClickListener(@Nullable final LinkToBrowseAction linkToBrowseAction) {
        final OnClickListener clickListener;

        if (linkToBrowseAction == null) {
            clickListener = EMPTY_ONCLICK_LISTENER;
        } else {
            final OnClickListener startBrowseListClickListener = new HomeBrowseGalleryHeaderClickListener(linkToBrowseAction, mCategoryConfigResultManager);
            // The browse listener, built from the action and the config manager, is wrapped in the
            // factory's connection-aware listener, so each click passes through that wrapper
            // first.
            clickListener = mClickListenerFactory.newConnectionAwareOnClickListener(startBrowseListClickListener);
        }

        return clickListener;
    }
}
