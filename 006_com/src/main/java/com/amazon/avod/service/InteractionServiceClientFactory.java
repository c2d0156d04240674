package com.amazon.avod.service;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Creates the client of each interaction workflow.
 */
public class InteractionServiceClientFactory {

    /**
     * The interaction workflows, each with its service path.
     */
    public enum InteractionType {
        PRIME_SIGNUP("PrimeSignup", "interaction/PrimeSignup");

        private final String mName;
        private final String mUri;

        InteractionType(@Nonnull final String name, @Nonnull final String uri) {
            mName = name;
            mUri = uri;
        }
    }

    private InteractionServiceClientFactory() {
    }

    public static InteractionServiceClientFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * @param interactionType the workflow.
     * @return a new client of the workflow's service.
     */
    @Nonnull
    public InteractionServiceClient buildInteractionServiceClient(@Nonnull final InteractionType interactionType) {
        Preconditions.checkNotNull(interactionType, "interactionType");
        return new InteractionServiceClient(interactionType.mName, interactionType.mUri);
    }

    private static class SingletonHolder {
        private static final InteractionServiceClientFactory INSTANCE = new InteractionServiceClientFactory();
    }
}
