package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.InteractionResponse;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.InteractionResponseParser;
import com.amazon.avod.util.DLog;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpException;

/**
 * Client of an interaction service: a server-driven workflow (such as signing up) in which each
 * call sends the user's action and the workflow's state and gets back the next page to show.
 */
public class InteractionServiceClient extends AbstractServiceClient<InteractionResponse> {

    InteractionServiceClient(@Nonnull final String name, @Nonnull final String uri) {
        super(newCaller(ServiceClientSharedComponents.getInstance(), name, uri));
    }

    private static HttpCaller<InteractionResponse> newCaller(
            @Nonnull final ServiceClientSharedComponents sharedComponents, @Nonnull final String name,
            @Nonnull final String uri) {
        // A workflow step must not be sent twice, so failed calls are not repeated.
        return sharedComponents.<InteractionResponse>newHttpCallerBuilder()
                .withName(name)
                .withResponseParser(new InteractionResponseParser())
                .withNoRetryPolicy()
                .withNoRetryClient()
                .withRequestBuilder(uri, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }

    /**
     * @param action           the user's action; null at the start of the workflow.
     * @param interactionState the state the previous step handed out; null at the start.
     * @param referringAsin    the title from which the workflow was started, if any.
     * @return the next step, or null if the call failed.
     */
    @Nullable
    public InteractionResponse getInteractionResponse(@Nullable final String action,
            @Nullable final String interactionState, @Nullable final String referringAsin) {
        final Map<String, String> parameters = Maps.newHashMap();
        parameters.put("version", "2");
        if (action != null) {
            parameters.put("action", action);
        }
        if (interactionState != null) {
            parameters.put("interactionState", interactionState);
        }
        if (referringAsin != null) {
            parameters.put("referringAsin", referringAsin);
        }
        try {
            return execute(parameters);
        } catch (final AVODRemoteException e) {
            DLog.exception(e, "Service error in interaction call");
        } catch (final HttpException e) {
            DLog.exception(e, "HTTP error in interaction call");
        }
        return null;
    }
}
