package com.amazon.avod.client.activity.feature;

import amazon.android.di.events.LifecycleEventWithIntentData;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnActivityResult;

import android.content.Intent;

import com.amazon.avod.util.BlackCurtainTimer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Provides wrapping around the actual mechanism ({@link BlackCurtainTimer}) by which an age-verified session is provided.
 */
public class BlackCurtainNotifierFeature {
    private final BlackCurtainTimer mBlackCurtainTimer;

    @Inject
    public BlackCurtainNotifierFeature(@Nonnull final BlackCurtainTimer blackCurtainTimer) {
        mBlackCurtainTimer = blackCurtainTimer;
    }

    /**
     * The verified state lives in the timer, not in this feature.
     */
    public boolean isVerifiedAdult() {
        return mBlackCurtainTimer.isVerifiedAdult();
    }

    /**
     * Revokes the age verification when a visit arrives without a ref marker.
     */
    @ListensTo(LifecycleEventWithIntentData.class)
    public void getIntentValue(@Nonnull final LifecycleEventWithIntentData intentEvent) {
        final Intent intent = intentEvent.getIntentData();

        // Compares exact classes, so only OnActivityResult itself is excluded. A subclass of it
        // would count as a visit.
        final boolean isVisit = !intentEvent.getClass().equals(OnActivityResult.class);
        final boolean hasIntent = intent != null;
        // A null intent, a missing extra and an empty string all count as having no ref marker.
        final boolean hasRefmarkersTrail = hasIntent && !Strings.isNullOrEmpty(intent.getStringExtra("refMarker"));

        // Activity results don't count as visits
        if (isVisit && !hasRefmarkersTrail)  {
            mBlackCurtainTimer.revokeVerification();
        }
    }

    /**
     * Starts a verified session once the user's age has been verified.
     */
    public void reportUsersAgeVerified() {
        mBlackCurtainTimer.beginVerifiedSession();
    }

    @VisibleForTesting
    public BlackCurtainTimer getBlackCurtainTimer() {
        return mBlackCurtainTimer;
    }

}
